/*
 * Shows the items of a SlideshowResManager as thumbnails in a drag-enabled grid, with a
 * total-count label and a button that cycles selection modes. setInputOperator binds the manager
 * as the adapter's source and preselects item 0; setCurSelect makes one index the selection unless
 * a tap came just before it. A tap edits the adapter's selectList, curSelectIndex and
 * lastSelectView directly and changes the cell overlays itself, so that state is shared with the
 * adapter. Missing thumbnails come from the loader's cache or from an asynchronous preload that
 * finds its cell by tag, and a drag queues a move task on the manager.
 */
package com.cynefen.videoeditor.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.videoeditor.bitmap.BitmapCache;
import com.cynefen.videoeditor.bitmap.ImageRequest;
import com.cynefen.videoeditor.preview.SlideshowResManager;
import com.cynefen.videoeditor.preview.SlideshowResManager$1;
import com.cynefen.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.edit.view.DragGridView;
import org.videoplus.musicvideo.slideshowtemp.R;

public class ImageListView extends LinearLayout
{
	private Context context;
    /**
     * Supplies the item count, the InputRes list and the bitmap loader; it stays null until
     * setInputOperator is called, and each callback that reads it checks for null first.
     */
    private SlideshowResManager inputOperator = null;

    private DragGridView gridView;
    private TextView totalText;
    private ImageListViewListener listener;
    private ImageListAdapter adapter;

    private boolean selectionEnabled = false;
    /**
     * Together with the button's selected state this gives three modes that each button tap
     * advances in turn: button unselected, button selected with this flag false (taps add items),
     * and button selected with this flag true (every item selected).
     */
    private boolean singleSelectMode = false;

    private Button mutiSelectButton = null;
    /**
     * Built on the thread that constructs the view, so runnables posted to it run on that thread's
     * looper; mode changes and redraws after a drag are deferred through it.
     */
    Handler handler = new Handler();
    /**
     * Set by every grid tap so the next setCurSelect call returns at once instead of replacing the
     * selection the tap just made.
     */
    private boolean skipNextSelect = false;

    public ImageListView(Context context) 
    {
        super(context);
        initView(context);
    }

    public ImageListView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initView(context);
    }

    public ImageListView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    public interface ImageListViewListener 
    {
    }

    public void setImageListViewListener(ImageListViewListener listener) 
    {
        this.listener = listener;
    }
    
    /**
     * Rebinds the adapter to the new manager, drops any earlier selection and preselects item 0
     * when the manager has items; with a null manager the selection is left empty and the total
     * label keeps its old text.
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
            // Total_Cnt is used as a format string that receives the item count.
            String title = context.getString(R.string.Total_Cnt);
            totalText.setText(String.format(title, inputOperator.getCount()));
        }
    }

    /**
     * Scrolls the grid so index is at the top and makes that item the only selection. The first
     * call after a tap only clears skipNextSelect. The scroll happens for any index, but the
     * selection changes only for 0 <= index < count and an index different from curSelectIndex;
     * with 5 items, index 5 scrolls yet keeps the selection, and repeating the current index skips
     * the redraw.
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
     * Copies isExpand onto the selected state of push_imgview; does nothing when the layout has no
     * such view.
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
     * Inflates the layout into this view, then wires the mode button, the adapter and its bitmap
     * callback, drag reordering and tap selection. All three constructors end here, so these
     * fields are set before any public method can run.
     */
    private void initView(Context context) 
	{
    	this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_image_list, this, true);

        gridView = (DragGridView) findViewById(R.id.gridView);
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
        // Each tap moves to the next mode: unselected to adding items, adding items to all
        // selected, all selected back to unselected with an empty list. Most of each change is
        // posted to the handler, so it takes effect after this click returns.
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
						// Leaving the all-selected mode: the flags and the button state change at
						// once, while clearing the list and the redraw are posted.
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
								// The flag flips only when this runnable runs, so a second tap
								// arriving before then takes this same branch again.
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
                                        // Copies every item of the manager's resList, so the
                                        // selection holds all items in the manager's order.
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
					// From the unselected state the button is selected now and multiSelect is
					// turned on in the posted runnable; the current selection list is kept.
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

        adapter = new ImageListAdapter(context);
        // Callbacks the adapter raises: a list change forces a redraw, and a missing thumbnail is
        // filled in here.
        adapter.listener = new ImageListAdapter.ImageListListener()
        {

			@Override
			public void onListChanged()
			{
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onBitmapMissing(InputRes res)
			{
				// Acts only for an item the manager still holds, with a loader present and the
				// cache not disabled; otherwise nothing is done.
				if (res != null && inputOperator != null
						&& inputOperator.contains(res) && inputOperator.loader != null
						&& !BitmapCache.cacheDisabled)
                {
                    // A live cached bitmap for the icon path goes straight into the cell tagged
                    // "ImageListView" plus resKey; a missing or recycled one starts an
                    // asynchronous preload instead.
                    Bitmap existedBitmap = inputOperator.loader.getBitmap(res.getIconPath());
                    // Bitmap exists.
                    if (existedBitmap != null && !existedBitmap.isRecycled()) {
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
						// The cell is looked up by tag when the bitmap arrives rather than
						// captured now, so the bitmap only lands in a view that still carries this
						// item's tag.
						final ImageRequest.ImageLoadListener lis = new ImageRequest.ImageLoadListener()
						{

							@Override
							public void onImageLoaded(Bitmap bitmap, InputRes inputRes) {
								// 例外判断
								if (bitmap != null && !bitmap.isRecycled()
										&& inputRes != null
										&& gridView != null) {
									ImageView imgView = (ImageView) gridView
											.findViewWithTag("ImageListView"
													+ inputRes.resKey);
									if (imgView != null) {
										imgView.setImageBitmap(bitmap);
									}

								}
							}
						};

						inputOperator.loader.preloadBitmap(context.getApplicationContext(),
								res, lis);
					}
				}
			}
        };
        
        gridView.setAdapter(adapter);
        
        gridView.setOnChangeListener(new DragGridView.OnChangeListener()
        {
			
			// Called when a drag moves a cell. Both positions must be below the manager's count;
			// with 4 items a drop at position 4 is ignored. The move is not done here: a task
			// built from the manager, from and to is queued on pendingTasks, and its done callback
			// posts a redraw to the handler.
			@Override
			public void onItemSwitch(int from, int to) 
			{
				
				if(inputOperator == null)
				{
					return;
				}
				int count = inputOperator.getCount();
				if(to >= count || from >= count)
				{
					return;
				}
				
				SlideshowResManager.DoneListener doneListener = new SlideshowResManager.DoneListener()
				{
					
					@Override
					public void onDone() 
					{
                        if (handler != null)
                        {
                            handler.post(new Runnable()
							{
								
								@Override
								public void run() 
								{
									if(adapter != null)
									{
										adapter.notifyDataSetChanged();
									}
								}
							});
                        }
					}
				};
				
				SlideshowResManager$1 switchTask = new SlideshowResManager$1(inputOperator, doneListener, from, to);
				// The add holds the lock on pendingTasks so it cannot interleave with other code
				// that synchronizes on the same list.
				synchronized (inputOperator.pendingTasks)
				{
					inputOperator.pendingTasks.add(switchTask);
				}
			}
			
			@Override
			public void onTouchDown()
			{
				// The listener declares no callback for a touch.
			}
			
			// Redraws once the drag ends so every cell rebinds to what the adapter now reports.
			@Override
			public void onDragEnd() 
			{
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		});
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	
            // Records whether the tapped item was selected, toggles the tapped cell, then consults
            // the listener. The toggle removes an item already selected, adds it in multi-select
            // mode, or in single mode clears every overlay and makes it the only selection.
            // Overlays are changed directly; no adapter redraw follows.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean selected = false;

                // Makes the next setCurSelect a no-op so it cannot replace the selection this tap
                // makes.
                skipNextSelect = true;

                List<InputRes> mediaItemsList = getSelectList();
                if (adapter != null) {
                    InputRes item = adapter.getInputRes(position);
                    // selected reflects the list before the toggle below, so tapping a selected
                    // item leaves it true even though the tap then removes that item.
                    if (item != null && mediaItemsList != null && mediaItemsList.contains(item)) {
                        selected = true;
                    }

                    // Toggle the tapped cell; the position is read from its tag, the last cell is skipped.
                    if (view instanceof FrameLayout && adapter.selectList != null
                            && position != adapter.getCount() - 1) {
                        // The cell's tag is a String holding its position; tagPosition, not
                        // position, picks the item that is toggled.
                        int tagPosition = Integer.parseInt((String) view.getTag());
                        InputRes tappedRes = adapter.getInputRes(tagPosition);
                        if (tappedRes != null) {
                            if (adapter.selectList.contains(tappedRes)) {
                                adapter.selectList.remove(tappedRes);
                                View selectView = view.findViewById(R.id.selectView);
                                if (selectView != null) {
                                    selectView.setVisibility(View.GONE);
                                }
                                // Resetting to -1 means a later setCurSelect with the old index is
                                // not skipped as unchanged.
                                adapter.curSelectIndex = -1;
                                adapter.lastSelectView = null;
                            } else if (adapter.multiSelect) {
                                adapter.selectList.add(tappedRes);
                                View selectView = view.findViewById(R.id.selectView);
                                if (selectView != null) {
                                    selectView.setVisibility(View.VISIBLE);
                                }
                                adapter.curSelectIndex = tagPosition;
                                adapter.lastSelectView = view;
                            } else {
                                // Single mode: hide the overlay on every tracked cell and on the
                                // last selected one, then show it on this cell and make its item
                                // the only entry.
                                if (adapter.itemViews != null) {
                                    for (View itemView : adapter.itemViews) {
                                        View selectView = itemView.findViewById(R.id.selectView);
                                        if (selectView.getVisibility() == View.VISIBLE) {
                                            selectView.setVisibility(View.GONE);
                                            itemView.invalidate();
                                        }
                                    }
                                }
                                if (adapter.lastSelectView != null) {
                                    View selectView = adapter.lastSelectView.findViewById(R.id.selectView);
                                    if (selectView != null) {
                                        selectView.setVisibility(View.GONE);
                                    }
                                    adapter.lastSelectView.invalidate();
                                }
                                adapter.lastSelectView = view;
                                adapter.curSelectIndex = tagPosition;
                                View selectView = adapter.lastSelectView.findViewById(R.id.selectView);
                                if (selectView != null) {
                                    selectView.setVisibility(View.VISIBLE);
                                }
                                adapter.selectList.clear();
                                adapter.selectList.add(tappedRes);
                            }
                        }
                    }
                }

                // Only when a listener is set and the tapped item was selected before the tap is
                // the last entry of the selection looked up in the manager.
                if (listener != null) {
                    if (selected == true) {
                        List<InputRes> selectItem = getSelectList();
                        if (selectItem != null && selectItem.size() > 0) {
                            InputRes mediaItem = selectItem.get(selectItem.size() - 1);
                            if (inputOperator != null && mediaItem != null) {
                                inputOperator.indexOf(mediaItem);
                            }
                        }
                    }
                }
            }
        }); 
    }

    /**
     * Returns the adapter's own list, not a copy, so the caller sees later changes; null only
     * while no adapter exists.
     */
    public List<InputRes> getSelectList()
    {
    	if(adapter != null)
    	{
    		return adapter.selectList;
    	}
    	return null;
    }
}
