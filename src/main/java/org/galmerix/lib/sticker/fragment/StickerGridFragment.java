/*
 * Builds one page of the sticker picker: a grid filled with the stickers of the single kind read
 * from the arguments. onCreateView picks EmojiStickerSource, HeartStickerSource or
 * CuteStickerSource by that kind, sets its context, loads it and copies every sticker into a
 * StickerGridAdapter. A tap on a cell passes that sticker and the page's kind to the listener.
 * releaseAdapter clears the grid adapter, and it runs from this page's onDestroy and from the
 * hosting screen's onDestroy.
 */
package org.galmerix.lib.sticker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import org.galmerix.instasticker.R;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.sticker.config.StickerConfig;
import org.galmerix.lib.sticker.config.StickerConfig.StickerType;
import org.galmerix.lib.sticker.model.adapter.StickerGridAdapter;
import org.galmerix.lib.sticker.model.source.CuteStickerSource;
import org.galmerix.lib.sticker.model.source.EmojiStickerSource;
import org.galmerix.lib.sticker.model.source.HeartStickerSource;
import org.galmerix.lib.sticker.model.source.StickerSource;

/**
 * The type travels in the arguments, so the framework can recreate the page through the empty
 * constructor.
 */
public final class StickerGridFragment extends Fragment {
	public interface OnStickerSelectedListener {
		void onStickerSelected(OnlineResource sticker, int stickerType);
	}
	public OnStickerSelectedListener listener = null;
	private int stickerType;

	private GridView gridView;
	private StickerGridAdapter adapter;
	
	public StickerGridFragment() {
	}

	public StickerGridFragment(int type) {
		super();
		Bundle args = new Bundle();
		args.putInt("stickerType", type);
		setArguments(args);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.bmsticker_grid_fragment,
				container, false);

		gridView = (GridView) retView.findViewById(R.id.sticker_gridView);

		// The adapter's context must be set before the item height is worked out from the screen
		// width. On a screen 1080 pixels wide, (1080 - 3) / 4 gives 269 by integer division.
		adapter = new StickerGridAdapter();
		adapter.context = this.getActivity();
		// item height for a four-column grid
		adapter.itemHeight = ((ScreenUtil.getScreenWidth(adapter.context) - 3) / 4);
		
		// Without arguments the kind is 0, which matches no source, so the grid stays empty.
		stickerType = getArguments() == null ? 0 : getArguments().getInt("stickerType");
		// A page the framework rebuilt gets no listener from the pager; its screen listens instead.
		if (listener == null && getActivity() instanceof OnStickerSelectedListener)
			listener = (OnStickerSelectedListener) getActivity();
		final int type = stickerType;
		if (adapter.config == null)
			adapter.config = new StickerConfig(adapter.context);
		StickerSource source = null;
		if (type == StickerType.EMOJI) {
			source = new EmojiStickerSource();
		}else if (type == StickerType.HEART) {
			source = new HeartStickerSource();
		}else if (type == StickerType.CUTE) {
			source = new CuteStickerSource();
		}
		
		// The source's context must be set before loadStickers, since createSticker gives that
		// context to each sticker.
		if (source != null) {
			source.context = adapter.context;
			source.loadStickers();
			int count = source.getCount();
			OnlineResource res;
			for (int i = 0; i < count; i++) {
				res = source.getSticker(i);
				adapter.items.add(res);
			}
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				OnlineResource selectedSticker;
				selectedSticker = (OnlineResource) adapter.getItem(position);
				// With no listener, a tap does nothing.
				if (listener != null) {
					listener.onStickerSelected(selectedSticker, stickerType);
				}
			}
		});
		gridView.setAdapter(adapter);
		return retView;
	}

	@Override
	public final void onDestroy() {
		releaseAdapter();
		super.onDestroy();
	}
	
	
	/**
	 * Does nothing before onCreateView has made the adapter. A second call finds the item list and
	 * the holders already gone.
	 */
	public final void releaseAdapter() {
		if (this.adapter != null) {
			this.adapter.clear();
		}
	}
}
