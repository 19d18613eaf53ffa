/*
 * Holds one piece of styled text together with its paints, and turns it into measured geometry for
 * drawing. Every setter that changes shape (text, size, typeface, alignment, spacing, shader,
 * decorations) calls refresh(). refresh() rebuilds the line list, the laid-out per-character
 * rectangles, the overall text bounds and the raw glyph bounds, then lets the DecorationSet
 * update. draw() paints the optional background drawable, then the decoration set, then the
 * outline renderer, which was given this item when it was built. Colour, stroke colour, alpha,
 * shadow, layout mode and drawable setters only change state and do not refresh.
 */
package org.galmerix.lib.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galmerix.instatextview.R;
import org.galmerix.instatextview.resource.manager.DrawableSpec;

public final class TextItem {
    /**
     * Kept apart from the paint so getColor() can return the value last passed to setColor().
     */
    private int                   color;
    public String                 text;
    private Typeface              typeface;
    private Bitmap                shaderBitmap;
    public int                    lineSpacing;
    public int                    letterSpacing;
    public int                    padding;
    public boolean                enabled;
    public int                    overrideWidth;
    public int                    overrideHeight;
    public Context                context;
    public Paint                  paint;
    public Alignment              alignment;
    public ShadowDirection        shadowDirection;
    public LineStyle              lineStyle;
    public DecorationSet          layout;
    /**
     * Raw glyph bounds from measureAllChars(), each relative to its own origin, in the same order
     * as layoutRects.
     */
    public Rect[]                 charRects;
    /**
     * Built by splitText(), so trailing empty lines are kept; measureText() reads this for the
     * block height.
     */
    public String[]               lines;
    /**
     * Size of the text block from measureText(), always with left and top at 0.
     */
    public Rect                   bounds;
    /**
     * One positioned rectangle per character, flattened line after line by layoutLineRects().
     */
    public Rect[]                 layoutRects;
    public Drawable               drawable;
    public boolean                hasDrawable;
    public DrawableSpec           drawableSpec;
    public int                    drawableWidth;
    public int                    drawableHeight;
    public int                    insetLeft;
    public int                    insetTop;
    public int                    insetRight;
    public int                    insetBottom;
    public int                    extraValue;
    /**
     * Stroke-only paint with fake bold; setTypeface() and setTextSize() update it alongside paint
     * so both stay on the same glyph shapes.
     */
    TextPaint                     strokePaint;
    public boolean                overflow;
    private boolean               multiLine;
    private boolean               dirty;
    private int                   minWidth;
    private int                   shadowRadius;
    private int                   shadowDx;
    private int                   shadowDy;
    private int                   strokeWidth;
    private int                   savedHeight;
    private int                   savedWidth;
    private int                   pendingX;
    private int                   pendingY;
    public boolean                singleLine;
    public int                    typefaceIndex;
    private UnderlinedTextRenderer outlineRenderer;

    /**
     * The byte parameter only gives this constructor a distinct signature; the public two-argument
     * constructor delegates here with 0.
     */
    private TextItem(Context context, String text, byte singleLine) {
        this.singleLine = false;
        this.alignment = Alignment.LEFT;
        this.shadowDirection = ShadowDirection.NONE;
        this.lineStyle = LineStyle.NONE;
        // -1 as an ARGB int is opaque white, matching the paint colour set below.
        this.color = -1;
        this.text = "";
        this.paint = new Paint();
        this.shaderBitmap = null;
        this.bounds = new Rect();
        this.dirty = false;
        this.overflow = false;
        this.multiLine = false;
        this.minWidth = 0;
        this.strokePaint = new TextPaint();
        this.pendingX = 0;
        this.pendingY = 0;
        this.lineSpacing = 0;
        this.letterSpacing = 0;
        this.savedHeight = 0;
        this.savedWidth = 0;
        this.padding = 0;
        this.enabled = false;
        this.overrideWidth = -1;
        this.overrideHeight = -1;
        this.drawable = null;
        this.hasDrawable = false;
        this.drawableSpec = null;
        this.drawableWidth = 0;
        this.drawableHeight = 0;
        this.context = context;
        this.text = text;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.typeface = Typeface.DEFAULT;
        this.paint.setColor(-1);
        this.paint.setTypeface(this.typeface);
        this.singleLine = false;
        this.strokeWidth = (int)context.getResources().getDimension(R.dimen.side_traces_width);
        this.strokePaint.setFakeBoldText(true);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // -16777216 as an ARGB int is opaque black, so the stroke defaults to black around white
        // text.
        this.strokePaint.setColor(-16777216);
        this.strokePaint.setStrokeWidth((float)this.strokeWidth);
        this.outlineRenderer = new UnderlinedTextRenderer(this);
        this.drawable = null;
        // layout must be built before refresh() runs below, because refresh() ends by calling
        // layout.updateBounds().
        this.layout = new DecorationSet(this);
        this.shadowRadius = (int)context.getResources().getDimension(R.dimen.shadow_radius);
        this.shadowDx = (int)context.getResources().getDimension(R.dimen.shadow_dx);
        this.shadowDy = (int)context.getResources().getDimension(R.dimen.shadow_dy);
        // Runs last so every measured field is filled from the defaults and resources above.
        this.refresh();
    }

    public TextItem(Context context, String text) {
        this(context, text, (byte)0);
    }

    public final void draw(Canvas canvas, int x, int y) {
        // A BitmapDrawable whose bitmap has been recycled is skipped, since Canvas throws when
        // asked to draw a recycled bitmap. The drawable is drawn at its own bounds; x and y go
        // only to the decoration set and the outline renderer.
        if(this.drawable != null && (!(this.drawable instanceof BitmapDrawable) || !((BitmapDrawable)this.drawable).getBitmap().isRecycled())) {
            this.drawable.draw(canvas);
        }
        this.layout.draw(canvas, x, y);
        this.outlineRenderer.draw(canvas, x, y);
    }

    /**
     * Places every character of the text in item space and returns them all in one array. Text is
     * treated as several lines only when it has a newline and singleLine is off; otherwise the
     * whole text is one line.
     */
    private Rect[] layoutLineRects() {
        List lineRects = new ArrayList();
        if(this.text.contains("\n") && !this.singleLine) {
            // Unlike splitText(), this split drops trailing empty lines, which hold no characters
            // anyway.
            String[] lines = this.text.split("\n");
            switch(this.alignment) {
                case LEFT: {
                    Rect[][] rects = new Rect[lines.length][];
                    for(int len = 0; len < lines.length; ++len) {
                        rects[len] = this.measureLine(lines[len]);
                    }
                    int y = 0;
                    for(Rect[] line : rects) {
                        for(Rect rect : line) {
                            rect.top += y;
                            rect.bottom += y;
                            lineRects.add(rect);
                        }
                        // Each line starts one font spacing plus lineSpacing below the last; with
                        // spacing 40 and lineSpacing 5, lines sit at y 0, 45 and 90.
                        y += (int)this.paint.getFontSpacing() + this.lineSpacing;
                    }
                    break;
                }
                case CENTER: {
                    Rect[][] rects = new Rect[lines.length][];
                    int[] lineWidths = new int[lines.length];
                    int maxWidth = 0;
                    int len = 0;
                    for(String line : lines) {
                        Rect rect = new Rect();
                        this.paint.getTextBounds(line, 0, line.length(), rect);
                        int lineLength = rect.right - rect.left + (this.letterSpacing * line.length() - 1);
                        lineWidths[len] = lineLength;
                        if(maxWidth < lineLength) {
                            maxWidth = lineLength;
                        }
                        ++len;
                    }
                    for(len = 0; len < lines.length; ++len) {
                        rects[len] = this.measureLine(lines[len]);
                    }
                    len = 0;
                    int y = 0;
                    for(Rect[] line : rects) {
                        int xShift = (maxWidth - lineWidths[len]) / 2;
                        for(Rect rect : line) {
                            rect.left += xShift;
                            rect.right += xShift;
                            rect.top += y;
                            rect.bottom += y;
                            lineRects.add(rect);
                        }
                        y += (int)this.paint.getFontSpacing() + this.lineSpacing;
                        ++len;
                    }
                    break;
                }
                case RIGHT: {
                    Rect[][] rects = new Rect[lines.length][];
                    int[] lineWidths = new int[lines.length];
                    int maxWidth = 0;
                    int len = 0;
                    for(String line : lines) {
                        Rect rect = new Rect();
                        this.paint.getTextBounds(line, 0, line.length(), rect);
                        int lineLength = rect.right - rect.left + (this.letterSpacing * line.length() - 1);
                        lineWidths[len] = lineLength;
                        if(maxWidth < lineLength) {
                            maxWidth = lineLength;
                        }
                        ++len;
                    }
                    for(len = 0; len < lines.length; ++len) {
                        rects[len] = this.measureLine(lines[len]);
                    }
                    len = 0;
                    int y = 0;
                    for(Rect[] line : rects) {
                        // Right alignment moves each line by its whole shortfall; the same 200 and
                        // 120 give a shift of 80.
                        int xShift = maxWidth - lineWidths[len];
                        for(Rect rect : line) {
                            rect.left += xShift;
                            rect.right += xShift;
                            rect.top += y;
                            rect.bottom += y;
                            lineRects.add(rect);
                        }
                        y += (int)this.paint.getFontSpacing() + this.lineSpacing;
                        ++len;
                    }
                    break;
                }
                // Alignment has only three constants, so no non-null value reaches this branch.
                default: {
                    break;
                }
            }
        }
        else {
            Rect[] rects = this.measureLine(this.text);
            for(Rect rect : rects) {
                lineRects.add(rect);
            }
        }

        return (Rect[])lineRects.toArray(new Rect[lineRects.size()]);
    }

    /**
     * Returns one rectangle per character of line, in coordinates where the text's top-left ink
     * sits near 0,0. The offsets come from the negated left and top of this.text's bounds, so
     * every line of a block shares the same origin before layoutLineRects() moves it down.
     */
    private Rect[] measureLine(String line) {
        Rect dst = new Rect();
        Rect boundsRect = new Rect();
        this.paint.getTextBounds(this.text, 0, this.text.length(), boundsRect);
        float xOffset = (float)(-boundsRect.left);
        float yOffset = (float)(-boundsRect.top);
        int xStartAbs = (int)xOffset;
        char[] lineChars = line.toCharArray();
        Rect[] charRects = new Rect[lineChars.length];
        int startXAbs = xStartAbs;

        for(int j = 0; j < lineChars.length; ++j) {
            this.paint.getTextBounds("" + lineChars[j], 0, 1, dst);
            int top = (int)yOffset;
            // The glyph's own bounds are placed at the running start x, and the fixed offset puts
            // its top below y 0.
            charRects[j] = new Rect(dst.left + startXAbs, dst.top + top, dst.left + startXAbs + dst.width(), top + dst.bottom);
            if(j + 1 < lineChars.length) {
                // start of the next glyph: width up to and including it, minus its own width
                startXAbs = (int)this.paint.measureText(line, 0, j + 2) + xStartAbs - (int)this.paint.measureText(line, j + 1, j + 2);
            }
        }

        int spacingOffset = 0;
        // Letter spacing is applied afterwards as a growing shift: with letterSpacing 4,
        // characters 0, 1 and 2 move by 0, 4 and 8.
        for(Rect rect : charRects) {
            rect.left += spacingOffset;
            rect.right += spacingOffset;
            spacingOffset += this.letterSpacing;
        }

        return charRects;
    }

    /**
     * Returns the size needed to draw the item, as a rectangle anchored at 0,0.
     */
    public final Rect getDrawnBounds() {
        if(this.drawable != null) {
            int w = this.bounds.width() + (this.insetLeft + (this.drawableWidth - this.insetLeft - this.insetRight));
            int h = this.bounds.height() + (this.insetTop + (this.drawableHeight - this.insetTop - this.insetBottom));
            return new Rect(0, 0, w, h);
        } else {
            // Margins between the text bounds and the decoration bounds on each side; a negative
            // value means a decoration sticks out on that side.
            int offsetLeft = this.layout.bounds.left;
            int offsetTop = this.layout.bounds.top;
            int offsetRight = this.bounds.right - this.layout.bounds.right;
            int offsetBottom = this.bounds.bottom - this.layout.bounds.bottom;
            // Keeps the smaller of the two opposite margins, so the side that sticks out furthest
            // decides the growth.
            if(offsetLeft >= offsetRight) {
                offsetLeft = offsetRight;
            }

            if(offsetTop >= offsetBottom) {
                offsetTop = offsetBottom;
            }

            int width = this.bounds.width();
            int height = this.bounds.height();
            // A negative margin grows the size by twice its amount so the text stays centred. With
            // width 100, a left margin of -6 and a right margin of -4, -6 is kept and the width
            // becomes 112.
            if(offsetLeft < 0) {
                width += offsetLeft * -2;
            }

            if(offsetTop < 0) {
                height += offsetTop * -2;
            }

            return new Rect(0, 0, width, height);
        }
    }

    private String[] splitText() {
        String[] parts = this.text.split("\n");
        char[] chars = this.text.toCharArray();
        int trailingNewlines = 0;

        // split() drops trailing empty lines, so count them and add them back
        for(int index = chars.length - 1; index >= 0 && chars[index] == 10; --index) {
            ++trailingNewlines;
        }

        // Arrays.copyOf pads the new slots with null, which the loop below turns into empty
        // strings.
        parts = Arrays.copyOf(parts, parts.length + trailingNewlines);

        for(int index = 0; index < parts.length; ++index) {
            if(parts[index] == null) {
                parts[index] = "";
            }
        }

        return parts;
    }

    /**
     * Computes the block size and records in multiLine which case applied. The multi-line path
     * reads this.lines, so splitText() must have run first, as refresh() ensures.
     */
    private Rect measureText() {
        Rect rectToUse = new Rect();
        if(this.text.contains("\n") && !this.singleLine) {
            this.multiLine = true;
            String[] lines = this.lines;
            int maxWidth = 0;
            int y = 0;

            for(String line : lines) {
                Rect bounds = new Rect();
                this.paint.getTextBounds(line, 0, line.length(), bounds);
                // Width is the ink width plus one letterSpacing for each gap between characters;
                // "ab" with ink width 30 and letterSpacing 4 gives 34.
                int width = bounds.right - bounds.left + this.letterSpacing * (line.length() - 1);
                if(maxWidth < width) {
                    maxWidth = width;
                }

                // Height grows by one line step for each entry in lines, trailing empty lines
                // included.
                y = (int)((float)y + (this.paint.getFontSpacing() + (float)this.lineSpacing));
            }

            rectToUse.set(0, 0, maxWidth, y);
        } else {
            this.multiLine = false;
            Rect textBounds = new Rect();
            this.paint.getTextBounds(this.text, 0, this.text.length(), textBounds);
            // A single line takes its height straight from the glyph bounds, with no line spacing
            // added.
            rectToUse.set(0, 0, textBounds.right - textBounds.left + this.letterSpacing * (this.text.length() - 1), textBounds.height());
        }

        return rectToUse;
    }

    /**
     * Uses the same newline and singleLine test and the same split as layoutLineRects(), so both
     * arrays have one entry per character at matching indices. In single-line mode any newline
     * characters are measured too.
     */
    private Rect[] measureAllChars() {
        List rects = new ArrayList();
        if(this.text.contains("\n") && !this.singleLine) {
            String[] lines = this.text.split("\n");

            for(String line : lines) {
                Rect[] lineRects = this.measureChars(line);

                for(Rect rect : lineRects) {
                    rects.add(rect);
                }
            }
        } else {
            Rect[] textRects = this.measureChars(this.text);

            for(Rect rect : textRects) {
                rects.add(rect);
            }
        }

        return (Rect[])rects.toArray(new Rect[rects.size()]);
    }

    /**
     * Each glyph is measured on its own, so the rectangles carry no position within the line.
     */
    private Rect[] measureChars(String line) {
        List rects = new ArrayList();
        char[] chars = line.toCharArray();

        for(char aChar : chars) {
            Rect rect = new Rect();
            this.paint.getTextBounds(String.valueOf(aChar), 0, 1, rect);
            rects.add(rect);
        }

        return (Rect[])rects.toArray(new Rect[rects.size()]);
    }

    /**
     * The order matters: splitText() fills lines before measureText() reads it, and the decoration
     * update runs only after all measurements are stored.
     */
    public final void refresh() {
        this.lines = this.splitText();
        this.layoutRects = this.layoutLineRects();
        this.bounds = this.measureText();
        this.charRects = this.measureAllChars();
        this.layout.updateBounds();
    }

    public final void setAlignment(Alignment alignment) {
        this.alignment = alignment;
        this.refresh();
    }

    /**
     * Sets the paint's alpha from the colour too, replacing any value set earlier by setAlpha().
     */
    public final void setColor(int color) {
        this.color = color;
        this.paint.setColor(this.color);
    }

    /**
     * The item takes ownership of the bitmap: the shader is cleared first, then the bitmap held
     * before is recycled. Passing null leaves the paint with no shader and skips the refresh.
     */
    public final void setBitmapShader(Bitmap bitmap) {
        this.paint.setShader(null);
        if(this.shaderBitmap != null) {
            this.shaderBitmap.recycle();
            this.shaderBitmap = null;
        }

        this.shaderBitmap = bitmap;
        if(bitmap == null) {
            return;
        }

        // MIRROR tiling reflects the bitmap on both axes when the text is larger than the image.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        this.paint.setShader(shader);
        this.refresh();
    }

    /**
     * Both paints get the typeface so the stroke outline traces the same glyph shapes as the fill.
     */
    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        this.paint.setTypeface(this.typeface);
        this.strokePaint.setTypeface(this.typeface);
        this.refresh();
    }

    public final void setText(String text) {
        this.text = text;
        this.refresh();
    }

    public final void setTextSize(float size) {
        this.paint.setTextSize(size);
        this.strokePaint.setTextSize(size);
        this.refresh();
    }

    public final int getColor() {
        // Returns the stored colour, or -1 when paint is null.
        return this.paint != null?this.color:-1;
    }

    /**
     * Adds the three decorations to the decoration set, then refreshes so its bounds match the
     * current text.
     */
    public final void setLayoutStyle(DecorationSet.RectDecoration surface, DecorationSet.LeadingDecoration layout, DecorationSet.DrawableDecoration drawable) {
        this.layout.addDecoration(surface, layout, drawable);
        this.refresh();
    }

    /**
     * Only the paint's shadow layer changes here; nothing is re-measured. Radius and offsets come
     * from dimension resources read in the constructor.
     */
    public final void setShadowDirection(ShadowDirection shadowDirection) {
        this.shadowDirection = shadowDirection;
        switch(shadowDirection) {
            case NONE: {
                // A zero radius clears any shadow layer set before.
                this.paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                break;
            }
            case LEFT_TOP: {
                // Negative dx and dy move the black shadow up and to the left of the glyphs.
                this.paint.setShadowLayer((float)this.shadowRadius, (float)(-this.shadowDx), (float)(-this.shadowDy), -16777216);
                break;
            }
            case LEFT_BOTTOM: {
                this.paint.setShadowLayer((float)this.shadowRadius, (float)(-this.shadowDx), (float)this.shadowDy, -16777216);
                break;
            }
            case BOTTOM: {
                this.paint.setShadowLayer((float)this.shadowRadius, 0.0F, (float)(-this.shadowDy), -16777216);
                break;
            }
            case RIGHT_TOP: {
                this.paint.setShadowLayer((float)this.shadowRadius, (float)this.shadowDx, (float)(-this.shadowDy), -16777216);
                break;
            }
            case RIGHT_BOTTOM: {
                // Positive dx and dy move the shadow down and to the right.
                this.paint.setShadowLayer((float)this.shadowRadius, (float)this.shadowDx, (float)this.shadowDy, -16777216);
                break;
            }
            case TOP: {
                this.paint.setShadowLayer((float)this.shadowRadius, 0.0F, (float)this.shadowDy, -16777216);
                break;
            }
            default:
                break;
        }

    }

    public final void setStrokeColor(int color) {
        this.strokePaint.setColor(color);
    }

    /**
     * Changes only the fill paint's alpha; the stroke paint keeps its own.
     */
    public final void setAlpha(int a) {
        this.paint.setAlpha(a);
    }

    public final void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        this.refresh();
    }

    public final void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        this.refresh();
    }

    /**
     * Passes the value straight to the decoration set's setAlpha() without re-measuring.
     */
    public final void setLayoutMode(int mode) {
        this.layout.setAlpha(mode);
    }

    /**
     * Stores the background drawable and its size and insets without refreshing. hasDrawable
     * tracks whether d is non-null, and it decides what getWidth() and getHeight() report.
     */
    public final void setDrawable(Drawable d, DrawableSpec spec, int width, int height, int left, int top, int right, int bottom) {
        if(d != null) {
            this.hasDrawable = true;
        } else {
            this.hasDrawable = false;
        }

        this.drawableSpec = spec;
        this.drawable = d;
        this.drawableWidth = width;
        this.drawableHeight = height;
        this.insetLeft = left;
        this.insetTop = top;
        this.insetRight = right;
        this.insetBottom = bottom;
    }

    /**
     * With a drawable this is its stored width; otherwise it is the width from getDrawnBounds().
     */
    public final int getWidth() {
        if(this.hasDrawable) {
            return this.drawableWidth;
        } else {
            Rect bounds = this.getDrawnBounds();
            return bounds.width();
        }
    }

    /**
     * Follows the same rule as getWidth(), using drawableHeight or the drawn bounds' height.
     */
    public final int getHeight() {
        if(this.hasDrawable) {
            return this.drawableHeight;
        } else {
            Rect bounds = this.getDrawnBounds();
            return bounds.height();
        }
    }

    /**
     * The constructor sets this style to NONE.
     */
    public static enum LineStyle {
        NONE,
        SINGLE,
        DOUBLE,
        DASHED,
        POINT_DASHED;

        private LineStyle() {
        }
    }

    /**
     * Read by layoutLineRects() to shift each line inside the widest one.
     */
    public static enum Alignment {
        LEFT,
        RIGHT,
        CENTER;

        private Alignment() {
        }
    }

    /**
     * Each constant maps to one shadow-layer setup in setShadowDirection().
     */
    public static enum ShadowDirection {
        NONE,
        LEFT_TOP,
        LEFT_BOTTOM,
        BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        TOP;

        private ShadowDirection() {
        }
    }
}
