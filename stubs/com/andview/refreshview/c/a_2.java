// Stand-in for XRefreshView's BaseRecyclerAdapter (not served; obfuscated as c.a_2): items plus an optional footer row.
package com.andview.refreshview.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class a_2<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER = -1;
    private View footer;

    /** getViewHolder: the holder of the footer view. */
    public abstract VH a(View view);

    /** onCreateViewHolder for an item. */
    public abstract VH a(ViewGroup parent, int viewType);

    /** onBindViewHolder for an item. */
    public abstract void a(VH holder, int position);

    /** getAdapterItemCount */
    public abstract int e();

    /** getAdapterItemViewType */
    public int c(int position) {
        return 0;
    }

    /** getStart: rows before the first item (no header here). */
    public int d() {
        return 0;
    }

    /** setCustomLoadMoreView */
    public void b(View footerView) {
        footer = footerView;
        notifyDataSetChanged();
    }

    /** insert */
    public <T> void a(List<T> list, T item, int position) {
        list.add(position, item);
        notifyItemInserted(position + d());
    }

    /** clear */
    public <T> void replaceItems(List<T> list) {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return e() + d() + (footer != null ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        return position >= e() + d() ? FOOTER : c(position - d());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return a(footer);
        }
        return a(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= d() && position < e() + d()) {
            a((VH) holder, position - d());
        }
    }
}
