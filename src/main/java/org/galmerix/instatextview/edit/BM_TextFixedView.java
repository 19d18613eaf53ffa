package org.galmerix.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.galmerix.lib.text.TextItem;

/**
 * The text tool's canvas: draws its TextItem (the text drawer) centred in the view, with the caret
 * that CursorController places, and keeps the text being typed.
 */
public class BM_TextFixedView extends View {
    private final TextItem textDrawer;
    /**
     * Starts as an empty string. It is only stored here; the drawn text comes from setText, so the
     * two can differ.
     */
    private String contentText = "";
    private final CursorController cursor;

    public BM_TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textDrawer = new TextItem(context, "");
        cursor = new CursorController(this);
    }

    public TextItem getTextDrawer() {
        return textDrawer;
    }

    /**
     * These return the drawer's own fields, not copies.
     */
    public String[] getTextLines() {
        return textDrawer.lines;
    }

    /** Where each glyph is drawn, relative to getProperRect. */
    public Rect[] getDrawTextRects() {
        return textDrawer.layoutRects;
    }

    /** Each glyph's own bounds. */
    public Rect[] getBoundsTextRects() {
        return textDrawer.charRects;
    }

    public Paint getTextPaint() {
        return textDrawer.paint;
    }

    public Rect getContentRects() {
        return textDrawer.bounds;
    }

    public TextItem.Alignment getTextAlign() {
        return textDrawer.alignment;
    }

    public int getLineSpaceOffset() {
        return textDrawer.lineSpacing;
    }

    /** The area the text is drawn in, centred in the view; null before layout. */
    public RectF getProperRect() {
        // A width of 0 means no layout yet. onDraw then draws nothing.
        if (getWidth() == 0) {
            return null;
        }
        // A 400x300 view with 200x100 text bounds gives left 100, top 100 and the rect (100, 100,
        // 300, 200). Text wider than the view gets a negative left.
        Rect bounds = textDrawer.bounds;
        float left = (getWidth() - bounds.width()) / 2f;
        float top = (getHeight() - bounds.height()) / 2f;
        return new RectF(left, top, left + bounds.width(), top + bounds.height());
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String text) {
        contentText = text;
    }

    public void setText(String text) {
        textDrawer.setText(text);
    }

    public void setTextColor(int color) {
        // The shader is cleared first so the plain color shows instead of the bitmap fill.
        textDrawer.setBitmapShader(null);
        textDrawer.setColor(color);
        invalidate();
    }

    public void setShaderBitmap(Bitmap bitmap) {
        textDrawer.setBitmapShader(bitmap);
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        textDrawer.setTypeface(typeface);
        invalidate();
    }

    public void setTextFixedViewBackgroundDrawable(Drawable drawable) {
        setBackground(drawable);
    }

    /** Moves the caret to the character index in the text. */
    public void setSelection(int index) {
        cursor.positionCursor(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = getProperRect();
        if (area == null) {
            return;
        }
        // Offsets are cut to whole pixels. The caret is drawn after the text so it stays on top.
        textDrawer.draw(canvas, (int) area.left, (int) area.top);
        if (cursor.cursorVisible) {
            canvas.drawRect(cursor.cursorRect, cursor.cursorPaint);
        }
    }
}
