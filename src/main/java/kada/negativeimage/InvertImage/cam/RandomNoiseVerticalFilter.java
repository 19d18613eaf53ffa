/*
 * GPU bitmap filter with the same per-frame time and random-value behaviour as
 * `RandomNoiseFilter`. Its second shader source comes from `TextResourceReader.stringFromxVerY`.
 * The native library is loaded before the shader sources are fetched.
 */
package kada.negativeimage.InvertImage.cam;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Random;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;
import org.syneno.libkiracamera.util.TextResourceReader;

/**
 * Random noise vertical filter.
 */
public final class RandomNoiseVerticalFilter extends BitmapFilter {
    /**
     * Location of the "iTime" uniform, found in `onInit`.
     */
    private int timeLocation;
    /**
     * Location of the "randw" uniform, found in `onInit`.
     */
    private int randomLocation;
    /**
     * Accumulated draw time in milliseconds, kept for the filter's lifetime.
     */
    private float elapsedMillis = 0.0f;

    static {
        // Loaded once when the class initialises, before any instance is constructed.
        System.loadLibrary("innrstr");
    }

    public RandomNoiseVerticalFilter() {
        super(TextResourceReader.stringFromx(), TextResourceReader.stringFromxVerY());
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Looked up after `super.onInit`, so the shader program already exists.
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
        randomLocation = GLES20.glGetUniformLocation(getProgram(), "randw");
        // Gives the random uniform a value before the first draw.
        updateRandomSeed();
    }

    private void updateRandomSeed() {
        float random = (new Random()).nextFloat();
        setFloat(randomLocation, random);
        Log.d("mrandwLocation", "setRandw: " + random);
    }

    @Override
    public final void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // Advance by one frame at 30 fps
        elapsedMillis += 33.333332f;
        // Sent in seconds, for example 30 frames gives roughly 1.0.
        setFloat(timeLocation, elapsedMillis / 1000.0f);
        // A new random value in [0, 1) is uploaded on every frame.
        updateRandomSeed();
    }
}
