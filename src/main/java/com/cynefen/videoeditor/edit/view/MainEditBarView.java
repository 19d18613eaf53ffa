/*
 * Inflates the main edit toolbar layout into this FrameLayout and routes clicks from its twelve
 * buttons through one shared BarClickListener. Every constructor runs initViews, so the buttons
 * are wired however the view is created. A click resolves the button id to an EditBarAction only
 * after a MainEditBarListener has been set, and the action is held in a local that is not passed
 * anywhere.
 */
package com.cynefen.videoeditor.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.videoplus.musicvideo.slideshowtemp.R;

public class MainEditBarView extends FrameLayout {
	/**
	 * A single instance handles every button.
	 */
	private BarClickListener clickListener = new BarClickListener();
	private MainEditBarListener mainEditBarListener;

	public MainEditBarView(Context context) {
		super(context);
		initViews();
	}

	public MainEditBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MainEditBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Until this is called, onClick returns at once and clicks have no effect.
	 */
	public void setMainEditBarListener(MainEditBarListener mainEditBarListener) {
		this.mainEditBarListener = mainEditBarListener;
	}

	/**
	 * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout
	 * and findViewById can reach the buttons; each id must exist in view_main_edit_bar, or the
	 * lookup returns null and the listener call fails.
	 */
	private void initViews() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_main_edit_bar, this, true);
		findViewById(R.id.edit).setOnClickListener(clickListener);
		findViewById(R.id.text).setOnClickListener(clickListener);
		findViewById(R.id.filter).setOnClickListener(clickListener);
		findViewById(R.id.sticker).setOnClickListener(clickListener);
		findViewById(R.id.movieSticker).setOnClickListener(clickListener);
		findViewById(R.id.music).setOnClickListener(clickListener);
		findViewById(R.id.record).setOnClickListener(clickListener);
		findViewById(R.id.trans).setOnClickListener(clickListener);
		findViewById(R.id.specialEffect).setOnClickListener(clickListener);
		findViewById(R.id.fitBg).setOnClickListener(clickListener);
		findViewById(R.id.addRes).setOnClickListener(clickListener);
		findViewById(R.id.main_edit_arrow_down).setOnClickListener(clickListener);
	}

	/**
	 * One constant per wired button, in the same order as initViews; arrowDown pairs with
	 * main_edit_arrow_down.
	 */
	public static enum EditBarAction {
        edit, text, filter, sticker, movieSticker, music, record, trans, specialEffect, fitBg, addRes, arrowDown;
        /**
         * Holds one copy of the constants, since values() returns a new array on each call.
         */
        private static final EditBarAction[] values = values();
    }
	
	final class BarClickListener implements OnClickListener {
		/**
		 * The listener is checked before the view, so nothing is resolved until a listener is set;
		 * ids not in the chain fall through with no effect.
		 */
		public final void onClick(View view) {
			if (mainEditBarListener == null) {
				return;
			}
			if (view != null) {
				int id = view.getId();
				// Each button is matched to its action; the listener declares no callback to invoke.
				if (id == R.id.edit) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.edit;
				} else if (id == R.id.text) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.text;
				} else if (id == R.id.filter) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.filter;
				} else if (id == R.id.sticker) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.sticker;
				} else if (id == R.id.movieSticker) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.movieSticker;
				} else if (id == R.id.music) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.music;
				} else if (id == R.id.record) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.record;
				} else if (id == R.id.trans) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.trans;
				} else if (id == R.id.specialEffect) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.specialEffect;
				} else if (id == R.id.fitBg) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.fitBg;
				} else if (id == R.id.addRes) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.addRes;
				} else if (id == R.id.main_edit_arrow_down) {
					MainEditBarListener listener = mainEditBarListener;
					EditBarAction action = EditBarAction.arrowDown;
				}
			}
		}
	}
	
	/**
	 * Declares no methods, so any object implementing it can be registered.
	 */
	public static interface MainEditBarListener {
	}
}
