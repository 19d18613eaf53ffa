package com.cynefen.videoeditor.edit.view.filter;

import android.widget.FrameLayout;

import com.cynefen.videoeditor.edit.view.ImageListView;
import com.cynefen.videoeditor.preview.SlideshowResManager;

public class BaseFilterView extends FrameLayout{

    private ImageListView imageListView;
    private ImageListView.ImageListViewListener imageListViewListener;

    public void setOnBaseFilterViewListener(OnBaseFilterViewListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is kept even when imageListView is null, but it only reaches the list if
     * imageListView already exists at call time.
     */
    public void setImageListViewListener(ImageListView.ImageListViewListener listener) {
        this.imageListViewListener = listener;
        if(imageListView != null){
            imageListView.setImageListViewListener(this.imageListViewListener);
        }
    }

    private OnBaseFilterViewListener listener;
    /**
     * Unlike the listener, the operator is not stored. If imageListView is null, the call has no
     * lasting effect.
     */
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

    protected BaseFilterView() {
        super(null);
    }
}
