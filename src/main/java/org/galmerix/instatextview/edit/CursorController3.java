/*
 * Places a caret for a BM_TextFixedView. positionCursor splits a flat character index into a line
 * and column by cumulative line lengths. It shifts that character's draw rect by the view's
 * proper-rect corner and stores a rect 2 pixels wide and one font spacing tall before invalidating
 * the view. centerCursor sets the rect from a width and height instead. The visibility, enable and
 * timer fields are package-private so that CursorBlinkTask3 can flip them from its Timer thread,
 * while the rect and paint stay private.
 */
package org.galmerix.instatextview.edit;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Timer;

import org.galmerix.lib.util.ScreenUtil;

/**
 * Same caret logic as CursorController, for BM_TextFixedView, with an early return when there is
 * no layout rect yet.
 */
public final class CursorController3 {

    private Rect cursorRect;
    
    /**
     * 50 dp by default, converted to pixels in the constructor; centerCursor falls back to it when
     * the rect has zero height.
     */
    private int cursorHeight = 50;
    private int cursorColor;
    private float strokeRatio;

    private Paint cursorPaint;
    
    BM_TextFixedView textView;
    Timer blinkTimer;
    
    boolean cursorVisible = true;
    boolean blinkEnabled = true;
    boolean blinkPending;
    boolean enabled = true;
    
    long blinkInterval = 700;

    public CursorController3(BM_TextFixedView v) {
        this.textView = v;
        this.strokeRatio = 0.1f;
        
        cursorRect = new Rect();
        
        this.cursorColor = Color.WHITE;
        
        cursorPaint = new Paint();
        cursorPaint.setColor(cursorColor);
        
        // timer used for cursor blinking
        blinkTimer = new Timer();
        
        cursorHeight = ScreenUtil.dip2px(v.getContext(), cursorHeight);
    }
    
    public void positionCursor(int index) {
        String[] lines = textView.getTextLines();
        
        // An empty line takes one slot for its break and any other line takes length + 1; lines
        // "ab", "", "cde" give 3, 1, 4, so indices 0-2, 3 and 4-7.
        int[] sizes = new int[lines.length];
        for(int i=0; i<lines.length; i++) {
            
            if(lines[i].length()==0) { // empty line
                sizes[i] = 1;
            } else {
                sizes[i] = lines[i].length() + 1;
            }
        }
        
        int sum = 0;
        int lineIndex = 0, charIndex = 0;
        // Index 5 with those sizes passes sums 3 and 4 and stops at 8, so lineIndex is 2 and
        // charIndex is 1. An index beyond the text leaves line and column at 0 and sum at the
        // total.
        for(int i=0; i<sizes.length; i++){
            sum += sizes[i];
            if(index< sum){// index belongs to this line
                
                lineIndex = i;
                sum -= sizes[i];
                charIndex = index - sum;
                break;
            }
        }
        int baseX, baseY;
        // Nothing has changed yet at this point, so returning here leaves the caret where it was
        // and skips the invalidate.
        if (textView.getProperRect() == null) {
        	return;
        }
        baseX = (int) textView.getProperRect().left;
        baseY = (int) textView.getProperRect().top;

        
        Rect[] rects = textView.getDrawTextRects();
        
        Rect[] result = new Rect[rects.length];
        
        // Character rects are relative to the proper rect and are moved into view coordinates by
        // its left and top.
        for(int i=0; i<result.length; i++){
            
            result[i] = new Rect(rects[i].left + baseX, rects[i].top + baseY,
                    rects[i].right + baseX, rects[i].bottom + baseY);
        }

        // index2 drops one break slot for each earlier line, since breaks have no rect; for the
        // example, sum 4 minus lineIndex 2 points at rect 2, the 'c'.
        int emptyCount = 0;
        for(int i=0; i<lineIndex; i++){ // count empty lines
            
            if(lines[lineIndex].length()==0){
                emptyCount ++;
            }
         }
        // index of the first character rect of the line
        int index2 = sum - emptyCount - lineIndex;
        // This local hides the field: the caret height is the paint's font spacing, or 0 without a
        // paint.
        int cursorHeight = 0;

        Paint paint = this.textView.getTextPaint();

        if (paint != null) {
			cursorHeight = (int) paint.getFontSpacing();
		}
        // An out-of-range line or rect index skips the update, and the invalidate below still
        // runs.
        if(lineIndex< lines.length && index2 < result.length){
            
            // With no character rects to anchor to, an empty line puts the caret at the left, the
            // middle or the right of the content width, depending on alignment.
            if(lines[lineIndex].length() == 0 ){ // empty line
                
                int left = baseX;
                int width = textView.getContentRects().width();
                
                switch(textView.getTextAlign()){
                
                case CENTER:
                    left += width/2;
                    break;
                case RIGHT:
                    left += width;
                    break;
                default:
                    break;
                }
                
                int top = baseY + (int)(textView.getTextPaint().getFontSpacing() + textView.getTextDrawer().lineSpacing)* lineIndex;
                
                cursorRect.set(left, top, left + 2, top + cursorHeight);
                
            } else { // normal line
                
                int top = baseY + (int)(textView.getTextPaint().getFontSpacing() + textView.getTextDrawer().lineSpacing)* lineIndex;
                
                // Column 0 uses the left edge of the line's first rect; any later column uses the
                // right edge of rect index2 + charIndex - 1, the character just before the caret.
                if(charIndex==0){
                    
                    cursorRect.set(result[index2].left, top, result[index2].left + 2, top + cursorHeight);
                    this.textView.invalidate();
                    
                } else {
                    
                    cursorRect.set(result[index2 + charIndex - 1].right, top,
                            result[index2 + charIndex - 1].right + 2, top + cursorHeight);
                }
            }
            
        } 
        
        this.textView.invalidate();
    }
    
    /**
     * The arguments are halved, e.g. 200 by 100 with a 40-pixel rect height gives left 100 and top
     * 30; a zero width becomes 2 and a zero height takes the cursorHeight field.
     */
    public void centerCursor(int x, int y){
        
        int left, top, right, bottom;
        
        left = (int)(x)/2;
        top = (int)(y - this.cursorRect.height())/2;
        right  = left + (this.cursorRect.width()!=0? this.cursorRect.width() : 2);
        bottom = top + (this.cursorRect.height()==0 ? this.cursorHeight: this.cursorRect.height());
        
        cursorRect.set(left, top, right, bottom);
    }

}
