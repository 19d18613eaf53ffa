/*
 * Shows a grid of GIF items, each with a download button and a round progress bar. A click starts
 * a download service through an intent, and progress comes back as local broadcasts. The adapter
 * registers one DownloadReceiver while it is attached to a RecyclerView. The receiver passes each
 * broadcast to the holders observing it through an Observable, and on completion it writes a
 * Gif_ResourceInfo row. A holder subscribes when it is clicked, or when it is attached while its
 * item is in state 1. It unsubscribes when it is detached or its download completes.
 * positionsByUrl is shared between binding and update() to match a broadcast to the right holder.
 */
package com.cynefen.slideshow.widget;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cynefen.slideshow.gif.GifDatabaseHelper;
import com.cynefen.slideshow.gif.view.RoundProgressBar;
import com.cynefen.slideshow.sticker.GifItem;
import org.galmerix.lib.storage.StorageUtils;
import com.cynefen.slideshow.util.UrlUtils;

import org.galmerix.lib.log.LogUtils;
import org.cynefen.slideshow.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.videoplus.musicvideo.slideshowtemp.R;

public final class GifDownloadAdapter2 extends ItemListAdapter {

	/**
	 * The last position bound for each url, used by update() to decide whether a broadcast
	 * belongs to a holder.
	 */
	private final Map<String, Integer> positionsByUrl = new HashMap<>();
	/**
	 * One instance per adapter: it is the registered broadcast receiver and also the registry of
	 * observing holders.
	 */
	private final DownloadReceiver receiver = new DownloadReceiver();

	@Override
	public void a(RecyclerView.ViewHolder holder, int position) {
		final GifViewHolder viewHolder = (GifViewHolder) holder;
		// Skips positions that are negative or at or beyond e(). It also skips holders built by
		// a(View), whose icon2 stays null because they were created without views.
		if (e() <= position ||
				viewHolder.icon2 == null ||
				position < 0) {
			return;
		}
		final GifItem gifItem = (GifItem) getItem (position);
		if (gifItem == null) {
			return;
		}
		// Kept up to date, as a url moves to another position when a new search fills the list.
		positionsByUrl.put(gifItem.url, position);
		// The icon is loaded as an animated GIF into the holder's own ImageView. Glide is given
		// the holder's context.
		Glide.with(viewHolder.itemView.getContext())
				.asGif()
				.load(gifItem.iconUrl)
				.into(viewHolder.icon2);

		// State 2: not downloaded yet, 0: ready, otherwise downloading.
		if (gifItem.state == 2) {
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.downloadButton.setVisibility(View.VISIBLE);
		} else if (gifItem.state == 0) {
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.downloadButton.setVisibility(View.GONE);
		} else {
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.downloadButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		// Only holders whose item is in state 1 (downloading) observe. Re-subscribing on each
		// attach lets a recycled or scrolled-back holder keep receiving progress.
		final GifViewHolder viewHolder = (GifViewHolder) holder;
		LogUtils.debug("Observer", "register: " + viewHolder.getAdapterPosition());
		super.onViewAttachedToWindow(viewHolder);
		GifItem gifItem = (GifItem) getItem(viewHolder.getAdapterPosition());
		if (gifItem == null) {
			return;
		}
		if (gifItem.state == 1) {
			receiver.addObserver(viewHolder);
		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		final GifViewHolder viewHolder = (GifViewHolder) holder;
		LogUtils.debug("Observer", "unRegister: " + viewHolder.getAdapterPosition());
		super.onViewDetachedFromWindow(viewHolder);
		// Removing on detach stops off-screen holders from reacting to broadcasts. This uses the
		// same state check as attach.
		GifItem gifItem = (GifItem) getItem(viewHolder.getAdapterPosition());
		if (gifItem == null) {
			return;
		}
		if (gifItem.state == 1) {
			receiver.removeObserver(viewHolder);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		final IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach the receiver.
		filter.addAction("picsjoin.intent.action.UPDATE_PROGRESS");
		LocalBroadcastManager.getInstance(recyclerView.getContext()).registerReceiver(receiver, filter);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// This pairs with the registration in onAttachedToRecyclerView and must pass the same
		// receiver instance.
		LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(receiver);
	}

	@Override
	public RecyclerView.ViewHolder a(ViewGroup parent, int viewType) {
		// Passing true makes the holder look up its views and size its cell. a(View) passes false.
		final View view = View.inflate(parent.getContext(), R.layout.adapter_giphy_item, null);
		return new GifViewHolder(view, true);
	}

	@Override
	public RecyclerView.ViewHolder a(View view) {
		return new GifViewHolder(view, false);
	}

	final class DownloadReceiver extends BroadcastReceiver {

		/**
		 * A plain Observable.notifyObservers does nothing unless its changed flag is set.
		 * UpdateObservable sets that flag before every notification.
		 */
		private final Observable observable = new UpdateObservable();

		public void addObserver(Observer observer) {
			observable.addObserver(observer);
		}

		public void removeObserver(Observer observer) {
			observable.deleteObserver(observer);
		}

		@Override
		public void onReceive(Context context, final Intent intent) {
			LogUtils.debug("Receiver", "receive update broadcast.");
			if (intent == null) {
				return;
			}
			// Observers are notified before the url check, so broadcasts without a url still reach
			// the holders.
			observable.notifyObservers(intent);
			final String url = intent.getStringExtra("url");
			if (url == null) {
				return;
			}
			// A "state" extra of true marks a finished download. Progress broadcasts omit it or
			// send false.
			final boolean completed = intent.getBooleanExtra("state", false);
			if (completed) {
				// 更新数据库
				final String fileDir = intent.getStringExtra("fileDir");
				if (TextUtils.isEmpty(fileDir)) {
					return;
				}
				String fileName = intent.getStringExtra("fileName");
				if (TextUtils.isEmpty(fileName)) {
					// Without a fileName extra, the name is derived from the url, the same way
					// update() builds gifItem.filePath.
					fileName = UrlUtils.getFileName(url);
				}
				final File file = new File(fileDir, fileName);
				final SQLiteDatabase db = GifDatabaseHelper.getInstance(context).getWritableDatabase();
				if (!db.isOpen()) {
					// database is close. DO not insert info into database.
					return;
				}
				// The row is matched by escaped title. The title is escaped the same way when it
				// is written, so the lookup and the stored value agree.
				final Cursor cursor = db.rawQuery("SELECT * FROM Gif_ResourceInfo WHERE title = ?",
						new String[]{GifDatabaseHelper.escapeSql(fileName)});
				try {
					final ContentValues values = new ContentValues();
					values.put("title", GifDatabaseHelper.escapeSql(fileName));
					values.put("_data", GifDatabaseHelper.escapeSql(file.getAbsolutePath()));
					values.put("download_state", 0);
					// An existing row is updated in place, and otherwise a new one is inserted. A
					// download_state of 0 matches the "ready" item state.
					if (cursor != null && cursor.getCount() > 0) {
						db.update("Gif_ResourceInfo", values,
								"(title=?)",
								new String[]{GifDatabaseHelper.escapeSql(fileName)});
					} else {
						db.insert("Gif_ResourceInfo", null, values);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					db.close();
				}
			}
		}

		final class UpdateObservable extends Observable {
			@Override
			public void notifyObservers(Object data) {
				// The changed flag is set on every call, so every broadcast reaches all current
				// observers.
				setChanged();
				super.notifyObservers(data);
			}
		}
	}

	/**
	 * Each holder is both the download button's click handler and an observer of the adapter's
	 * receiver.
	 */
	final class GifViewHolder extends GridItemViewHolder implements View.OnClickListener,
			Observer {

		ImageView icon2;
		View downloadButton;
		RoundProgressBar progressBar;

		/**
		 * With initView false, icon2, downloadButton and progressBar stay null. a() and update()
		 * check for that before using them.
		 */
		GifViewHolder(View itemView, boolean initView) {
			super(itemView, initView);
			if (initView) {
				icon2 = (ImageView) itemView.findViewById(R.id.item_icon);
				downloadButton = itemView.findViewById(R.id.item_download);
				progressBar = (RoundProgressBar) itemView.findViewById(R.id.rpb_item_download);
				downloadButton.setOnClickListener(this);
				// Square cells, three per row.
				final DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
				int margin2 = 4;
				float itemSpacing = itemView.getResources().getDimension(R.dimen.adapter_gif_item_padding);
				// The cell size is the screen width minus 2 × 4 × the item spacing, split in
				// three. For example, a 1080 px width with a 2 px spacing gives (1080 − 16) / 3 =
				// 354.67, truncated to 354.
				int padding = (int) ((dm.widthPixels - 2 * margin2 * itemSpacing) / 3f);
				View layout = itemView.findViewById(R.id.card);
				ViewGroup.LayoutParams params = layout.getLayoutParams();
				params.height = padding;
				params.width = padding;
			}
		}

		@Override
		public void onClick(View v) {
			final int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			// The holder subscribes before the service is started, so it is already listening when
			// progress broadcasts arrive.
			receiver.addObserver(GifViewHolder.this);
			v.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			final GifItem gifItem = (GifItem) getItem(position);
			if (position >= e() || gifItem == null) {
				return;
			}
			// State 1 marks the item as downloading. That makes attach and detach subscribe and
			// unsubscribe this holder.
			gifItem.state = 1;
			// Start download service.
			final Intent intent = new Intent("picsjoin.intent.action.DOWNLOAD");
			// Setting the package makes the service intent resolve within this app's own package.
			intent.setPackage(v.getContext().getPackageName());
			intent.putExtra("url", gifItem.url);
			String fileDir = StorageUtils.getStorageDir(v.getContext(), "GIPHY");
			if (fileDir == null) {
				ToastUtils.showToast(v.getContext(), "SDCard is unavailable", Toast.LENGTH_SHORT);
				return;
			}
			intent.putExtra("fileDir", fileDir);
			intent.putExtra("fileName", gifItem.fileName);
			final File file = new File(fileDir, gifItem.fileName);
			// For a file already on disk, its current length is passed as the "offset" extra.
			if (file.exists()) {
				intent.putExtra("offset", file.length());
			}
			v.getContext().startService(intent);
		}

		@Override
		public void update(Observable o, Object arg) {
			LogUtils.debug("Receiver", getAdapterPosition() + " update");
			// The argument is the Intent that DownloadReceiver.onReceive passed to
			// notifyObservers.
			final Intent intent = (Intent) arg;
			final String url = intent.getStringExtra("url");
			final int progress = intent.getIntExtra("progress", 0);
			final boolean completed = intent.getBooleanExtra("state", false);

			if (progressBar == null) {
				return;
			}
			// Negative progress restores the download button. It runs before the url filter, so
			// every observing holder with a progress bar does this.
			if (progress < 0) {
				progressBar.setVisibility(View.GONE);
				if (downloadButton != null) {
					downloadButton.setVisibility(View.VISIBLE);
				}
				return;
			}
			// A holder acts only when the broadcast url was last bound at its current position,
			// which filters out updates for other downloads.
			if (positionsByUrl.containsKey(url) && positionsByUrl.get(url) == getAdapterPosition()) {
				final GifItem gifItem = (GifItem) getItem(getAdapterPosition());
				if (gifItem == null) {
					return;
				}
				if (!completed) {
					gifItem.state = 1;
					downloadButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				} else {
					// On completion the holder stops observing and records the file path. It then
					// sets state 0, so a later bind shows the item as ready.
					receiver.removeObserver(GifViewHolder.this);
					final String fileDir = intent.getStringExtra("fileDir");
					if (TextUtils.isEmpty(fileDir)) {
						return;
					}
					String fileName = intent.getStringExtra("fileName");
					if (TextUtils.isEmpty(fileName)) {
						fileName = UrlUtils.getFileName(url);
					}
					gifItem.filePath = new File(fileDir, fileName).getAbsolutePath();
					gifItem.state = 0;
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}
}
