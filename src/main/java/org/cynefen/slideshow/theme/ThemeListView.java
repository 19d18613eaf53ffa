/*
 * Wraps a horizontal list of themes in a frame layout. Both constructors inflate the layout and
 * create the adapter while the catalog is still null, so setThemeManager must pass in a catalog
 * before the list has any rows. A click highlights the clicked row only when the catalog has a
 * theme at that position and a listener has been set. setCurSelect and setCurNoLock act through
 * the adapter on rows it has already bound.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import org.galmerix.lib.resource.widget.BMWBHorizontalListView;
import org.videoplus.musicvideo.slideshowtemp.R;

public class ThemeListView
    extends FrameLayout
{
  private BMWBHorizontalListView listView;
  protected ThemeListAdapter themeAdapter;
  private Context context;
  private ThemeListViewListener listener;
  private ThemeCatalog themeManager;
  
  public ThemeListView(Context paramContext)
  {
    super(paramContext);
    context = paramContext;
    setupViews();
  }
  
  public ThemeListView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    context = paramContext;
    setupViews();
  }
  
  /**
   * Also gives the catalog to the adapter that already exists; the adapter reads it on each count
   * and bind.
   */
  public void setThemeManager(ThemeCatalog manager)
  {
    themeManager = manager;
    if (themeAdapter != null) {
      themeAdapter.themeManager = themeManager;
    }
  }
  
  public void setThemeListViewListener(ThemeListViewListener paramThemeListViewListener)
  {
    listener = paramThemeListViewListener;
  }
  
  private void setupViews()
  {
    ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.theme_list_view, this, true);
    setupListView();
  }
  
  private void setupListView()
  {
    listView = ((BMWBHorizontalListView)findViewById(R.id.hrzFilter));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        // The listener only gates the highlight; none of its methods is called.
        if ((themeManager.getTheme(paramAnonymousInt) != null) && (listener != null)) {
        	themeAdapter.setSelected(paramAnonymousInt);
        }
      }
    });
    
    themeAdapter = new ThemeListAdapter(getContext(), themeManager);
    listView.setAdapter(themeAdapter);
  }
  
  public void setCurSelect(int index)
  {
	  if( null != themeAdapter){
		  themeAdapter.setSelected(index);
	  }
  }

  /**
   * Hides the lock icon only on a row already bound for that position. The adapter shows the icon
   * again on the next bind if that theme's pendingLoad is still set.
   */
  public void setCurNoLock(int index)
  {
	  if( null != themeAdapter){
		  View view = themeAdapter.views.get(index);
			if (view != null) {
				ThemeListAdapter.ViewHolder localHolder = (ThemeListAdapter.ViewHolder) view
						.getTag();
				localHolder.lockView.setVisibility(View.GONE);
			}
	  }
  }
  
  /**
   * Has no methods; an instance only needs to be set for clicks to change the selection.
   */
  public static abstract interface ThemeListViewListener
  {
	  
  }
}
