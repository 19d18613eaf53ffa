package org.cynefen.slideshow.filter.view;

import android.widget.FrameLayout;

import java.util.List;

import org.cynefen.slideshow.edit.view.ImageListView;
import org.cynefen.slideshow.utils.VideoImageRes;

public class SquareFilterView extends FrameLayout {
    private ImageListView imageListView;
    private List<VideoImageRes> srcList;
    private ImageListView.ImageListListener imageListViewListener;
    private OnInshotSquareFilterViewListener listener;

    public void setOnInshotSquareFilterViewListener(OnInshotSquareFilterViewListener listener) {
        this.listener = listener;
    }

    public interface OnInshotSquareFilterViewListener {

    }

    /**
     * Passes a null Context to FrameLayout, so this constructor works only in subclasses that
     * never touch context.
     */
    protected SquareFilterView() {
        super(null);
    }

    public void setImageListViewListener(ImageListView.ImageListListener imageListViewListener) {
        this.imageListViewListener = imageListViewListener;
        // imageListView is never assigned in this class, so these setters only store values until
        // a subclass sets it.
        if (imageListView != null) {
            imageListView.setImageListViewListener(this.imageListViewListener);
        }
    }

    public void setSrcList(List<VideoImageRes> srcList) {
        this.srcList = srcList;
        if (imageListView != null) {
            imageListView.setSrcList(srcList);
        }
    }

    public ImageListView getImgListView() {
        return imageListView;
    }
}
