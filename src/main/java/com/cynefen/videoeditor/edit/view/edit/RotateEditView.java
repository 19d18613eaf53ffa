/*
 * Inflates a panel of four buttons and records the chosen transform in package-visible fields. The
 * two rotate buttons add a quarter turn in either direction to a running degree count. The two
 * flip buttons toggle horizontal and vertical mirror flags. A listener can be registered, but its
 * interface declares no methods.
 */
package com.cynefen.videoeditor.edit.view.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.videoplus.musicvideo.slideshowtemp.R;

public class RotateEditView extends FrameLayout{

    public RotateEditView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout to this view, which lets the findViewById
        // calls below locate the four buttons.
        inflater.inflate(R.layout.view_video_base_edit_rotate, this, true);
        findViewById(R.id.rotate_left).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            // Turning left adds 270 instead of subtracting 90, so the count never goes negative;
            // modulo 360 both mean the same quarter turn.
            rotation += 270;
            if(listener != null){
                boolean active = enabled;
            }
        } });
        findViewById(R.id.rotate_right).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            rotation += 90;
            if(listener != null){
                boolean active = enabled;
            }
        } });
        findViewById(R.id.rotate_hflip).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            // Each press flips the flag, so two presses restore the unmirrored state.
            horizontalFlip = !horizontalFlip;
            if(listener != null){
                boolean active = enabled;
            }
        } });
        findViewById(R.id.rotate_vflip).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            verticalFlip = !verticalFlip;
            if(listener != null){
                boolean active = enabled;
            }
        } });
    }

    OnRotateEditViewListener listener;
    public void setOnRotateEditViewListener(OnRotateEditViewListener listener){
        this.listener = listener;
    }
    public interface OnRotateEditViewListener{
        
    }
    private boolean enabled = false;

    /**
     * Degrees summed over every press and not wrapped, e.g. left then right gives 270 + 90 = 360.
     */
    int rotation = 0;

    boolean horizontalFlip = false;

    boolean verticalFlip = false;
}
