/*
 * Receives the adapter position of a tapped grid cell.
 */
package com.cynefen.slideshow.widget;

public interface OnItemClickListener {
    void onItemClick(int position);
}
