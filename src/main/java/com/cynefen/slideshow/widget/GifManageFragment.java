/*
 * Lists library GIFs as a grid page, in either pick mode or management mode. With load_mode 0, the
 * only value newInstance sets, it lists Gif_ResourceInfo rows whose download_state is 0 and shows
 * an options menu. Any other mode uses GifHistoryCursorLoader. A tap either returns the item to
 * the calling activity, or, once management mode is toggled from the menu, removes the item from
 * the list. Its file and database row are then deleted on a single background thread. Two buttons
 * open store activities, and their OK result is passed straight on as this activity's result.
 */
package com.cynefen.slideshow.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.slideshow.activity.GiphyActivity;
import com.cynefen.slideshow.activity.SelfGifStoreActivity;
import com.cynefen.slideshow.a.IdCounter;
import com.cynefen.slideshow.gif.GifDatabaseHelper;
import com.cynefen.slideshow.gif.GifHistoryCursorLoader;
import com.cynefen.slideshow.gif.GifCursorLoader;
import com.cynefen.slideshow.sticker.GifItem;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.cynefen.slideshow.utils.ToastUtils;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class GifManageFragment extends BaseLibraryFragment implements View.OnClickListener {
    private GifDownloadAdapter adapter;
    /**
     * A single thread runs deletions one at a time, in tap order, off the main thread.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Paths from the caller's "used" extra, which cannot be deleted. When the extra is absent this
     * is null and every item past IdCounter.value may be deleted.
     */
    private String[] usedPaths;
    private int loadMode;
    /**
     * When true, a tap in pick mode returns nothing.
     */
    private boolean fromHomeFlag = false;

    @NonNull
    @Override
    protected final ItemListAdapter getAdapter() {
        // Lazy creation means the base class and this fragment share one adapter.
        return ensureAdapter();
    }

    public int selectedTab = 0;

    /**
     * Always uses load_mode 0, which turns on the options menu and the download-state query.
     */
    public static GifManageFragment newInstance(boolean fromHomeFlag) {
        Bundle args = new Bundle();
        args.putInt("load_mode", 0);
        args.putBoolean("is_from_home", fromHomeFlag);
        GifManageFragment fragment = new GifManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as newInstance does. Without them getArguments() is null and this
        // line throws.
        loadMode = getArguments().getInt("load_mode", 0);
        if (loadMode == 0) {
            setHasOptionsMenu(true);
        }
        // getStringArrayExtra gives null when the extra is missing.
        usedPaths = getActivity().getIntent().getStringArrayExtra("used");
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fromHomeFlag = getArguments().getBoolean("is_from_home", false);
        return view;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both buttons must exist in the inflated layout. They are wired before
        // super.onViewCreated starts the loader.
        view.findViewById(R.id.btn_store).setOnClickListener(this);
        view.findViewById(R.id.btn_self_store).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args are the fragment arguments that the base class passes to initLoader.
        int loadMode = args.getInt("load_mode", 0);
        if (loadMode == 0) {
            // Mode 0 lists rows whose download_state is 0 and reloads when syncSignalUri
            // changes.
            return new GifCursorLoader(getContext(), "Gif_ResourceInfo", null, "(download_state = ?)", new String[]{"0"}, null, null, GifDatabaseHelper.syncSignalUri, GifDatabaseHelper.getInstance(getContext()));
        }
        return new GifHistoryCursorLoader(getContext(), "Gif_ResourceInfo", "Gif_HistoryInfo");
    }

    @Override
    public final void onItemClick(final int position) {
        // managementMode always follows adapter.archiveMode after the menu toggle.
        if (managementMode) {
            // These positions never show a delete button, so a tap only shows a hint.
            if (position < IdCounter.value) {
                ToastUtils.showToast(getContext(), R.string.hint_quit_management_mode, 0);
                return;
            }

            if (adapter != null) {
                GifItem item = (GifItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                final String path = item.filePath;
                // Match is by exact string equality against the caller's list.
                boolean pathUsed = usedPaths != null && Arrays.asList(usedPaths).contains(path);
                if (pathUsed) {
                    ToastUtils.showToast(getContext(), R.string.hint_material_used, 0);
                    return;
                }

                // The item leaves the grid at once, before the file or the database is touched. It
                // stays removed even if the background work fails.
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread.
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }

                        GifDatabaseHelper helper = GifDatabaseHelper.getInstance(getContext());
                        SQLiteDatabase database = helper.getWritableDatabase();
                        if (database.isOpen()) {
                            // Looks for a row at this path that still has a url.
                            Cursor cursor = database.rawQuery("SELECT * FROM Gif_ResourceInfo WHERE (url IS NOT NULL AND _data=?)", new String[]{path});
                            try {
                                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    ContentValues values = new ContentValues();
                                    values.putNull("_data");
                                    values.put("download_state", 2);
                                    //对于这种情况，不直接删除数据库对应数据项
                                    database.update("Gif_ResourceInfo", values, "(_data=?)", new String[]{path});
                                } else {
                                    // A row with no url is removed outright.
                                    database.delete("Gif_ResourceInfo", "(_data=?)", new String[]{path});
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        // History is cleared for the path even when the database was not open.
                        GifHistoryCursorLoader.removeHistory(getContext(), path);
                    }
                });
            }

        } else {
            // Pick mode. It works like the base class but also returns fileName and respects
            // fromHomeFlag.
            GifItem item = (GifItem) ensureAdapter().getItem(position);
            if (item == null) {
                return ;
            }
            if (item.state == 0 && !fromHomeFlag) {
                GifHistoryCursorLoader.addHistory(getContext(), item.filePath);
                Intent intent = getActivity().getIntent();
                intent.putExtra("filePath", item.filePath);
                intent.putExtra("fileType", item.fileType);
                intent.putExtra("fileName", item.fileName);
                finishWithResult(intent);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_store) {
            // Both stores use request code 1, so onActivityResult treats them alike.
            startActivityForResult(new Intent(getActivity(), GiphyActivity.class), 1);
        } else if (id == R.id.btn_self_store) {
            startActivityForResult(new Intent(getActivity(), SelfGifStoreActivity.class), 1);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int result, Intent data) {
        // A pick made in a store finishes this screen too, passing the store's intent on
        // unchanged.
        if (requestCode == 1 && result == Activity.RESULT_OK && data != null) {
            finishWithResult(data);
        } else if (result == Activity.RESULT_CANCELED) {
            // A cancel from any request signals syncSignalUri, which the mode 0 loader watches, so
            // the list reloads to show new downloads.
            getContext().getContentResolver().notifyChange(GifDatabaseHelper.syncSignalUri, null);
        } else {
            super.onActivityResult(requestCode, result, data);
        }
    }

    @NonNull
    private GifDownloadAdapter ensureAdapter() {
        if (adapter == null) {
            adapter = new GifDownloadAdapter();
        }
        return adapter;
    }

    private boolean managementMode;

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only when setHasOptionsMenu(true) ran, that is when loadMode is 0.
        inflater.inflate(R.menu.menu_manage, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.archive) {
            if (adapter != null) {
                // notifyDataSetChanged rebinds every cell so delete buttons appear or hide. Before
                // the adapter exists the toggle does nothing.
                adapter.archiveMode = !adapter.archiveMode;
                adapter.notifyDataSetChanged();
                managementMode = adapter.archiveMode;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
