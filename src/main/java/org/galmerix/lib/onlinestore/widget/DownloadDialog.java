/*
 * Modal dialog that shows download progress through a BMDownloadView and a percentage label. The
 * caller calls show, which resets progress to zero, then feeds values to setProgress, which only
 * ever raises the stored progress. Once progress has reached 100, a tap on the content reports
 * onFinished(false) to the Listener; cancelling reports onDismissed(false). Views are looked up in
 * onCreate, so calling setProgress before the dialog is created hits null views; the resulting
 * exception is caught and printed.
 */
package org.galmerix.lib.onlinestore.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.galmerix.lib.onlinestore.R;

public final class DownloadDialog extends Dialog{

	private BMDownloadView downloadView;

	private TextView cursorText;

	private int progress;

	private View rootView;

	private Listener listener;

	/**
	 * onFinished(false): the user taps the dialog once the download is complete; onDismissed(false):
	 * the user cancels it.
	 */
	public interface Listener {
		void onFinished(boolean autoDismiss);
		void onDismissed(boolean autoDismiss);
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_dialog_download);
		this.rootView = this.findViewById(R.id.root_view);
		this.cursorText = (TextView) this.findViewById(R.id.download_cursor);
		downloadView = (BMDownloadView) this.findViewById(R.id.download_view);
		// Touches outside the dialog do nothing; a cancel arrives only through the dialog's own
		// cancel path, which reaches onDismissed.
		this.setCanceledOnTouchOutside(false);
		this.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until progress reaches 100.
				if (listener != null && progress >= 100) listener.onFinished(false);
			}
		});
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) listener.onDismissed(false);
			}
		});
	}

	public final void setProgress(int progress) {
		// Progress never goes back: after 40, a call with 30 keeps 40 and redraws 40.
		if(this.progress < progress)this.progress = progress;
		try{
			downloadView.setProgress(this.progress);
			cursorText.setText(this.progress+"%");
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	@Override
	public void show() {
		super.show();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursorText.getLayoutParams();
		lp.leftMargin = 0;
		lp.topMargin = lp.topMargin;
		// Zeroed here because setProgress keeps the maximum; otherwise a reused dialog would keep
		// the previous run's value.
		this.progress = 0;
		cursorText.setLayoutParams(lp);
		cursorText.setText("0%");
		// Written straight to the field instead of through setProgress, followed by an invalidate
		// of the root view.
		this.downloadView.progress = 0;
		this.rootView.invalidate();
	}
	
	
}
