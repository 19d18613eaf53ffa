/*
 * Shows a horizontally scrolling list of frame thumbnails inside a FrameLayout and tracks which
 * one is selected. setListAdapter copies every item of a FrameBorderDataSource into a Resource
 * array, wraps it in a new ToolScrollBarAdapter and registers this view for taps. After that,
 * onItemClick moves the adapter's selection to the tapped index. A value given to setPos before
 * setListAdapter becomes the initial selection.
 */
package org.syneno.libkiracamera.Border;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.widget.BMWBHorizontalListView;
import org.syneno.libkiracamera.Border.data.FrameBorderDataSource;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.resource.adapter.ToolScrollBarAdapter;

/**
 * Horizontal strip of frame thumbnails. The list view exists only when the layout is inflated,
 * which happens in every constructor.
 */
public class FSFrameBorderGridLayer extends FrameLayout 
    implements AdapterView.OnItemClickListener
{
	
	public interface OnFrameBorderItemsClickedListener {

	}
	
	/**
	 * Package-private and null until setListAdapter runs; each call to that method replaces it
	 * with a new adapter.
	 */
	ToolScrollBarAdapter adapter;
	private OnFrameBorderItemsClickedListener listener;
	private FrameBorderDataSource frameItems;
	/**
	 * Starts at 0, so without setPos the first thumbnail is selected when the adapter is built.
	 */
	private int pos;
	private BMWBHorizontalListView listView;
	
	public FSFrameBorderGridLayer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Passing this with attachToRoot true adds the inflated children to this layout, which is
        // why findViewById on this view finds the list.
        LayoutInflater.from(context).inflate(R.layout.bar_bmenu_layer, this, true);
        listView=(BMWBHorizontalListView) findViewById(R.id.itemList);
    }
	
	public FSFrameBorderGridLayer(Context context) {
        this(context, null);

    }
	
    /**
     * Inflates the layout and looks up the list; this is the constructor used from XML.
     */
    public FSFrameBorderGridLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater t_inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        t_inflater.inflate(R.layout.bar_bmenu_layer, this, true);
        listView=(BMWBHorizontalListView) findViewById(R.id.itemList);
    }
    
	public void setOnFrameBorderItemsClickedListener(OnFrameBorderItemsClickedListener cb) {
        listener = cb;
    }
	/**
	 * Needs a non-null source; an empty source gives a zero-length array and an empty strip.
	 */
	public void setListAdapter(FrameBorderDataSource source) {
		frameItems = source;
		
		final int count =  frameItems.getCount();
        final Resource[] resources = new Resource[count];

        for (int i = 0; i < count; i++) {
            final Resource res = frameItems.getItem(i);
            resources[i] = res;
        }
        
        ScreenUtil.init(getContext());
        this.adapter=new ToolScrollBarAdapter(getContext(),resources);
        adapter.shrinkItems();
        // pos is read only here: setPos(3) followed by setListAdapter selects the fourth
        // thumbnail, but setPos(3) afterwards changes nothing until setListAdapter runs again.
        adapter.setSelectedPosition(pos);
        this.listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
    }

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3){ // 点击物体的监听
		frameItems.getItem(position);
	    // Requires a prior setListAdapter call, since frameItems and adapter are null before it.
	    adapter.setSelectedPosition(position);
    }

	public void setPos(int pos) {
		this.pos = pos;
		
	}

}
