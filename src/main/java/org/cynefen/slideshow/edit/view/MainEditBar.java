/*
 * Inflates a bar of nine tool buttons from view_main_edit, gives each one the same click listener
 * and sizes them from the screen width. The shared MainEditBarClickListener acts only after a
 * MainEditBarListener has been set with setMainEditBarListener, and even then each id branch is
 * empty. EditAction holds one integer constant per button, numbered 1 to 9 in the order the
 * buttons are registered.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.galmerix.lib.util.ScreenUtil;
import org.videoplus.musicvideo.slideshowtemp.R;

public class MainEditBar extends FrameLayout {

	private MainEditBarListener listener = null;
	private MainEditBarClickListener clickListener = null;
	
	public MainEditBar(Context context) {
		super(context);
		
		// The click listener is built before initView because initView hands it to every button.
		clickListener = new MainEditBarClickListener();
		initView(context);
	}
	
	public MainEditBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		clickListener = new MainEditBarClickListener();
		initView(context);
	}
	
	public MainEditBar(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		
		clickListener = new MainEditBarClickListener();
		initView(context);
	}
	
	public void setMainEditBarListener(MainEditBarListener listener) {
		this.listener = listener;
	}
	
	private void  initView(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_main_edit, this, true);
		
		findViewById(R.id.edit).setOnClickListener(clickListener);
		findViewById(R.id.text).setOnClickListener(clickListener);
		findViewById(R.id.filter).setOnClickListener(clickListener);
		findViewById(R.id.sticker).setOnClickListener(clickListener);
		findViewById(R.id.movieSticker).setOnClickListener(clickListener);
		findViewById(R.id.music).setOnClickListener(clickListener);
		findViewById(R.id.record).setOnClickListener(clickListener);		
		findViewById(R.id.trans).setOnClickListener(clickListener);
		findViewById(R.id.specialEffect).setOnClickListener(clickListener);

		// Each button gets a width of the screen width divided by 4.5, so four and a half fit
		// across the screen; 1080 px gives 240 px per button. The container is set to nine of
		// those widths, 2160 px here, so it holds every button. The params are changed in the
		// constructor, before any layout pass, so no relayout request is needed.
		int scW = ScreenUtil.getScreenWidth(context);
		int iW = (int)(scW * 1.0f / 4.5f);
		findViewById(R.id.edit).getLayoutParams().width = iW;
		findViewById(R.id.text).getLayoutParams().width = iW;
		findViewById(R.id.filter).getLayoutParams().width = iW;
		findViewById(R.id.sticker).getLayoutParams().width = iW;
		findViewById(R.id.specialEffect).getLayoutParams().width = iW;
		findViewById(R.id.movieSticker).getLayoutParams().width = iW;
		findViewById(R.id.music).getLayoutParams().width = iW;
		findViewById(R.id.record).getLayoutParams().width = iW;
		findViewById(R.id.trans).getLayoutParams().width = iW;

		findViewById(R.id.edit_item_container).getLayoutParams().width = iW * 9;
	}
	
	public static interface MainEditBarListener {
		
	}
	
	/**
	 * Holds constants only; the final modifier and protected constructor allow instances only from
	 * within this package.
	 */
	public static final class EditAction {
		   
	    protected EditAction() {}
	 
	    public static final int edit = 1;
	    public static final int text = 2;
	    public static final int filter = 3;
	    public static final int sticker = 4;
	    public static final int movieSticker = 5;
	    public static final int music = 6;
	    public static final int record = 7;
	    public static final int trans = 8;
	    public static final int specialEffect = 9;
	    
	    private static final int actions[] = {
	    	edit,text,filter,sticker,movieSticker,music,record,trans,specialEffect
	    };
	    
	}
	
	final class MainEditBarClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			
			// Clicks are dropped until a listener is set, and null views are ignored as well.
			if (listener == null)
				return;
			
			if (arg0 == null)
				return;

			// the listener declares no callbacks, so no action is forwarded
			int id = arg0.getId();
			if (id == R.id.edit) {
				
			} else if (id == R.id.text) {
				
			} else if (id == R.id.filter) {
				
			} else if (id == R.id.sticker) {
				
			} else if (id == R.id.movieSticker) {
				
			} else if (id == R.id.music) {
				
			} else if (id == R.id.record) {
				
			} else if (id == R.id.trans) {
				
			} else if (id == R.id.specialEffect) {
				
			}
			
		}
	}
	
}
