/*
 * Wraps one ImageListView, created and added as the only child in the constructor, and forwards
 * configuration to it. The list listener is also kept in a field, while the resource manager is
 * passed straight through and not stored. Because the constructor is protected, only subclasses or
 * classes in this package can create it; they reach the list through getImgListView.
 */
package com.cynefen.videoeditor.edit.view.filter;

import android.content.Context;
import android.widget.FrameLayout;

import com.cynefen.videoeditor.edit.view.ImageListView;
import com.cynefen.videoeditor.preview.SlideshowResManager;

public class BaseFilterView extends FrameLayout{

    private ImageListView imageListView;
    private ImageListView.ImageListViewListener imageListViewListener;

    public void setOnBaseFilterViewListener(OnBaseFilterViewListener listener) {
        this.listener = listener;
    }

    public void setImageListViewListener(ImageListView.ImageListViewListener listener) {
        // The listener is stored before the guarded forward, so it stays in the field even when no
        // list exists.
        this.imageListViewListener = listener;
        if(imageListView != null){
            imageListView.setImageListViewListener(this.imageListViewListener);
        }
    }

    private OnBaseFilterViewListener listener;
    public void setSrcOperator(SlideshowResManager operator) {
        if(imageListView != null){
            imageListView.setInputOperator(operator);
        }
    }

    public interface OnBaseFilterViewListener{
    }

    public ImageListView getImgListView() {
        return imageListView;
    }

    protected BaseFilterView(Context context) {
        super(context);
        imageListView = new ImageListView(context);
        addView(imageListView);
    }
}
