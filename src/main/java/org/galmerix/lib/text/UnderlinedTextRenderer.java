/*
 * Draws a TextItem one character at a time at positions taken from its layoutRects and charRects,
 * with an optional stroke outline, underline and emoji bitmaps. Each character's drawing origin is
 * shifted by the difference between its layout rect and its glyph rect. The character '人' is
 * replaced by an emoji bitmap chosen through EmojiIndex.positionMap and EmojiDataSource.
 * Multi-line text gets one underline per non-empty line, while single-line text gets one underline
 * across all glyphs.
 */
package org.galmerix.lib.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galmerix.instatextview.R;
import org.galmerix.instatextview.emoji.EmojiBitmap;
import org.galmerix.instatextview.resource.manager.EmojiDataSource;
import org.galmerix.instatextview.resource.manager.EmojiIndex;

public final class UnderlinedTextRenderer {
    private TextItem l;
    private int dashedWidth;
    private int spaceWidth;

    public UnderlinedTextRenderer(TextItem state) {
        l = state;
        // Dash and gap widths for the dashed underline are read once here from dimension
        // resources.
        dashedWidth = (int) state.context.getResources().getDimension(R.dimen
                .underlines_dashed_w);
        spaceWidth = (int) state.context.getResources().getDimension(R.dimen
                .underlines_space_w);
    }

    /**
     * rects and charRects need an entry for every drawn index; in the multi-line branch newlines
     * are dropped, so index i counts only visible characters.
     */
    public final void draw(Canvas canvas, int offsetX, int offsetY) {
        Rect[] rects = l.layoutRects;
        Rect[] charRects = l.charRects;
        String text = l.text;
        if (text.contains("\n")) {
            // split drops trailing empty strings, so trailing newlines add no lines.
            String lines[] = text.split("\n");
            List<Character> chars = new ArrayList<Character>();
            List<Integer> lineStartIndex = new ArrayList<Integer>();
            int len = 0;
            for (String line : lines) {
                for (char c : line.toCharArray()) {
                    chars.add(c);
                }
                // Each non-empty line adds a pair holding its first and last index in the
                // flattened list. Example: "ab\n\ncde" gives a,b,c,d,e and pairs (0,1),(2,4), and
                // the empty middle line adds nothing.
                if (line.length() != 0) {
                    lineStartIndex.add(len);
                    len += line.length();
                    lineStartIndex.add(len - 1);
                }
            }

            // j steps through the pairs two at a time; a line's underline is drawn when i reaches
            // its start index and runs to rects[end].right.
            int j = 0;
            for (int i = 0; i < chars.size(); i++) {
                int newOffsetX = offsetX + rects[i].left - charRects[i].left;
                int newOffsetY = offsetY + rects[i].top - charRects[i].top;

                String ii = chars.get(i) + "";
                //Рисуем подчеркивание
                if (l.lineStyle != TextItem.LineStyle.NONE && j < lineStartIndex.size() - 1 &&
                        i == lineStartIndex.get(j)) {
                    // The underline sits a tenth of the text size below the glyph origin.
                    drawUnderline(canvas, newOffsetX +
                            charRects[i].left, newOffsetY + (int) l.paint.getTextSize() / 10,
                            rects[lineStartIndex.get(j + 1)].right - rects[i].left);
                    j += 2;
                }
                //Контур
                if (l.overflow && ii.compareTo("人") != 0) {
                    // The outline is drawn before the fill, so the fill covers the inner half of
                    // the stroke.
                    drawText(canvas, ii, newOffsetX, newOffsetY);
                }


                //Буквы
                if (ii.compareTo("人") == 0) {
                    // positionMap maps the index to an emoji id; a missing key or a missing emoji
                    // falls back to emoji 0.
                    EmojiIndex emojiIndex = EmojiIndex.getInstance();
                    Map<Integer, Integer> indexMap = emojiIndex.positionMap;
                    int glyphIndex = 0;
                    if (indexMap.containsKey(i)) {
                        glyphIndex = indexMap.get(i);
                    }
                    EmojiDataSource emojiDataSource = EmojiDataSource.getInstance(l.context);
                    EmojiBitmap emoji = emojiDataSource.getEmoji(glyphIndex);
                    if (emoji == null) {
                        emoji = emojiDataSource.getEmoji(0);
                    }
                    // The bitmap is square and as wide as the rect, and it is centred vertically
                    // when the rect is taller; a rect 40 wide and 60 high gives a 40x40 bitmap
                    // moved 10 px down.
                    int bitmapsize = rects[i].width();
                    Bitmap bitmap = (emoji.getBitmap(bitmapsize));

                    float surX = offsetX + rects[i].left;
                    float surY = offsetY + rects[i].top;
                    if (rects[i].height() > bitmapsize) {
                        surX = offsetX + rects[i].left;
                        surY = offsetY + rects[i].top + (rects[i].height() - bitmapsize) / 2f;
                    }
                    canvas.drawBitmap(bitmap, null,
                            new RectF(surX, surY,
                                    surX + bitmapsize, surY + bitmapsize),
                            l.paint);

                }
                else {
                    canvas.drawText(ii, newOffsetX, newOffsetY, l.paint);
                }
            }
        } else {
            char[] chars = text.toCharArray();
            // Empty text skips the underline; otherwise it starts at offsetX and runs for
            // rects[last].right pixels.
            if (rects.length != 0)
                if (l.lineStyle != TextItem.LineStyle.NONE) {
                    drawUnderline(canvas, offsetX, offsetY + rects[0].top - charRects[0].top +
                                    (int) l.paint
                                            .getTextSize() / 10,
                            rects[chars.length - 1].right);
                }

            for (int i = 0; i < chars.length; i++) {

                int newOffsetX = offsetX + rects[i].left - charRects[i].left;
                int newOffsetY = offsetY + rects[i].top - charRects[i].top;

                String ii = chars[i] + "";
                if (l.overflow && ii.compareTo("人") != 0) {
                    drawText(canvas, ii, newOffsetX, newOffsetY);
                }
                if (ii.compareTo("人") == 0) {
                    EmojiIndex emojiIndex = EmojiIndex.getInstance();
                    Map<Integer, Integer> indexMap = emojiIndex.positionMap;
                    int glyphIndex = 0;
                    if (indexMap.containsKey(i)) {
                        glyphIndex = indexMap.get(i);
                    }
                    EmojiDataSource emojiDataSource = EmojiDataSource.getInstance(l.context);
                    EmojiBitmap emoji = emojiDataSource.getEmoji(glyphIndex);
                    if (emoji == null) {
                        emoji = emojiDataSource.getEmoji(0);
                    }
                    int bitmapsize = rects[i].width();
                    Bitmap bitmap = (emoji.getBitmap(bitmapsize));

                    float surX = offsetX + rects[i].left;
                    // Here rects[i].top is not added, so the emoji position depends only on
                    // offsetY and the centring shift.
                    float surY = offsetY;
                    if (rects[i].height() > bitmapsize) {
                        surX = offsetX + rects[i].left;
                        surY = offsetY + (rects[i].height() - bitmapsize) / 2f;
                    }
                    canvas.drawBitmap(bitmap, null,
                            new RectF(surX, surY,
                                    surX + bitmapsize, surY + bitmapsize),
                            l.paint);

                } else {
                    canvas.drawText(ii, newOffsetX, newOffsetY, l.paint);
                }
            }
        }
    }

    private void drawText(Canvas canvas, String ii, int newOffsetX, int newOffsetY) {
        canvas.drawText(ii, newOffsetX, newOffsetY, l.strokePaint);
    }

    /**
     * A fresh paint is built on each call, copying colour, shader and alpha from the text paint so
     * the line matches the fill.
     */
    private void drawUnderline(Canvas canvas, int x0, int y, int width) {
        int x = x0;
        Paint uderLinePaint = new Paint();
        uderLinePaint.setStyle(Paint.Style.STROKE);


        // The stroke is textSize/16, e.g. 2 px at 32 px text; DOUBLE thins it to textSize/25 and
        // places the second line two stroke widths lower.
        uderLinePaint.setStrokeWidth(l.paint.getTextSize() / 16);
        uderLinePaint.setColor(l.paint.getColor());
        uderLinePaint.setShader(l.paint.getShader());
        uderLinePaint.setAlpha(l.paint.getAlpha());

        // Any style without a case here, such as NONE, draws nothing.
        switch (l.lineStyle) {
            case SINGLE:
                canvas.drawLine(x, y, x + width, y, uderLinePaint);
                break;
            case DOUBLE:
                uderLinePaint.setStrokeWidth(l.paint.getTextSize() / 25);
                canvas.drawLine(x, y, x + width, y, uderLinePaint);
                canvas.drawLine(x, y + uderLinePaint.getStrokeWidth() * 2, x + width, y +
                        uderLinePaint.getStrokeWidth() * 2, uderLinePaint);
                break;
            case DASHED:
                int dashWidth = dashedWidth;

                // A dash starts every dashedWidth+spaceWidth pixels, and the last one is trimmed
                // to end at x0+width. Example: dash 10, space 5, width 32 gives dashes 0–10, 15–25
                // and 30–32.
                while (x < x0 + width) {
                    if (x + dashWidth > x0 + width) {
                        dashWidth = x0 + width - x;
                    }
                    canvas.drawLine(x, y, x + dashWidth, y, uderLinePaint);
                    x += dashedWidth + spaceWidth;
                }
                break;
        }
    }

}
