/*
 * Draws animated GIFs as sprites over each output frame. setGifs decodes every file with Movie and
 * builds a matching VideoImage per GIF that holds its path and box, then hands that list to the
 * sprite filter. Each onDraw first renders every Movie at currentTime into its VideoImage bitmap
 * and then lets the sprite filter draw them, so currentTime must be set before each draw. release
 * recycles those bitmaps and empties both lists.
 */
package com.cynefen.gif.render.gpu.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.cynefen.slideshow.save.VideoGif;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.cynefen.lib.filter.gpu.blur.ImageSpriteFilter;
import org.cynefen.slideshow.save.VideoImage;

/**
 * Draws the GIF stickers of an export over the frame: at currentTime (ms) each GIF shows the frame
 * that time falls on, in the box its four corners span.
 */
public final class GifOverlay extends GPUImageFilter {
    /**
     * The time in ms that the next onDraw shows; each GIF loops on its own duration.
     */
    public long currentTime;
    private final ImageSpriteFilter sprites = new ImageSpriteFilter();
    private final List<Movie> movies = new ArrayList<>();
    private final List<VideoImage> frames = new ArrayList<>();

    public GifOverlay(Context context) {
        super();
    }

    /**
     * Any earlier GIFs are dropped first, because release runs before the loop. The box is built
     * from the quad's corners in VideoGif order: for vertices {10,200, 110,200, 10,100, 110,100},
     * left is 10, top 100, width 100 and height 100. With fewer than eight vertices, the box
     * fields stay as VideoImage sets them.
     */
    public void setGifs(List<VideoGif> gifs) {
        release();
        for (VideoGif gif : gifs) {
            VideoImage frame = new VideoImage();
            frame.text = gif.gifPath;
            if (gif.vertices != null && gif.vertices.length >= 8) {
                float left = Math.min(gif.vertices[0], gif.vertices[4]), top = Math.min(gif.vertices[5], gif.vertices[1]);
                frame.x = (int) left;
                frame.y = (int) top;
                frame.width = (int) (Math.max(gif.vertices[2], gif.vertices[6]) - left);
                frame.height = (int) (Math.max(gif.vertices[1], gif.vertices[3]) - top);
            }
            // movies and frames grow together, so index i in one list matches index i in the
            // other; decodeFile may yield null, and frameAt handles that case.
            movies.add(Movie.decodeFile(gif.gifPath));
            frames.add(frame);
        }
        // The sprite filter gets this same list object, so any later change to frames, including
        // release clearing it, changes what it draws.
        sprites.images = frames;
    }

    @Override
    public void onInit() {
        super.onInit();
        sprites.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        sprites.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Every GIF's picture is refreshed for currentTime before the sprites are drawn.
        for (int i = 0; i < frames.size(); i++) {
            frames.get(i).bitmap = frameAt(movies.get(i), frames.get(i));
        }
        sprites.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * The GIF's picture at currentTime; a file Movie cannot read shows its first image.
     */
    private Bitmap frameAt(Movie movie, VideoImage frame) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            // Without a readable Movie, the file is decoded as a still image, and once that works
            // the bitmap is kept for later draws.
            return frame.bitmap != null ? frame.bitmap : BitmapFactory.decodeFile(frame.text);
        }
        // The bitmap is created once at the GIF's size and reused on later draws; erasing it to
        // transparent first stops the previous frame from showing through.
        Bitmap bitmap = frame.bitmap != null ? frame.bitmap : Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0);
        // This gives the time inside the loop: for example, currentTime 2500 with a 1000 ms GIF
        // gives 500, and a zero duration pins the GIF at its start.
        movie.setTime(movie.duration() > 0 ? (int) (currentTime % movie.duration()) : 0);
        movie.draw(new Canvas(bitmap), 0, 0);
        return bitmap;
    }

    public void release() {
        for (VideoImage frame : frames) {
            // Bitmaps that are already recycled are skipped.
            if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
                frame.bitmap.recycle();
            }
        }
        frames.clear();
        movies.clear();
    }
}
