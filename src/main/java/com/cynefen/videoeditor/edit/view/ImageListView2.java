/*
 * Shows the items of a SlideshowResManager as thumbnails in a plain GridView with no drag
 * reordering, plus a total-count label and a button cycling selection modes. setInputOperator
 * binds the manager as the adapter's source and preselects item 0; setCurSelect makes one index
 * the selection unless a tap came just before it. A tap toggles that cell's overlay, edits the
 * adapter's selectList, curSelectIndex and lastSelectView directly, then asks the adapter to
 * redraw. Thumbnails the adapter reports missing come from the loader's cache or from an
 * asynchronous preload that finds its cell by tag.
 */
package com.cynefen.videoeditor.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.videoeditor.bitmap.BitmapCache;
import com.cynefen.videoeditor.bitmap.ImageRequest;
import com.cynefen.videoeditor.preview.SlideshowResManager;
import com.cynefen.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

import org.videoplus.musicvideo.slideshowtemp.R;

public class ImageListView2 extends LinearLayout
{
	private Context context;
    private SlideshowResManager inputOperator = null;

    private GridView gridView;
    private TextView totalText;
    /**
     * Uses the listener type declared by ImageListView; a tap only checks it for null.
     */
    private ImageListView.ImageListViewListener listener;
    private ImageListAdapter2 adapter;
    private boolean selectionEnabled = false;
    /**
     * With the button's selected state this gives three modes advanced by each button tap: button
     * unselected, button selected with this flag false (taps add items), and button selected with
     * this flag true (every item selected).
     */
    private boolean singleSelectMode = false;

    private Button mutiSelectButton = null;
    /**
     * Set by every tap so the next setCurSelect returns at once and leaves the tapped selection in
     * place.
     */
    private boolean skipNextSelect = false;
    /**
     * Built on the constructing thread, so posted runnables run on that thread's looper.
     */
    Handler handler = new Handler();

    public ImageListView2(Context context) 
    {
        super(context);
        initView(context);
    }

    public ImageListView2(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initView(context);
    }

    public ImageListView2(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initView(context);
    }

   
    public void setImageListViewListener(ImageListView.ImageListViewListener listener) 
    {
        this.listener = listener;
    }

    /**
     * Rebinds the adapter, drops the old selection and preselects item 0 when the manager has
     * items; with a null manager the selection stays empty and the label is not updated.
     */
    public void setInputOperator(SlideshowResManager tmpInputOperator)
    {
    	this.inputOperator = tmpInputOperator;
    	if(adapter != null)
    	{
    		adapter.resourceSource = inputOperator;
    		adapter.selectList.clear();
    		if(adapter.resourceSource != null && adapter.resourceSource.getCount() > 0)
    		{
    			adapter.selectList.add(adapter.resourceSource.getRes(0));
    		}
    		adapter.notifyDataSetChanged();
    	}
    	
        if (inputOperator != null) 
        {
            String title = context.getString(R.string.Total_Cnt);
            totalText.setText(String.format(title, inputOperator.getCount()));
        }
    }

    /**
     * The first call after a tap only clears skipNextSelect. Otherwise the grid scrolls to index,
     * and the selection becomes that item only when 0 <= index < count and it differs from
     * curSelectIndex; with 3 items, index 3 scrolls but changes nothing.
     */
    public void setCurSelect(int index)
    {
    	if(skipNextSelect == true)
    	{
    		skipNextSelect = false;
    		return;
    	}
    	if(gridView != null)
    	{
    		gridView.smoothScrollToPositionFromTop(index, 0);
    	}
    	
    	if(adapter != null)
    	{
    		boolean changed = false;
    		if(adapter.resourceSource != null && adapter.curSelectIndex != index)
    		{
    			if(adapter.selectList == null)
    			{
    				adapter.selectList = new ArrayList<>();
    			}
    			if(index >= 0 && index < adapter.resourceSource.getCount())
    			{
    				adapter.selectList.clear();
    				adapter.curSelectIndex = index;
    				adapter.selectList.add(adapter.resourceSource.getRes(index));
    				changed = true;
    			}
    		}
    		if(changed)
    		{
    			adapter.notifyDataSetChanged();
    		}
    	}
    }
    
    /**
     * Copies isExpand onto the selected state of push_imgview when the layout has one.
     */
    public void setExpandStatu(boolean isExpand)
    {
        if(findViewById(R.id.push_imgview) != null)
        {
            if(isExpand == true)
            {
                findViewById(R.id.push_imgview).setSelected(true);
            }
            else
            {
                findViewById(R.id.push_imgview).setSelected(false);
            }
        }
    }
    
    /**
     * Inflates the second grid layout into this view, then wires the mode button, the adapter's
     * bitmap callback and tap selection.
     */
    private void initView(Context context) 
	{
    	this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_image_list2, this, true);

        gridView = (GridView) findViewById(R.id.gridView);
        totalText = (TextView) findViewById(R.id.total_text);
        findViewById(R.id.push_view).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener declares no callback for this tap.
                    }
                });
        //设置单选还是多选模式
        mutiSelectButton = (Button)findViewById(R.id.muti_sel);
        mutiSelectButton.setText(context.getText(R.string.muti_sel));
        // Cycles unselected, adding items, all selected and back; most of each change is posted,
        // so it takes effect after this click returns.
        mutiSelectButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(final View v) 
			{
				if(v == null)
				{
					return;
				}
				if(v.isSelected() == true)
				{
					if(singleSelectMode == true)
					{
						// Leaving the all-selected mode: the flags and button change now, the
						// cleared list and redraw follow in the posted runnable.
						singleSelectMode = false;
						selectionEnabled = false;
						v.setSelected(false);
                        handler.post(new Runnable()
						{
							public void run() 
							{
								if(adapter != null)
								{
									adapter.multiSelect = false;
									if(adapter.selectList == null)
									{
										adapter.selectList = new ArrayList<>();
									}
									adapter.selectList.clear();
									adapter.notifyDataSetChanged();
								}
								if(mutiSelectButton != null)
								{
									mutiSelectButton.setText(context.getText(R.string.muti_sel));
								}
							}
						});
					}
					else
					{
                        handler.post(new Runnable()
						{
							public void run() 
							{
								// The flag flips only when this runnable runs, so a quick second
								// tap takes this branch again.
								singleSelectMode = true;
								selectionEnabled = true;
								if(adapter != null)
								{
									adapter.multiSelect = true;
									if(adapter.selectList == null)
									{
										adapter.selectList = new ArrayList<>();
									}
                                    if (adapter.resourceSource != null)
                                    {
                                        // Clear first so items already selected are not listed twice.
                                        adapter.selectList.clear();
                                        // Fills the selection with every item of resList in the
                                        // manager's order.
                                        adapter.selectList.addAll(adapter.resourceSource.resList);
                                    }
									adapter.notifyDataSetChanged();

								}
								if(mutiSelectButton != null)
								{
									mutiSelectButton.setText(context.getText(R.string.single_sel));
								}
							}
						});
					}
				}
				else
				{
					// Selects the button now; the posted runnable turns multiSelect on and keeps
					// the current selection.
					v.setSelected(true);
                    handler.post(new Runnable()
					{
						public void run() 
						{
							singleSelectMode = false;
							selectionEnabled = true;
							if(adapter != null)
							{
								adapter.multiSelect = true;
							}
							if(mutiSelectButton != null)
							{
								mutiSelectButton.setText(context.getText(R.string.sel_all));
							}
						}
					});
				}
			}
		});

        adapter = new ImageListAdapter2(context);
        // The adapter's only callback here reports a cell whose thumbnail is missing.
        adapter.imageAdapter = new ImageListAdapter2.ImageListAdapter2Listener()
        {
			
			@Override
			public void onBitmapMissing(InputRes res) 
			{
				// Nothing happens unless the manager still holds the item, a loader exists and the
				// cache is not disabled.
				if(res != null && inputOperator != null && inputOperator.contains(res))
	            {
	                if (inputOperator.loader != null && !BitmapCache.cacheDisabled)
	                {
	                    // A live cached bitmap is set at once into the cell tagged "ImageListView"
	                    // plus resKey; a missing or recycled one starts a preload.
	                    Bitmap existedBitmap = inputOperator.loader.getBitmap(res.getIconPath());
	                    // Bitmap exists.
	                    if (existedBitmap != null && !existedBitmap.isRecycled())
	                    {
	                    	if (gridView != null)
	                    	{
	                            ImageView imgView = (ImageView)gridView.findViewWithTag("ImageListView" + res.resKey);
	                            if(imgView != null)
	                            {
	                            	imgView.setImageBitmap(existedBitmap);
	                            }
	                    	}
	                    }
	                    else
	                    {
	                    	// The cell is found by tag only when the bitmap arrives, so a view no
	                    	// longer tagged for this item is left alone.
	                    	ImageRequest.ImageLoadListener lis = new ImageRequest.ImageLoadListener()
							{
								
								@Override
								public void onImageLoaded(Bitmap bitmap, InputRes inputRes)
								{
									// 例外判断
									if (bitmap != null && !bitmap.isRecycled()
											&& inputRes != null && gridView != null)
									{
										ImageView imgView = (ImageView) gridView
												.findViewWithTag("ImageListView" + inputRes.resKey);
										if (imgView != null) {
											imgView.setImageBitmap(bitmap);
		                                    
		                            	}
	                            	}
								}
							};
	                    	
							inputOperator.loader.preloadBitmap(context.getApplicationContext(), res, lis);
	                    }
	                }
				}
			}
        };
        
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
			{
				boolean selected = false;

				// Makes the next setCurSelect a no-op so it cannot undo this tap's selection.
				skipNextSelect = true;
				List<InputRes> mediaItemsList = getSelectList();
				if(adapter != null)
				{
					InputRes item = adapter.getInputRes(position);
					// selected is read before the toggle, so it stays true when this tap removes
					// the item.
					if(item != null && mediaItemsList != null && mediaItemsList.contains(item)==true)
					{
						selected = true;
					}

					// Toggle the tapped cell; the position is read from its tag.
					if (view instanceof FrameLayout && adapter.selectList != null)
					{
						// The tag is a String holding the cell's position; it, not position, picks
						// the toggled item.
						int tagPosition = Integer.parseInt((String) view.getTag());
						InputRes tappedRes = adapter.getInputRes(tagPosition);
						if (tappedRes != null)
						{
							if (adapter.selectList.contains(tappedRes))
							{
								adapter.selectList.remove(tappedRes);
								View selectView = view.findViewById(R.id.selectView);
								if (selectView != null)
								{
									selectView.setVisibility(View.GONE);
								}
								// Resetting to -1 lets a later setCurSelect with the old index go
								// through.
								adapter.curSelectIndex = -1;
								adapter.lastSelectView = null;
							}
							else if (adapter.multiSelect)
							{
								adapter.selectList.add(tappedRes);
								View selectView = view.findViewById(R.id.selectView);
								if (selectView != null)
								{
									selectView.setVisibility(View.VISIBLE);
								}
								adapter.curSelectIndex = tagPosition;
								adapter.lastSelectView = view;
							}
							else
							{
								// Single mode: only the overlay of the previously tapped cell is
								// hidden before this cell's is shown and its item becomes the only
								// entry.
								if (adapter.lastSelectView != null)
								{
									View selectView = adapter.lastSelectView.findViewById(R.id.selectView);
									if (selectView != null)
									{
										selectView.setVisibility(View.GONE);
									}
								}
								adapter.lastSelectView = view;
								adapter.curSelectIndex = tagPosition;
								View selectView = adapter.lastSelectView.findViewById(R.id.selectView);
								if (selectView != null)
								{
									selectView.setVisibility(View.VISIBLE);
								}
								adapter.selectList.clear();
								adapter.selectList.add(tappedRes);
							}
						}
					}
					// Runs after every tap, even one that changed nothing, so all cells rebind
					// from the updated list.
					adapter.notifyDataSetChanged();
				}

				if(listener != null)
				{
					if(selected == true)
					{
						List<InputRes> selectItem = getSelectList();
						if (selectItem != null && selectItem.size() > 0)
						{
							InputRes mediaItem = selectItem.get(selectItem.size() - 1);
							if (inputOperator != null && mediaItem != null)
							{
								inputOperator.indexOf(mediaItem);
							}
						}
					}
				}
			}
		});
    }

    /**
     * Returns the adapter's own list, not a copy; null only while no adapter exists.
     */
    public List<InputRes> getSelectList()
    {
    	if(adapter != null)
    	{
    		return adapter.selectList;
    	}
    	return null;
    }
	
	/**
	 * Passes every touch event on to the default LinearLayout dispatch unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
        ev.getAction();
		return super.dispatchTouchEvent(ev);
	}
}
