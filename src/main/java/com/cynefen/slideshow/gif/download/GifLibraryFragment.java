/*
 * Shows downloadable GIF resources grouped by their `_group` column and hands a chosen GIF back to
 * the calling activity as its result. A cursor loader queries the resource table, and
 * onLoadFinished rebuilds the shared `groups` list that the adapter renders. The adapter reports
 * clicks and download events through the OnGifActionListener methods. A download opens a
 * DownloadDialog, and onGifReady stores the finished item in pendingItem. When the dialog finishes
 * or the user dismisses it, that item goes out through returnSelection. The `is_fromhome` argument
 * turns off returning a result, so the screen then only downloads.
 */
package com.cynefen.slideshow.gif.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynefen.slideshow.activity.GifLibraryActivity;
import com.cynefen.slideshow.gif.GifDatabaseHelper;
import com.cynefen.slideshow.gif.GifHistoryCursorLoader;
import com.cynefen.slideshow.gif.GifCursorLoader;
import com.cynefen.slideshow.gif.adapter.GifLibraryAdapter;
import com.cynefen.slideshow.sticker.GifItem;
import com.cynefen.slideshow.widget.GifManageFragment;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.utils.ToastUtils;
import org.galmerix.lib.onlinestore.widget.DownloadDialog;
import org.videoplus.musicvideo.slideshowtemp.R;

public class GifLibraryFragment extends Fragment implements GifLibraryAdapter.OnGifActionListener {
    /**
     * Projection passed to the loader; `_group` is the column onLoadFinished groups rows by.
     */
    private static final String[] columns = {"title", "_data", "url", "icon_url", "download_state", "file_type", "_group", "image_url"};
    private GifLibraryAdapter adapter;
    private DownloadDialog downloadDialog;
    /**
     * Item reported by onGifReady while the download dialog is up; it is cleared after the dialog
     * reports a finish or dismissal that was not automatic.
     */
    private GifItem pendingItem;
    private Activity activity;
    /**
     * Parallel to `groups`, with the same titles in the same order, and used for the quick
     * contains() check before groups is searched by title.
     */
    private List<String> groupNames = new ArrayList();
    /**
     * This same list instance is handed to the adapter in onCreate, so it is cleared and refilled
     * in place rather than replaced; a new list would leave the adapter showing the old one.
     */
    private List<GifLibraryAdapter.GroupItem> groups = new ArrayList();
    /**
     * Set from the `is_fromhome` argument in onCreateView; when true, no item is returned to the
     * caller and the dialog is dismissed once the download ends.
     */
    private boolean fromHome = false;

    // Once the download dialog closes, hand over the item that finished while it was shown
    private DownloadDialog.Listener downloadListener = new DownloadDialog.Listener() {
        @Override
        public void onFinished(boolean autoDismiss) {
            // Automatic closes are ignored, so pendingItem survives until a finish or dismissal
            // that is not automatic.
            if (autoDismiss) {
                return;
            }
            // returnSelection finishes the host activity with the item as its result; with
            // fromHome the item is dropped instead.
            if (GifLibraryFragment.this.pendingItem != null && !GifLibraryFragment.this.fromHome) {
                GifLibraryFragment.this.returnSelection(GifLibraryFragment.this.pendingItem);
            }
            GifLibraryFragment.this.pendingItem = null;
            // From the home screen no result ends the activity, so the dialog is closed
            // explicitly.
            if (GifLibraryFragment.this.fromHome) {
                GifLibraryFragment.this.downloadDialog.dismiss();
            }
        }

        @Override
        public void onDismissed(boolean autoDismiss) {
            if (autoDismiss) {
                return;
            }
            if (GifLibraryFragment.this.pendingItem != null && !GifLibraryFragment.this.fromHome) {
                GifLibraryFragment.this.returnSelection(GifLibraryFragment.this.pendingItem);
            }
            GifLibraryFragment.this.pendingItem = null;
            if (GifLibraryFragment.this.fromHome) {
                GifLibraryFragment.this.downloadDialog.dismiss();
            }
        }
    };

    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries Gif_ResourceInfo for rows that have a group and valid=1, sorted by
            // group_sort so rows arrive in display order; the sync URI and the database helper
            // singleton are passed to the loader with the query.
            GifCursorLoader loader = new GifCursorLoader(GifLibraryFragment.this.getHostActivity(),
                    "Gif_ResourceInfo", //表名
                    columns,
                    "(_group IS NOT NULL AND valid=1)",
                    null,
                    null,
                    "group_sort",
                    GifDatabaseHelper.syncSignalUri,
                    GifDatabaseHelper.getInstance(GifLibraryFragment.this.getHostActivity().getApplicationContext()));
            return loader;
        }

        public void onLoadFinished(@NonNull Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            // With nothing usable to show, the current groups stay as they are; a toast asking to
            // check the network appears only when no network is available.
            if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                if (!isNetworkAvailable(GifLibraryFragment.this.getHostActivity())) {
                    ToastUtils.showToast(GifLibraryFragment.this.getHostActivity(), "check network", Toast.LENGTH_SHORT);
                }
                return;
            }
            // Both the names and the groups are cleared, so a reload rebuilds the list from the
            // cursor.
            GifLibraryFragment.this.groupNames.clear();
            GifLibraryFragment.this.groups.clear();
            // Rows are grouped by title in cursor order. Example: rows with groups A, B, A give
            // [A: 2 items, B: 1 item], with A first because it was seen first.
            do {
                int n;
                List items;
                int i;
                String groupName = cursor.getString(cursor.getColumnIndex("_group"));
                // Rows with a null or empty group are skipped.
                if (!TextUtils.isEmpty(groupName)) {
                    if (GifLibraryFragment.this.groupNames.contains(groupName) == true) {
                        n = 0;
                        // Linear search for the group whose title matches; n ends as its index, or
                        // as groups.size() if none matches.
                        for (i = 0; i < GifLibraryFragment.this.groups.size() && !((GifLibraryAdapter.GroupItem) GifLibraryFragment.this.groups.get(i)).title.equals(groupName); i++) {
                            n++;
                        }
                        // The bound check guards against groupNames and groups disagreeing.
                        if (n < GifLibraryFragment.this.groups.size()) {
                            GifLibraryAdapter.GroupItem group = (GifLibraryAdapter.GroupItem) GifLibraryFragment.this.groups.get(n);
                            items = (List) group.items;
                            if (items == null) {
                                items = new ArrayList();
                                group.items = items;
                            }
                            items.add(GifItem.fromCursor(cursor));
                        }
                    } else {
                        // First row of a new group: a GroupItem is created and its title is
                        // recorded in both lists so later rows find it.
                        GifLibraryAdapter.GroupItem group = new GifLibraryAdapter.GroupItem();
                        group.title = groupName;
                        GifLibraryFragment.this.groups.add(group);
                        GifLibraryFragment.this.groupNames.add(groupName);
                        items = (List) group.items;
                        if (items == null) {
                            items = new ArrayList();
                            group.items = items;
                        }
                        items.add(GifItem.fromCursor(cursor));
                    }
                }
            } while (cursor.moveToNext());
            // Closed once every row has been read.
            cursor.close();
            // The adapter reads the shared groups list, so a notify is all it needs to show the
            // rebuilt groups.
            if (GifLibraryFragment.this.adapter != null) {
                GifLibraryFragment.this.adapter.notifyDataSetChanged();
            }
        }

        public void onLoaderReset(Loader loader) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance, before any view exists, and the same
        // adapter is reused by every onCreateView; this fragment becomes its listener for clicks
        // and download events.
        adapter = new GifLibraryAdapter(getHostActivity());
        adapter.listener = this;
        if (this.groups != null) {
            adapter.groups = this.groups;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_gif_lib_layout, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gif_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setAdapter(adapter);

        Bundle activityArgs = getArguments();
        // Loader id 1 with the fragment arguments; initLoader reuses an existing loader with this
        // id, so a recreated view gets the last result again instead of starting a new query.
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            loaderManager.initLoader(1, activityArgs, loaderCallbacks);
        }

        // Without arguments the screen acts as a picker that returns its selection.
        if (activityArgs != null) {
            fromHome = activityArgs.getBoolean("is_fromhome", false);
        } else {
            fromHome = false;
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases what the adapter holds: each group view holder is recycled, the adapter's
        // download receiver is unregistered from LocalBroadcastManager, and the references to
        // context, groups and activity are dropped.
        super.onDestroy();
        if (adapter != null) {
            for (int i = 0; i < adapter.groupHolders.size(); i++) {
                GifLibraryAdapter.recycleGroup((GifLibraryAdapter.GroupViewHolder) adapter.groupHolders.get(i));
            }
            adapter.groupHolders.clear();
            adapter.groupHolders = null;
            // Unregistering needs the context, so it happens before context is cleared.
            if (adapter.context != null) {
                LocalBroadcastManager.getInstance(adapter.context.getApplicationContext()).unregisterReceiver(adapter.downloadReceiver);
            }
            adapter.context = null;
        }
        groups.clear();
        groups = null;
        activity = null;
    }

    @Override
    public final void onGifClicked(GifItem gif) {
        returnSelection(gif);
    }

    /**
     * Records the path in history, puts filePath, fileType and fileName on the host activity's own
     * intent, and finishes that activity with RESULT_OK; when fromHome is set it does nothing.
     */
    private void returnSelection(final GifItem gif) {
        if (!this.fromHome) {
            GifHistoryCursorLoader.addHistory(getHostActivity(), gif.filePath);
            Intent resultIntent = getHostActivity().getIntent();
            resultIntent.putExtra("filePath", gif.filePath);
            resultIntent.putExtra("fileType", gif.fileType);
            resultIntent.putExtra("fileName", gif.fileName);
            getHostActivity().setResult(Activity.RESULT_OK, resultIntent);
            getHostActivity().finish();
        }
    }

    @Override
    public final void onDownloadSucceeded() {
        // After a download, the downloaded-items tab of GifLibraryActivity is told to reload;
        // nothing happens under another host or while that tab's fragment is not added.
        if (getHostActivity() instanceof GifLibraryActivity) {
            GifLibraryActivity activity = (GifLibraryActivity) getHostActivity();
            if (activity.adapter != null && activity.adapter.downloadedFragment != null) {
                GifManageFragment gifFragment = activity.adapter.downloadedFragment;
                if (gifFragment.isAdded()) {
                    // a new loader id makes the other tab load its list again
                    gifFragment.selectedTab++;
                    gifFragment.getLoaderManager().initLoader(gifFragment.selectedTab, gifFragment.getArguments(), gifFragment);
                }
            }
        }
    }

    @Override
    public final void onDownloadRequested() {
        getHostActivity();
        // A new dialog is made for each download; its listener delivers pendingItem when it
        // closes.
        this.downloadDialog = new DownloadDialog(getHostActivity(), R.style.DownloadDialog);
        this.downloadDialog.setListener(this.downloadListener);
        this.downloadDialog.show();
    }

    @Override
    public final void onDownloadProgress(int progress) {
        // Progress that arrives before any dialog was created is ignored.
        if (this.downloadDialog != null) {
            this.downloadDialog.setProgress(progress);
        }
    }

    @Override
    public final void onDownloadFailed() {
        if (this.downloadDialog != null) {
            // Only the dialog is closed here; pendingItem is left as it was.
            this.downloadDialog.dismiss();
        }
    }

    @Override
    public final void onGifReady(GifItem gif) {
        // Only stored here; it is returned when the dialog reports a finish or a user dismissal.
        this.pendingItem = gif;
    }

    @Override
    public void onDestroyView() {
        // Closes any open dialog when the view goes away, so it does not stay on screen after the
        // fragment's UI is gone.
        super.onDestroyView();
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached as a fallback for getHostActivity for times when getActivity() returns null.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    private Activity getHostActivity() {
        // Prefers getActivity() and falls back to the activity cached in onAttach, which onDestroy
        // clears; returns null when both are missing.
        Activity result = GifLibraryFragment.this.getActivity();
        if (result != null) {
            return result;
        }

        result = this.activity;
        if (result != null) {
            return result;
        }

        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        // True only when an active network exists and reports itself available; a missing service,
        // no active network or any exception gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
