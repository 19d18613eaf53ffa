/*
 * Shows a grid of VideoImageRes items through a TransitionAdapter, with a count label and a button
 * that cycles between single and multiple selection. The adapter's imageList, selectList,
 * selectIndex and selectedView are shared state. setSrcList, setCurSelect, the grid's item clicks
 * and the button's posted runnables all read and rewrite that state, then call
 * notifyDataSetChanged so the grid redraws. Callers load data with setSrcList, move the selection
 * with setCurSelect and read the result from getSelectList. A tap in the grid sets suppressScroll,
 * so the next setCurSelect is skipped once.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.edit.imagelist.TransitionAdapter;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public class ImageListView2 extends LinearLayout {

	private Context context = null;
	private TransitionAdapter adapter = null;	
	private List<VideoImageRes> srcList = null;
	
	private GridView gridView = null;
	private TextView totalText = null;
    private boolean selectionEnabled = false;  
    private boolean multiSelectMode = false;
    private Button multiSelButton = null;
    
    /**
     * Set by each grid tap; the next setCurSelect consumes it and returns without scrolling or
     * changing the selection.
     */
    private boolean suppressScroll = false;
    
	public ImageListView2(Context context) {
		super(context);
		
		initView(context);
	}
	
	public ImageListView2(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		initView(context);
	}
	
	public ImageListView2(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		
		initView(context);
	}
	
	private ImageListView.ImageListListener listener = null;
	public void setImageListViewListener(ImageListView.ImageListListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Replaces the list and resets the selection to just the first item, or to nothing for an
	 * empty or null list. The count label is updated only for a non-null list, so with null it
	 * keeps its old text; five images format Total_Cnt with 5.
	 */
	public void setSrcList(List<VideoImageRes> list) {
		srcList = list;

		if (adapter != null) {
			adapter.imageList = list;
			adapter.selectList.clear();
			if (adapter.imageList != null && adapter.imageList.size() > 0) {
				adapter.selectList.add(adapter.imageList.get(0));
			}
			adapter.notifyDataSetChanged();
		}
		
		if (srcList != null) {
			String label = context.getString(R.string.Total_Cnt);
			totalText.setText(String.format(label, srcList.size()));
		}
	}

	/**
	 * Scrolls pos to the top of the grid and makes it the single selected item. The selection
	 * changes only when pos differs from selectIndex and lies in 0..size-1. An out-of-range pos
	 * still scrolls but leaves the selection alone, and notifyDataSetChanged runs only on a real
	 * change.
	 */
	public void setCurSelect(int pos) {
		
		if (suppressScroll) {
			suppressScroll = false;
			return;
		}
		
		if (gridView != null) {
			gridView.smoothScrollToPositionFromTop(pos, 0);
		}
		
		if (adapter != null) {
			boolean changed = false;
			if (adapter.imageList != null && adapter.selectIndex != pos) {
				if (adapter.selectList == null) {
					adapter.selectList = new ArrayList<>();
				}
				if (pos >= 0 && pos < adapter.imageList.size()) {
					adapter.selectList.clear();
					adapter.selectIndex = pos;
					adapter.selectList.add(adapter.imageList.get(pos));
					changed = true;
				}
			}
			if (changed) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sets the selected state of push_imgview to isExpand; does nothing if the layout has no such
	 * view.
	 */
	public void setExpandStatu(boolean isExpand) {
		View pushView = findViewById(R.id.push_imgview);
		if (pushView == null)
			return;
		
		if (isExpand) {
			findViewById(R.id.push_imgview).setSelected(true);
		} else {
			findViewById(R.id.push_imgview).setSelected(false);
		}
	}

	/**
	 * Created on the constructing thread, so the runnables posted below run later on that thread's
	 * looper, after the click handler has returned.
	 */
	Handler handler = new Handler();
	private void  initView(Context context) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_image_list2, this, true);		
		
		gridView = (GridView)findViewById(R.id.gridView);
		totalText = (TextView)findViewById(R.id.total_text);
		
		// Setting a listener makes push_view clickable, so touches on it are consumed rather than
		// passed to views beneath.
		findViewById(R.id.push_view).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// no action is taken on click
			}
		});
		multiSelButton = (Button)findViewById(R.id.muti_sel);
		multiSelButton.setText(context.getText(R.string.muti_sel));
		// Three taps form a cycle. The first tap turns the button selected, enables multi-select
		// with the current selection kept, and changes the label to sel_all. The second selects
		// every image and changes the label to single_sel. The third turns multi-select off,
		// clears the selection and resets the label to muti_sel.
		multiSelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (arg0 == null)
					return;
				
				if (arg0.isSelected()) {
					
					// multiSelectMode is true only after the select-all tap, so this tap returns
					// to single selection.
					if (multiSelectMode) {
						multiSelectMode = false;
						selectionEnabled = false;
						arg0.setSelected(false);
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								if (adapter != null) {
									
									adapter.multiSelect = false;
									if (adapter.selectList == null) {
										adapter.selectList = new ArrayList<>();
									}
									adapter.selectList.clear();
									
									adapter.notifyDataSetChanged();
								}
								
								if (multiSelButton != null) {
									multiSelButton.setText(context.getText(R.string.muti_sel));
								}
							}
						});
					} else {
						
						// The mode flags are set inside this runnable, so they keep their old
						// values until the looper runs it.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								multiSelectMode = true;
								selectionEnabled = true;
								if (adapter != null) {
									adapter.multiSelect = true;
									if (adapter.selectList == null) {
										adapter.selectList = new ArrayList<>();
									}
									if (adapter.imageList != null) {
										// Clear first so items already selected are not listed twice.
										adapter.selectList.clear();
										adapter.selectList.addAll(adapter.imageList);
									}
									
									adapter.notifyDataSetChanged();
								}

								if (multiSelButton != null) {
									multiSelButton.setText(context.getText(R.string.single_sel));
								}
							}
						});
						
					}
					
				} else {
					arg0.setSelected(true);
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							multiSelectMode = false;
							selectionEnabled = true;
							if (adapter != null) {
								adapter.multiSelect = true;
							}
					
							if (multiSelButton != null) {
								multiSelButton.setText(context.getText(R.string.sel_all));
							}
						}
					});
					
				}
			}
		});
		adapter = new TransitionAdapter(context);
		adapter.listener = new TransitionAdapter.AdapterPlaceholder() {};
		
		gridView.setAdapter(adapter);
		// Item taps update the tapped view's selectView overlay and selectList directly, then
		// refresh the whole grid.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				
				suppressScroll = true;
				if (ImageListView2.this.adapter != null) {
					TransitionAdapter imageAdapter = ImageListView2.this.adapter;
					// the item position is stored as a string tag on the item view
					if (view instanceof FrameLayout && imageAdapter.selectList != null) {
						// The tag must be a String holding the decimal item index; any other tag
						// makes the cast or parseInt throw.
						int index = Integer.parseInt((String) view.getTag());
						VideoImageRes res = imageAdapter.getImageRes(index);
						if (res != null) {
							// A tap on an already selected item deselects it in either mode and
							// resets selectIndex to -1 and selectedView to null.
							if (imageAdapter.selectList.contains(res)) {
								imageAdapter.selectList.remove(res);
								View selectView = view.findViewById(R.id.selectView);
								if (selectView != null) {
									selectView.setVisibility(View.GONE);
								}
								imageAdapter.selectIndex = -1;
								imageAdapter.selectedView = null;
							} else if (imageAdapter.multiSelect) {
								imageAdapter.selectList.add(res);
								View selectView = view.findViewById(R.id.selectView);
								if (selectView != null) {
									selectView.setVisibility(View.VISIBLE);
								}
								imageAdapter.selectIndex = index;
								imageAdapter.selectedView = view;
							} else {
								// Single mode hides the overlay on the previously tapped view,
								// shows it on this one and makes res the only selection.
								if (imageAdapter.selectedView != null) {
									View selectView = imageAdapter.selectedView.findViewById(R.id.selectView);
									if (selectView != null) {
										selectView.setVisibility(View.GONE);
									}
								}
								imageAdapter.selectedView = view;
								imageAdapter.selectIndex = index;
								View selectView = imageAdapter.selectedView.findViewById(R.id.selectView);
								if (selectView != null) {
									selectView.setVisibility(View.VISIBLE);
								}
								imageAdapter.selectList.clear();
								imageAdapter.selectList.add(res);
							}
						}
					}
					imageAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Returns the adapter's own list object, not a copy, so later selection changes show through
	 * it.
	 */
	public List<VideoImageRes> getSelectList() {
		if (adapter != null) {
			return adapter.selectList;
		}
		return null;
	}
	
	/**
	 * Every event goes to the default dispatch; the ACTION_DOWN check adds no behaviour.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
		}
		
		return super.dispatchTouchEvent(event);
		
	}
}
