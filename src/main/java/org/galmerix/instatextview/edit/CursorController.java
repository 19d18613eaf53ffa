/*
 * Holds the caret rectangle for a BM_TextFixedView and works out where it goes. positionCursor
 * turns a flat character index into a line and column. It takes the matching per-character draw
 * rect, shifted by the view's proper-rect corner, and stacks lines by font spacing plus the
 * drawer's line spacing. It then stores a caret 2 pixels wide and invalidates the view.
 * centerCursor places the same rect from a width and height instead. The package-private flags and
 * timer are shared with CursorBlinkTask, which toggles them from its Timer thread.
 */
package org.galmerix.instatextview.edit;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Timer;

import org.galmerix.lib.util.ScreenUtil;

public final class CursorController {

    Rect cursorRect;
    
    /**
     * Starts at 50 dp and is turned into pixels in the constructor; centerCursor uses it when the
     * rect has no height yet.
     */
    private int cursorHeight = 50;
    private int cursorColor;
    private float strokeRatio;

    Paint cursorPaint;
    
    BM_TextFixedView textView;
    Timer blinkTimer;
    
    boolean cursorVisible = true;
    boolean blinkEnabled = true;
    boolean blinkPending;
    boolean enabled = true;
    
    long blinkInterval = 700;

    public CursorController(BM_TextFixedView v) {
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
        
        // Each line counts its length plus one for the break, and an empty line counts 1; e.g.
        // lines "ab", "", "cde" give sizes 3, 1, 4, covering indices 0-2, 3 and 4-7.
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
        // Running sums find the first line whose range holds index; with the sizes above, index 5
        // stops at sum 8, giving lineIndex 2 and charIndex 5 - 4 = 1. An index past the end leaves
        // both at 0 with sum equal to the total.
        for(int i=0; i<sizes.length; i++){
            sum += sizes[i];
            if(index< sum){ // index belongs to this line
                
                lineIndex = i;
                sum -= sizes[i];
                charIndex = index - sum;
                break;
            }
        }
        int baseX, baseY;
        baseX = (int) textView.getProperRect().left;
        baseY = (int) textView.getProperRect().top;

        
        Rect[] rects = textView.getDrawTextRects();
        
        Rect[] result = new Rect[rects.length];
        
        // The draw rects are relative to the proper rect, so each one is shifted by its top-left
        // corner into view coordinates.
        for(int i=0; i<result.length; i++){
            
            result[i] = new Rect(rects[i].left + baseX, rects[i].top + baseY,
                    rects[i].right + baseX, rects[i].bottom + baseY);
        }

        // index2 subtracts one break slot per earlier line, because breaks have no draw rect; in
        // the example, sum 4 minus lineIndex 2 gives rect 2, the 'c' of "cde".
        int emptyCount = 0;
        for(int i=0; i<lineIndex; i++){ // count empty lines
            
            if(lines[lineIndex].length()==0){
                emptyCount ++;
            }
         }
        // index of the first character rect of the line
        int index2 = sum - emptyCount - lineIndex;
        // This local shadows the field: the caret is one font spacing tall, or 0 when the view has
        // no text paint.
        int cursorHeight = 0;

        Paint paint = this.textView.getTextPaint();
        if (paint != null) {
			cursorHeight = (int) paint.getFontSpacing();
		}
        // If the line or rect index is out of range, cursorRect keeps its old place, but the view
        // is still invalidated below.
        if(lineIndex< lines.length && index2 < result.length){
            
            // An empty line has no character rects, so the caret goes at the left, middle or right
            // of the content width, following the text alignment.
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
                
                // At column 0 the caret sits on the left edge of the line's first rect; otherwise
                // it sits on the right edge of the preceding character, rect index2 + charIndex -
                // 1.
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
     * Both arguments are halved, so callers pass a full width and height; e.g. 200 by 100 with a
     * 40-pixel-tall rect gives left 100 and top 30. A zero width falls back to 2, and a zero
     * height falls back to the field cursorHeight.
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
