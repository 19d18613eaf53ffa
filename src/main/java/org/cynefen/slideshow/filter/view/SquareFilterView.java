/*
 * Wraps a single ImageListView, created in the constructor, and forwards a listener and a source
 * image list to it while keeping its own references to both.
 */
package org.cynefen.slideshow.filter.view;

import android.content.Context;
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
     * Protected, so instances come only from this package or subclasses; the list view is added as
     * the only child.
     */
    protected SquareFilterView(Context context) {
        super(context);
        imageListView = new ImageListView(context);
        addView(imageListView);
    }

    public void setImageListViewListener(ImageListView.ImageListListener imageListViewListener) {
        this.imageListViewListener = imageListViewListener;
        if (imageListView != null) {
            imageListView.setImageListViewListener(this.imageListViewListener);
        }
    }

    /**
     * The same list is both stored here and handed to the inner view.
     */
    public void setSrcList(List<VideoImageRes> srcList) {
        this.srcList = srcList;
        if (imageListView != null) {
            imageListView.setSrcList(srcList);
        }
    }

    /**
     * Gives callers direct access to the inner list view.
     */
    public ImageListView getImgListView() {
        return imageListView;
    }
}
