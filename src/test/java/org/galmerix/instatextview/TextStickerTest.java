/*
 * Tests PaddedTextSticker and BMStickerCanvasView together. Text drawn into a sticker bitmap has
 * to land, in its colour, inside transparent padding. Two such stickers on a canvas then have to
 * be hit-tested by draw order, with selection moving and restacking as each tap arrives. Taps are
 * real down/up touch pairs followed by idling, so the canvas's delayed callbacks run before
 * selection is read.
 */
package org.galmerix.instatextview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;
import org.galmerix.lib.sticker.model.StickerItem;
import org.galmerix.lib.text.TextItem;
import org.galmerix.lib.textsticker.PaddedTextSticker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    /**
     * Builds a red, size-120 "Hello" sticker with the given id and renders its bitmap at once, so
     * width, height and pixels are ready.
     */
    private static PaddedTextSticker textSticker(Activity activity, int id) {
        TextItem text = new TextItem(activity, "Hello");
        text.setTextSize(120);
        text.setColor(Color.RED);
        PaddedTextSticker sticker = new PaddedTextSticker(text, id);
        sticker.rebuildBitmap();
        return sticker;
    }

    private static void tap(BMStickerCanvasView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling a full second runs any delayed tap handling that the canvas posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void textIsRenderedIntoStickersThatTheCanvasHitTestsAndSelects() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaddedTextSticker back = textSticker(activity, 1);
        PaddedTextSticker front = textSticker(activity, 2);

        // The text is drawn, in its colour, inside a padding of show_text_padding on each side.
        Bitmap bitmap = back.getBitmap();
        int padding = (int) activity.getResources().getDimension(R.dimen.show_text_padding);
        assertEquals(back.owner.getWidth() + 2 * padding, bitmap.getWidth());
        // A point half a padding in from the corner lies in padding only, so it must be fully
        // transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(padding / 2, padding / 2)));
        boolean red = false;
        // Scans the middle row left to right and stops at the first clearly red, opaque pixel.
        for (int x = 0; x < bitmap.getWidth() && !red; x++) {
            int pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
            red = Color.alpha(pixel) > 0 && Color.red(pixel) > 200 && Color.green(pixel) < 50;
        }
        assertTrue(red);

        BMStickerCanvasView canvas = new BMStickerCanvasView(activity);
        canvas.init();
        // Gives the canvas a 1000 by 600 size directly, without attaching it to a window.
        canvas.layout(0, 0, 1000, 600);
        StickerItem backItem = new StickerItem(back);
        StickerItem frontItem = new StickerItem(front);
        // The front sticker is shifted 60 px right, so the two overlap only from x = 60 to x = w.
        front.matrix.postTranslate(60, 0);
        canvas.holder.stickerOperation.addItem(backItem);
        canvas.holder.stickerOperation.addItem(frontItem);
        int w = back.getWidth();
        int h = back.getHeight();
        List<StickerItem> items = canvas.getStickers();

        // Where they overlap the one drawn last is hit; the part only the back one covers
        // selects it and brings it to the front.
        tap(canvas, (60 + w) / 2f, h / 2f);
        assertSame(frontItem, canvas.holder.stickerOperation.getSelectedItem());
        // x = 20 lies left of the front sticker's 60 px offset, so only the back sticker is there.
        tap(canvas, 20, h / 2f);
        assertSame(backItem, canvas.holder.stickerOperation.getSelectedItem());
        // Selecting it moved it to the end of the sticker list, the end that is drawn last.
        assertSame(backItem, items.get(items.size() - 1));
        tap(canvas, (60 + w) / 2f, h / 2f);
        assertSame(backItem, canvas.holder.stickerOperation.getSelectedItem());

        // A hidden sticker is not hit; a tap on no sticker clears the selection.
        canvas.hideSticker(1);
        tap(canvas, (60 + w) / 2f, h / 2f);
        assertSame(frontItem, canvas.holder.stickerOperation.getSelectedItem());
        // w + 200 is past the right edge of both stickers, which ends at 60 + w.
        tap(canvas, w + 200, h / 2f);
        assertNull(canvas.holder.stickerOperation.getSelectedItem());
    }
}
