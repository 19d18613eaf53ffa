/*
 * Shows groups of GIF stickers in a RecyclerView, where each group row holds a ViewPager of
 * sticker pages, and drives the download of stickers that are not yet on the device. A tap on a
 * sticker in a row's GifPagerAdapter reaches itemClickListener. That listener either starts the
 * download service, passing the url, target directory, file name and resume offset, or hands an
 * item that is already local to the OnGifActionListener. While the adapter is attached to a
 * RecyclerView, DownloadReceiver gets the service's progress broadcasts. On completion it records
 * the file in the Gif_ResourceInfo table, and one second later it forwards each broadcast to every
 * attached GroupViewHolder through a shared Observable. Those holders then update the single
 * shared selectedSticker and selectedView, and report progress, success or failure to the
 * listener.
 */
package com.cynefen.slideshow.gif.adapter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.c.a_2;
import com.cynefen.slideshow.gif.GifDatabaseHelper;
import com.cynefen.slideshow.gif.view.PageIndicatorView;
import org.galmerix.lib.storage.StorageUtils;
import com.cynefen.slideshow.util.UrlUtils;
import com.cynefen.slideshow.sticker.GifItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.galmerix.lib.log.LogUtils;
import org.galmerix.lib.util.ScreenUtil;
import org.cynefen.slideshow.utils.ToastUtils;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class GifLibraryAdapter extends a_2 {
    /**
     * One entry per list position; e() and c(int) read it directly, so its order and size define
     * the rows.
     */
    public List<GifLibraryAdapter.GroupItem> groups = new ArrayList();
    public GifLibraryAdapter.OnGifActionListener listener;
    public Context context;
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
    private int columns = 4;
    private int pageSize = 8;
    /**
     * Only one sticker is tracked at a time, so a second tap during a download replaces it, and
     * later broadcasts for the first url no longer match.
     */
    private GifItem selectedSticker;
    private View selectedView;
    /**
     * Shared by all group holders, so an Intent object that one holder has already handled is
     * skipped by the rest, compared by identity rather than content.
     */
    private Object lastUpdate;
    public List<GifLibraryAdapter.GroupViewHolder> groupHolders = new ArrayList();
    /**
     * Receives taps from every group's pager. A sticker in state 2 is set to state 1 and
     * downloaded, a sticker in state 0 goes to onGifClicked, and any other state does nothing
     * beyond becoming the selection.
     */
    private GifPagerAdapter.ItemClickListener itemClickListener = new GifPagerAdapter.ItemClickListener() {
        public final void onItemClick(View v, GifItem item) {
            if(item == null) {
                return;
            }

            selectedSticker = item;
            selectedView = v;
            if(selectedSticker.state == 2) {
                // 去下载
                if(selectedSticker != null) {
                    selectedSticker.state = 1;
                    Intent intent = new Intent("picsjoin.intent.action.DOWNLOAD");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("url", selectedSticker.url);
                    String fileDir = StorageUtils.getStorageDir(context, "GIPHY");
                    if(fileDir == null) {
                        ToastUtils.showToast(context, "SDCard is unavailable", 0);
                        if(listener != null) {
                            listener.onDownloadFailed();
                        }
                    } else {
                        intent.putExtra("fileDir", fileDir);
                        intent.putExtra("fileName", selectedSticker.fileName);
                        File file = new File(fileDir, selectedSticker.fileName);
                        // Resume a partial download from where it stopped
                        if(file.exists()) {
                            intent.putExtra("offset", file.length());
                        }

                        // Shadows the outer field with the application context, so the service
                        // start is not tied to the context passed to the constructor.
                        Context context = GifLibraryAdapter.this.context.getApplicationContext();
                        context.startService(intent);
                    }
                }

                // Reached whether or not the service was started, so after a storage failure the
                // listener sees onDownloadFailed followed by onDownloadRequested.
                if(listener != null) {
                    listener.onDownloadRequested();
                }
            } else if(selectedSticker.state == 0) {
                if(listener != null) {
                    listener.onGifClicked(selectedSticker);
                }
            }

        }
    };

    public GifLibraryAdapter(Context context) {
        this.context = context;
    }

    /**
     * View type 0 inflates a group row and also records its holder in groupHolders. Any other type
     * gets an EmptyViewHolder built on a null view.
     */
    public final ViewHolder a(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if(viewType == 0) {
            GifLibraryAdapter.GroupViewHolder holder = new GifLibraryAdapter.GroupViewHolder(inflater.inflate(R.layout.view_gif_lib_item, parent, false));
            this.groupHolders.add(holder);
            return holder;
        } else {
            return new GifLibraryAdapter.EmptyViewHolder();
        }
    }

    public final ViewHolder a(View view) {
        return null;
    }

    /**
     * Binds only when the group's items object is an ArrayList. The pager's previous adapter has
     * its bitmaps released before a fresh GifPagerAdapter replaces it.
     */
    public final void a(ViewHolder holder, int position) {
        if(holder instanceof GifLibraryAdapter.GroupViewHolder) {
            GifLibraryAdapter.GroupViewHolder holder1 = (GifLibraryAdapter.GroupViewHolder)holder;
            Object items = this.groups.get(position).items;
            if(items instanceof ArrayList) {
                GifLibraryAdapter.recycleGroup(holder1);
                GifPagerAdapter adapter = new GifPagerAdapter(this.context, this.pageSize, this.columns);
                adapter.itemClickListener = this.itemClickListener;
                List stickers = (List)items;
                if(stickers == null) {
                    adapter.stickers = new ArrayList<>();
                }
                adapter.stickers = stickers;
                holder1.pager.setAdapter(adapter);
                holder1.pager.requestLayout();
                // Rounds up to whole pages of 8: for example, 19 stickers give 19 / 8 + 1 = 3
                // dots, and 16 give exactly 2.
                if(stickers.size() % 8 != 0) {
                    holder1.pageIndicator.setPageCount(stickers.size() / 8 + 1);
                } else {
                    holder1.pageIndicator.setPageCount(stickers.size() / 8);
                }

                holder1.groupName.setText(groups.get(position).title);
            }

        }
    }

    /**
     * A null holder or a pager without a GifPagerAdapter is ignored; otherwise that adapter's
     * image views drop their bitmaps.
     */
    public static void recycleGroup(GifLibraryAdapter.GroupViewHolder holder) {
        if(holder == null) {
            return;
        }
        PagerAdapter adapter = holder.pager.getAdapter();
        if(adapter != null && adapter instanceof GifPagerAdapter) {
            ((GifPagerAdapter)adapter).recycle();
        }

    }

    public final int e() {
        return this.groups.size();
    }

    /**
     * Any group whose viewType is not 0 is mapped to type 1, which a(ViewGroup, int) turns into an
     * empty holder.
     */
    public final int c(int position) {
        return this.groups.get(position).viewType == 0?0:1;
    }

    /**
     * Only Observer holders, which here means group rows, subscribe to download updates, and
     * detaching removes them again, so only visible rows react to broadcasts.
     */
    public final void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(Observer.class.isAssignableFrom(holder.getClass())) {
            this.downloadReceiver.updateNotifier.addObserver((Observer)holder);
        }

    }

    public final void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(Observer.class.isAssignableFrom(holder.getClass())) {
            this.downloadReceiver.updateNotifier.deleteObserver((Observer)holder);
        }

    }

    /**
     * Registering here and unregistering in onDetachedFromRecyclerView keep the receiver live
     * exactly while a RecyclerView uses this adapter.
     */
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        IntentFilter intentFilter = new IntentFilter("picsjoin.intent.action.UPDATE_PROGRESS");
        if(this.context != null) {
            LocalBroadcastManager.getInstance(this.context.getApplicationContext()).registerReceiver(this.downloadReceiver, intentFilter);
        }

    }

    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if(this.context != null) {
            LocalBroadcastManager.getInstance(this.context.getApplicationContext()).unregisterReceiver(this.downloadReceiver);
        }

    }

    /**
     * Inner rather than static, so it reads the outer columns, pageSize, listener and selection
     * fields directly.
     */
    public final class GroupViewHolder extends ViewHolder implements Observer {
        private ViewPager pager;
        private PageIndicatorView pageIndicator;
        private TextView groupName;

        public GroupViewHolder(final View itemView) {
            super(itemView);
            this.pager = (ViewPager)itemView.findViewById(R.id.gif_pager);
            // Size the pager so that one page holds pageSize / columns rows of items
            if(this.pager != null) {
                // The side space is the gaps between columns at 17 dp each plus 24 dp on both
                // edges. With 4 columns that is 3 * 17 + 48 = 99 dp, and the remaining screen
                // width is split evenly into item sizes.
                int spaceSize = ScreenUtil.dip2px(context, (columns - 1) * 17 + 24 + 24);
                int borderSize = ScreenUtil.getScreenWidth(context) - spaceSize;
                int itemSize = borderSize / columns;
                ViewGroup.LayoutParams layoutParams = this.pager.getLayoutParams();
                if(layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(-1, -1);
                }

                // The height is one item size per row plus 16 dp. If dip2px gives 297 for 99 dp
                // and 48 for 16 dp on a 1080 px screen, then itemSize is (1080 - 297) / 4 = 195
                // and the height is 195 * 2 + 48 = 438.
                layoutParams.height = itemSize * (pageSize / columns) + ScreenUtil.dip2px(context, 16.0F);
                this.pager.setLayoutParams(layoutParams);
            }

            this.pageIndicator = (PageIndicatorView)itemView.findViewById(R.id.page_indicator);
            this.groupName = (TextView)itemView.findViewById(R.id.gif_group_name);
            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                public final void onPageSelected(int position) {
                    // Keeps the indicator's highlighted dot in step with the page the user swiped
                    // to.
                    pageIndicator.setSelectedPage(position);
                }

                public final void onPageScrollStateChanged(int state) {

                }
            });
        }

        /**
         * Every attached group holder receives the same broadcast, but only the first holder to
         * see it handles it, against the one shared selectedSticker. The data is always the Intent
         * posted by DownloadReceiver.
         */
        public final void update(Observable observable, Object data) {
            if(data == lastUpdate) {
                return;
            }
            lastUpdate = data;
            Intent intent = (Intent)data;
            String url = intent.getStringExtra("url");
            int progress = intent.getIntExtra("progress", 0);
            // A progress of -1 means the download failed, and the item goes back to state 2 so it
            // can be tapped again.
            if(progress == -1) {
                if(listener != null) {
                    listener.onDownloadFailed();
                }

                if(selectedSticker != null && TextUtils.equals(url, selectedSticker.url)) {
                    selectedSticker.state = 2;
                }
            } else {
                if(listener != null) {
                    listener.onDownloadProgress(progress);
                }

                boolean state = intent.getBooleanExtra("state", false);
                // Progress is reported to the listener before this check, so it is passed on even
                // for a url that is no longer the selected sticker.
                if(selectedSticker == null || !TextUtils.equals(url, selectedSticker.url)) {
                    return;
                }

                // A broadcast whose state extra is false is an intermediate progress step, so the
                // sticker stays marked as downloading.
                if(!state) {
                    selectedSticker.state = 1;
                } else {
                    String fileDir = intent.getStringExtra("fileDir");
                    if(TextUtils.isEmpty(fileDir)) {
                        return;
                    }

                    String fileName = intent.getStringExtra("fileName");
                    if(TextUtils.isEmpty(fileName)) {
                        // Falls back to a name taken from the url when the service did not send a
                        // file name, matching the name DownloadReceiver stores in the database.
                        fileName = UrlUtils.getFileName(url);
                    }

                    File file = new File(fileDir, fileName);
                    selectedSticker.filePath = file.getAbsolutePath();
                    selectedSticker.state = 0;
                    // Hides the download badge on the tapped grid cell straight away, without
                    // rebinding the pager.
                    if(selectedView != null) {
                        View downloadView = selectedView.findViewById(R.id.gif_download_icon);
                        if(downloadView != null) {
                            downloadView.setVisibility(View.GONE);
                        }
                    }

                    if(listener != null) {
                        // onDownloadSucceeded is always called before onGifReady, which receives
                        // the sticker with its filePath now set.
                        listener.onDownloadSucceeded();
                        listener.onGifReady(selectedSticker);
                    }
                }
            }

        }
    }

    final class EmptyViewHolder extends ViewHolder {
        public EmptyViewHolder() {
            super((View)null);
        }
    }

    /**
     * items is typed as Object, but a(ViewHolder, int) only shows it when it is an ArrayList of
     * stickers. A viewType of 0 marks a group row.
     */
    public static final class GroupItem {
        public String title;
        public Object items;
        int viewType;
    }

    /**
     * For one download, onDownloadRequested comes on the tap, then onDownloadProgress for each
     * update, and finally either onDownloadSucceeded then onGifReady, or onDownloadFailed.
     */
    public interface OnGifActionListener {
        void onDownloadSucceeded();
        void onDownloadProgress(int progress);
        void onDownloadFailed();
        void onDownloadRequested();
        void onGifReady(GifItem item);
        void onGifClicked(GifItem item);
    }

    public final class DownloadReceiver extends BroadcastReceiver {
        final Observable updateNotifier = new UpdateObservable();

        private DownloadReceiver() {
        }

        /**
         * Drops broadcasts that have no Intent or no url. A completion broadcast with no fileDir
         * is dropped entirely, before observers are notified.
         */
        public final void onReceive(final Context context, final Intent intent) {
            LogUtils.debug("Receiver", "receive update broadcast.");
            if(intent == null) {
                return;
            }

            String url = intent.getStringExtra("url");
            if(url == null) {
                return;
            }

            if(intent.getBooleanExtra("state", false)) {
                String fileDir = intent.getStringExtra("fileDir");
                if(TextUtils.isEmpty(fileDir)) {
                    return;
                }

                String fileName = intent.getStringExtra("fileName");
                if(TextUtils.isEmpty(fileName)) {
                    fileName = UrlUtils.getFileName(url);
                }

                File file = new File(fileDir, fileName);
                SQLiteDatabase db = GifDatabaseHelper.getInstance(context).getWritableDatabase();
                if(db.isOpen()) {
                    // Rows are keyed by title, which holds the file name, so downloading the same
                    // name again updates the existing row instead of adding a second one.
                    String select = "SELECT * FROM Gif_ResourceInfo WHERE title = ?";
                    String[] selectArgs = new String[]{fileName};
                    Cursor cursor = db.rawQuery(select, selectArgs);

                    try {
                        ContentValues values = new ContentValues();
                        values.put("title", fileName);
                        values.put("_data", file.getAbsolutePath());
                        // download_state 0 matches the state 0 that a GifItem gets when its file
                        // is local.
                        values.put("download_state", Integer.valueOf(0));
                        if(cursor != null && cursor.getCount() > 0) {
                            select = "(title=?)";
                            selectArgs = new String[]{fileName};
                            db.update("Gif_ResourceInfo", values, select, selectArgs);
                        } else {
                            db.insert("Gif_ResourceInfo", (String)null, values);
                        }
                    } catch (Exception exception) {
                        ;
                    } finally {
                        if(cursor != null) {
                            cursor.close();
                        }

                    }

                    db.close();
                }
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Every accepted broadcast, including progress and failure updates, reaches the
            // observers on the main thread one second after it arrives, so holders can touch
            // views.
            mainHandler.postDelayed(new Runnable() {
                public final void run() {
                    DownloadReceiver.this.updateNotifier.notifyObservers(intent);
                }
            }, 1000L);
        }

        final class UpdateObservable extends Observable {
            private UpdateObservable() {
            }

            public final void notifyObservers(Object data) {
                // java.util.Observable notifies observers only when its changed flag is set, so
                // setting it here makes every call deliver.
                setChanged();
                super.notifyObservers(data);
            }
        }
    }
}
