/*
 * Hosts a DragGridView with an ImageListAdapter, inflated from view_image_list, and keeps the list
 * given to setSrcList in step with drags: each switch the grid reports moves one element of that
 * list, then the adapter is refreshed. Item clicks toggle selection in the adapter.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.List;

import org.cynefen.slideshow.edit.imagelist.ImageListAdapter;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public class EditView extends FrameLayout {
	public interface EditViewListener {
	}	
	
	private DragGridView gridView;
	private ImageListAdapter adapter;
	private List<VideoImageRes> srcList = null;

	private EditViewListener listener;

	public void setEditViewListener(EditViewListener listerner){
		this.listener = listerner;
	}
	
	/**
	 * The list goes to the adapter and is also the list that onItemSwitch reorders.
	 */
	public void setSrcList(List<VideoImageRes> srcList){
		this.srcList = srcList;
		
		if(adapter != null){
			adapter.setImages(srcList);
		}
	}
	
	public EditView(Context context) {
		super(context);
		initView(context);
	}
	
	public EditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_image_list, this, true);
		
		gridView = (DragGridView) this.findViewById(R.id.gridView);
		adapter = new ImageListAdapter(context);
		
		adapter.itemRemovedListener = new ImageListAdapter.OnItemRemovedListener() {
			
			@Override
			public void onItemRemoved() {
				adapter.notifyDataSetChanged();
			}
		};
		
		gridView.setAdapter(adapter);
		gridView.setOnChangeListener (new DragGridView.OnChangeListener(){

			@Override
			public void onItemSwitch(int oldPosition, int newPosition) {
				Log.i("SlideShow", "Switch from " +oldPosition + "  to "+newPosition);
				
				// Switches are ignored while no list is set or when either index is past its end.
				if(srcList == null || newPosition >= srcList.size() || oldPosition >= srcList.size())
					return;
				
				VideoImageRes temp = null;
				
				// Adjacent forward move, e.g. [A,B,C] with old 0 and new 1: removing B and
				// inserting it at 0 gives [B,A,C], so the neighbours swap.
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
					// Forward jump, e.g. [A,B,C,D] with old 0 and new 3: after the removal the
					// size is 3, so index 3 is not below it and A is appended, giving [B,C,D,A].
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
				if(adapter != null)
					adapter.toggleSelection(v, position);
			}
		});

	}
	

}
