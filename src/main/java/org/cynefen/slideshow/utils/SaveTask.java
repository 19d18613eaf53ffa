/*
 * Writes each bitmap in the saver's map to the file path that is its key, compressed at quality
 * 100 in saver.format, and posts the list of written paths to onSaved on the main handler. Bitmaps
 * whose recycle mode is "Recycle", ignoring case, are recycled after being written. The first
 * exception stops the loop and is posted to onError, and files written before it remain on disk.
 */
package org.cynefen.slideshow.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SaveTask implements Runnable {
    SaveTask(BitmapSaver saver) {
        this.saver = saver;
    }

    final BitmapSaver saver;

    @Override
    public void run() {
        // bitmaps is null after BitmapSaver.shutdown, and that case is reported as onSaved with a
        // null list.
        if (saver.bitmaps == null) {
            if (saver.listener != null) {
                saver.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        saver.listener.onSaved(null);
                    }
                });
            }
            return;
        }
        FileOutputStream out = null;
        try {
            Iterator<String> itr = saver.bitmaps.keySet().iterator();
            final List<String> paths = new ArrayList<String>();
            while (itr.hasNext()) {
                String filePath = itr.next().toString();
                Bitmap bmp = saver.bitmaps.get(filePath);
                // Null or already recycled bitmaps are skipped and left out of paths.
                if (bmp != null && !bmp.isRecycled()) {

                } else {
                    continue;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole bitmap is compressed into memory before the file is opened.
                bmp.compress(saver.format, 100, baos);

                byte[] b = baos.toByteArray();
                int len = b.length;
                out = new FileOutputStream(filePath);
                out.write(b, 0, len);
                out.close();
                // Reset so the catch closes only a stream left open by a failed write.
                out = null;
                baos.close();
                paths.add(filePath);

                if (saver.recycleModes != null) {
                    // For example, a mode of "recycle" frees the bitmap, while null or any other
                    // mode leaves it intact. The map still holds the bitmap after it is recycled.
                    String recycleMode = saver.recycleModes.get(filePath);
                    if (recycleMode != null && "Recycle".equalsIgnoreCase(recycleMode) && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            if (saver.listener != null) {
                saver.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        saver.listener.onSaved(paths);
                    }
                });
            }
        } catch (Exception ex) {

            // Closes the stream that was open when the exception occurred; a failure while closing
            // is ignored so that onError is still posted.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }

            if (saver.listener != null) {
                final Exception error = ex;
                saver.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        saver.listener.onError(error);
                    }
                });
            }
        }
    }

}
