/*
 * Click handler for one grid item: it forwards the click to the grid's OnItemClickListener with
 * the root view and position given at construction, ignoring which view was clicked, and does
 * nothing while no listener is set.
 */
package com.cynefen.slideshow.gif.view;

import android.view.View;

public final class MyGridLayoutClickListener implements View.OnClickListener {
    final MyGridLayout gridLayout;
    final View itemView;
    final int position;

    public MyGridLayoutClickListener(MyGridLayout gridLayout, View itemRootView, int position) {
        this.gridLayout = gridLayout;
        this.itemView = itemRootView;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (this.gridLayout.itemClickListener != null) {
            this.gridLayout.itemClickListener.onItemClick(this.itemView, this.position);
        }
    }
}
