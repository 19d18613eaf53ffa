/*
 * Image strip that wraps a DragGridView and its ImageListAdapter, inflated from view_image_list,
 * adding a total-count label and a multi-select button. Drags reorder the list given to
 * setSrcList, using the same rules as EditView. The button steps through three selection states,
 * with adapter changes done in runnables on a Handler. setCurSelect lets outside code select and
 * scroll to one item. An item tap sets suppressScroll, so the next setCurSelect call does nothing.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.edit.imagelist.ImageListAdapter;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public class ImageListView extends LinearLayout {
	public interface ImageListListener {
	}
	
	private DragGridView gridView;
	private TextView totalText;
	
	ImageListAdapter adapter;
	private Context context;
	
	private List<VideoImageRes> srcList = null;
	
	private ImageListListener listener;
	
	/**
	 * Together these flags hold the button's state: off, select mode, or select-all.
	 */
	private boolean selectMode = false;
	private boolean selectAllMode = false;
	
	private Button mutiSelButton = null;
	
	public void setImageListViewListener(ImageListListener listerner){
		this.listener = listerner;
	}
	
	/**
	 * Also shows the list size through the Total_Cnt format string; context and totalText are set
	 * during construction.
	 */
	public void setSrcList(List<VideoImageRes> srcList){
		this.srcList = srcList;
		
		if(adapter != null){
			adapter.setImages(srcList);
			adapter.notifyDataSetChanged();
		}
		
		if(this.srcList != null) {
			String total_str = context.getString(R.string.Total_Cnt);
			totalText.setText(String.format(total_str, this.srcList.size()));
		}
	}
	
	/**
	 * When a tap has just set suppressScroll, this call only clears the flag. Otherwise it scrolls
	 * selectedPos to the top and, if that differs from the adapter's selectedPosition and lies
	 * inside images, makes that one image the whole selection.
	 */
	public void setCurSelect(int selectedPos) {
		if(suppressScroll){
			suppressScroll = false;
			return;
		}
		
		if(gridView!=null){
			gridView.smoothScrollToPositionFromTop(selectedPos, 0);
		}
		
		if (adapter != null) {
			boolean notSelect = false;
			// With images null, notSelect stays false and the selection is left alone.
			if (adapter.images != null) {
				if (adapter.selectedPosition == selectedPos) {
					notSelect = false;
				} else {
					notSelect = true;
				}
			}

			boolean changed = false;
			if (notSelect) {
				if (adapter.selectedImages == null)
					adapter.selectedImages = new ArrayList<VideoImageRes>();
				if (selectedPos >= 0 && selectedPos < adapter.images.size()) {
					adapter.selectedImages.clear();

					adapter.selectedPosition = selectedPos;
					adapter.selectedImages.add(adapter.images.get(selectedPos));
					changed = true;
				}
			}
			
			if(changed){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public ImageListView(Context context) {
		super(context);
		initView(context);
	}
	
	public ImageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Marks push_imgview selected when expanded and unselected otherwise, if the layout contains
	 * it.
	 */
	public void setExpandStatu(boolean bExpand){
		if(this.findViewById(R.id.push_imgview)!=null){
			if(bExpand)
				this.findViewById(R.id.push_imgview).setSelected(true);
			else
				this.findViewById(R.id.push_imgview).setSelected(false);
		}
	}
	
	private void initView(Context context){
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_image_list, this, true);
		
		gridView = (DragGridView) this.findViewById(R.id.gridView);
		
		totalText = (TextView) this.findViewById(R.id.total_text);
		
		this.findViewById(R.id.push_view).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(android.view.View v) {
				// The listener has no callbacks; the click is only consumed.
			}
			
		});
		
		mutiSelButton = (Button) this.findViewById(R.id.muti_sel);
		mutiSelButton.setText(context.getText(R.string.muti_sel));
		
		// Each press moves one step round: unselected (text muti_sel), then selected with select
		// mode on (text sel_all), then select-all with every image selected (text single_sel),
		// then back to unselected with the selection cleared.
		mutiSelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v !=null ) {
					if(v.isSelected()) {
						// Leaving select-all: the flags and button state change at once, and the
						// adapter is cleared in the posted runnable.
						if(selectAllMode) {
							selectAllMode = false;
							selectMode = false;
							v.setSelected(false);
							
							handler.post(new Runnable(){

								@Override
								public void run() {
									if(adapter != null) {
										adapter.singleSelect = false;
										
										if(adapter.selectedImages == null) {
											adapter.selectedImages = new ArrayList<VideoImageRes>();
										}
										
										adapter.selectedImages.clear();
										
										adapter.notifyDataSetChanged();
									}
									
									if(mutiSelButton != null) {
										mutiSelButton.setText(context.getText(R.string.muti_sel));
									}
								}
								
							});
						} else {
							handler.post(new Runnable(){
	
								@Override
								public void run() {
									selectAllMode = true;
									selectMode = true;
									
									if(adapter != null) {
										adapter.singleSelect = true;
										
										if(adapter.selectedImages == null) {
											adapter.selectedImages = new ArrayList<VideoImageRes>();
										}
										
										if(adapter.images != null) {
											// Clearing first keeps each image in the selection
											// only once.
											adapter.selectedImages.clear();
											adapter.selectedImages.addAll(adapter.images);
										}
										
										adapter.notifyDataSetChanged();
									}
									
									if(mutiSelButton != null) {
										mutiSelButton.setText(context.getText(R.string.single_sel));
									}
								}
								
							});
	
						}
						
					} else {
						// First press: the button turns selected and select mode starts with an
						// empty change to the selection.
						v.setSelected(true);
						handler.post(new Runnable(){

							@Override
							public void run() {
								selectAllMode = false;
								selectMode = true;
								
								if(adapter != null) {
									adapter.singleSelect = true;
								}
								
								if(mutiSelButton != null) {
									mutiSelButton.setText(context.getText(R.string.sel_all));
								}
							}
							
						});
					}
				}
			}
			
		});
		
		adapter = new ImageListAdapter(context);
		
		adapter.itemRemovedListener = new ImageListAdapter.OnItemRemovedListener() {
			
			@Override
			public void onItemRemoved() {
				adapter.notifyDataSetChanged();
			}
		};
		
		gridView.setAdapter(adapter);
		// Reorders srcList as EditView does: remove at oldPosition and insert at newPosition,
		// appending when newPosition has become past the end.
		gridView.setOnChangeListener (new DragGridView.OnChangeListener(){

			@Override
			public void onItemSwitch(int oldPosition, int newPosition) {
				Log.i("SlideShow", "Switch from " +oldPosition + "  to "+newPosition);
				
				if(srcList == null || newPosition >= srcList.size() || oldPosition >= srcList.size())
					return;
				
				VideoImageRes temp = null;
				
				if((newPosition - oldPosition) == 1) {
					if (newPosition < srcList.size() && oldPosition >= 0 ){
						temp =  srcList.remove(newPosition);
						srcList.add(oldPosition,temp);
					}
					
				}  else if ((oldPosition - newPosition) == 1) {
					if (oldPosition < srcList.size() && newPosition >= 0 ){
						temp = srcList.remove(oldPosition);
						srcList.add(newPosition,temp);
					}
				}else if (oldPosition > newPosition){
					if (oldPosition >= 0 && oldPosition < srcList.size()) {
						temp = srcList.remove(oldPosition);
					}
					
					if (temp != null) {
						if (newPosition >= 0 && newPosition < srcList.size()) {
							srcList.add(newPosition,temp);
						}else if (newPosition >= 0) {
							srcList.add(temp);
						}else{
							srcList.add(0,temp);
						}
					}
					
					
				} else{
					if (oldPosition >= 0 && oldPosition < srcList.size()) {
						temp = srcList.remove(oldPosition);						
					}
					
					if (temp != null) {					
						if (newPosition >= 0 && newPosition < srcList.size() ){
							srcList.add(newPosition,temp);
						}else if(newPosition < 0){
							srcList.add(0, temp);
						}else {
							srcList.add(temp);
						}
					}
				}
				
				
				if(adapter != null)
					adapter.notifyDataSetChanged();

			}

			@Override
			public void onDragEnd() {
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTouchDown() {
			}
			
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Makes the next setCurSelect call neither scroll nor change the selection.
				suppressScroll = true;
				if(adapter != null)
					adapter.toggleSelection(v, position);
			}
		});

	}
	
	/**
	 * Built on the thread that constructs this view; the button's runnables run later on that
	 * thread's looper.
	 */
	Handler handler = new Handler();
	
	private boolean suppressScroll =false;
	
	/**
	 * Returns the adapter's selectedImages list itself, so later selection changes show through
	 * it.
	 */
	public List<VideoImageRes> getSelectList() {
		if(adapter != null) {
			return adapter.selectedImages;
		}
		
		return null;
	}

}
