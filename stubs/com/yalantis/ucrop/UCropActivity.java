// Stand-in for uCrop's crop screen (not served): drag to choose an area (free-style) or keep the whole photo; Crop writes that area of the source to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    Bitmap source;
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            // Decodes at full size and ignores EXIF rotation, unlike uCrop, which samples large
            // images down and applies their EXIF orientation.
            source = BitmapFactory.decodeStream(in);
            if (source == null) throw new IOException("Cannot decode the source image");
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        String titleText = intent.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        title.setText(titleText != null ? titleText : "Crop");
        root.addView(title);
        cropView = new CropView(this, source, intent.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, false));
        root.addView(cropView, new LinearLayout.LayoutParams(-1, 0, 1));
        Button crop = new Button(this);
        crop.setId(android.R.id.button1);
        crop.setText("Crop");
        crop.setOnClickListener(v -> cropAndSave());
        root.addView(crop);
        setContentView(root);
    }

    void cropAndSave() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        RectF a = cropView.area;
        Bitmap cropped = Bitmap.createBitmap(source, (int) a.left, (int) a.top,
                Math.max(1, (int) a.width()), Math.max(1, (int) a.height()));
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        // Puts only the output Uri; uCrop's result also carries the crop aspect ratio, the image
        // width and height, and the offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }

    /** Shows the photo and the chosen area; in free-style a drag chooses a new area. */
    static final class CropView extends ImageView {
        final RectF area;
        private final RectF bounds;
        private final boolean freeStyle;
        private final Paint framePaint = new Paint();
        private float startX, startY;

        CropView(Context context, Bitmap bitmap, boolean freeStyle) {
            super(context);
            setImageBitmap(bitmap);
            this.freeStyle = freeStyle;
            bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            area = new RectF(bounds);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(4);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without free-style the area stays the whole photo, while in uCrop the user can still
            // move, zoom and rotate the image under a fixed-ratio frame.
            if (!freeStyle) return false;
            Matrix toBitmap = new Matrix();
            getImageMatrix().invert(toBitmap);
            float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            toBitmap.mapPoints(p);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = p[0];
                startY = p[1];
            } else {
                RectF chosen = new RectF(Math.min(startX, p[0]), Math.min(startY, p[1]),
                        Math.max(startX, p[0]), Math.max(startY, p[1]));
                if (chosen.intersect(bounds) && chosen.width() >= 1 && chosen.height() >= 1) {
                    area.set(chosen);
                    invalidate();
                }
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF frame = new RectF();
            getImageMatrix().mapRect(frame, area);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, framePaint);
        }
    }
}
