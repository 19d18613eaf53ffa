/*
 * Shows GIF items from a loader's cursor in a three-column grid and hands a tapped item back to
 * the calling activity. onViewCreated sets up the grid and the refresh view, then starts loader 0
 * with the fragment's arguments. onLoadFinished keeps the cursor and posts its first rows to the
 * adapter on the main thread. The load callback on the refresh view then appends the following
 * rows from that same cursor in pages of up to 25. The cursor field is owned here: a replaced
 * cursor is closed, and the last one is closed in onDestroy.
 */
package com.cynefen.slideshow.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.cynefen.slideshow.gif.GifHistoryCursorLoader;
import com.cynefen.slideshow.sticker.GifItem;

import org.videoplus.musicvideo.slideshowtemp.R;

/**
 * T is fixed to an adapter of GifItem. The raw LoaderCallbacks type leaves onLoadFinished to cast
 * its data to Cursor.
 */
public abstract class BaseLibraryFragment<T extends ItemListAdapter<GifItem, ItemListAdapter.GridItemViewHolder>> extends Fragment implements LoaderManager.LoaderCallbacks, OnItemClickListener {
    private RecyclerView recyclerView;
    protected XRefreshView refreshView;

    /**
     * Latest cursor delivered by the loader. Rows past the adapter's item count are not shown yet
     * and are paged in later. It is null before the first load and after a reset or destroy.
     */
    private Cursor cursor;

    /**
     * Called again and again here (setup, paging, clicks), so it must return one adapter instance
     * for the fragment's life. A new instance on each call would leave added items out of the
     * grid.
     */
    @NonNull
    protected abstract T getAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gif_library, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_gif_library);
        refreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(false);

        // Three columns are laid out here, matching the item holder that sizes each square to one
        // third of the screen width.
        final int itemSpanCount = 3;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(itemSpanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The same dimension is subtracted eight times in GridItemViewHolder when sizing each
        // square, so the spacing and the cell size must change together.
        SpacingDecoration spacingDecoration = new SpacingDecoration(
                (int) (getResources().getDimension(R.dimen.adapter_gif_item_padding)));
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(getAdapter());
        // Taps are routed back into onItemClick, which this fragment implements.
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getContext(), this));

        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);

        getAdapter().b(new XRefreshViewFooter(getContext()));
        refreshView.setXRefreshViewListener(new XRefreshView.a_2() {
            @Override
            public void b() {
                // The Handler binds to the current thread's looper. The page is added after this
                // callback returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With no cursor (before the first load, or after a reset or destroy)
                        // there is nothing to page in.
                        if (cursor == null) {
                            return ;
                        }
                        final int count = cursor.getCount();
                        final int itemCount = getAdapter().e();

                        // The adapter count serves as the cursor offset, so adapter items must
                        // match cursor rows 0..n-1 in order. Example with 60 rows: 25 shown gives
                        // rows 25–49, then 50 gives 10 more, then moveToPosition(60) fails and the
                        // else branch runs.
                        if (cursor.moveToPosition(itemCount) && count > itemCount) {
                            final int limit = Math.min(count - itemCount, 25);
                            for (int i = 0 ; i < limit; i++) {
                                GifItem item = GifItem.fromCursor(cursor);
                                // Appends at the current end of the list.
                                getAdapter().addItem(item, getAdapter().e());
                                cursor.moveToNext();
                            }
                            refreshView.e();
                        } else {//没有更多数据了
                            refreshView.setLoadComplete(true);
                        }
                    }
                });
            }
        });

        // initLoader reuses an existing loader 0, so a recreated view gets the last cursor again
        // through onLoadFinished. The arguments reach onCreateLoader as args.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only the reference is dropped, which stops the paging callback from reading this cursor.
        cursor = null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor newCursor = (Cursor) data;
        // A different cursor replaces the old one, which is closed. Redelivery of the same
        // instance keeps it open.
        if (cursor != null && cursor != newCursor) {
            cursor.close();
        }
        cursor = newCursor;
        // On a null or closed cursor the adapter keeps whatever it already shows.
        if (cursor == null || cursor.isClosed()) {
            return ;
        }
        if (cursor != null && cursor.moveToFirst()) {
            // At least 25 rows are posted, or as many as already shown, capped by the row count.
            // Example: 50 shown and a new 70-row cursor gives 50, so a reload does not shrink the
            // list back to 25. A 10-row cursor gives 10.
            final int limit = Math.min(Math.max(25, getAdapter().e()), cursor.getCount());
            // Adapter changes are queued onto the main thread and run in the order posted, so
            // indices arrive in ascending order.
            Handler handler = new Handler(Looper.getMainLooper());

            for (int i = 0 ; i < limit; i++) {
                final int index = i;
                // The row is read now because the cursor moves on before the runnable runs.
                final GifItem item = GifItem.fromCursor(cursor);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An index at or past the current count is added at the end. A smaller
                        // index replaces the shown item in place.
                        if (getAdapter().e() <= index) {
                            getAdapter().addItem(item, index);
                        } else {
                            T adapter = getAdapter();
                            if (adapter.items.size() > index) {
                                adapter.items.set(index, item);
                                adapter.notifyItemChanged(index);
                            } else {
                                adapter.addItem(item, index);
                                adapter.notifyItemInserted(index);
                            }
                        }
                    }
                });
                cursor.moveToNext();
            }
            // limit drops below 25 only when the cursor has fewer than 25 rows, so no further page
            // exists. This is posted after the item runnables and runs after them.
            if (limit < 25) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshView != null) {
                            refreshView.setLoadComplete(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The fragment owns the last cursor, so it is closed here, once.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;

        if (recyclerView != null) {
            // Detaching the adapter lets the RecyclerView let go of its views and holders.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onItemClick(int position) {
        // getItem returns null for any position outside the list, including -1 from a touch
        // between cells.
        GifItem item = getAdapter().getItem(position);
        if (item == null) {
            return ;
        }
        // Only items whose state is 0 can be picked. Taps on other items do nothing.
        if (item.state == 0) {
            GifHistoryCursorLoader.addHistory(getContext(), item.filePath);
            // The activity's own launch intent is reused as the result, so the caller gets back
            // its original extras plus filePath and fileType.
            Intent intent = getActivity().getIntent();
            intent.putExtra("filePath", item.filePath);
            intent.putExtra("fileType", item.fileType);
            finishWithResult(intent);
        }
    }

    /**
     * Sets RESULT_OK with the given intent, then finishes the host activity.
     */
    protected final void finishWithResult(Intent intent) {
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
