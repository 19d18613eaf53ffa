package org.galmerix.lib.video.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.List;

import org.galmerix.lib.sysvideoselector.R;

/**
 * Bar holding the chosen-video strip; forwards every selection change from the strip to one click
 * listener.
 */
public class VideoChooseBarView extends FrameLayout implements
		VideoChooseScrollView.ChooseCallback {

	public interface ChooseClickListener {
		void onChooseClick();
	}

	public VideoChooseScrollView scrollView;
	public int maxCount = 9;
	int minCount = 1;

	String label;

	public VideoChooseBarView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bm_video_selector_bar_view, this, true);
		scrollView = (VideoChooseScrollView) findViewById(R.id.video_sel_ChooseScrollView1);
		// The bar registers itself so removals in the strip reach onChooseChanged.
		scrollView.setCallback(this);
	}
	
	public int getMax(){
		return this.maxCount;
	}

	/**
	 * Only maxCount changes; the built label text is never stored or shown.
	 */
	public void setMax(int max) {
		this.maxCount = max;
		new StringBuilder().append(label).append("\n0/").append(String.valueOf(max));
	}

	public List<Uri> getChoosedUris() {
		return this.scrollView.getChoosedUris();
	}

	public ChooseClickListener chooseClickListener;

	public void setOnChooseClickListener(ChooseClickListener l) {
		this.chooseClickListener = l;
	}

	/**
	 * Counts child views of the strip's container, one per chosen item.
	 */
	public int getItemCount() {
		return scrollView.getCount();
	}

	@Override
	public final void onChooseChanged() {
		if (chooseClickListener != null) {
			chooseClickListener.onChooseClick();
		}
	}
}
