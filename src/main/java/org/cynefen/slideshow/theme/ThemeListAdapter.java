/*
 * Supplies the rows of a theme list from a ThemeCatalog, which gives the count and the items; with
 * no catalog the list is empty. getView inflates or reuses a row, keeps its child views in a
 * ViewHolder, frees the old thumbnail bitmap, then fills in the image, name and lock icon from the
 * Theme at that position. Each row that is returned is stored in views by position, so setSelected
 * can restyle a row's label later without binding it again. selectedText and selectedView hold the
 * highlighted label and image frame, and both setSelected and getView update them.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.app.config.ads.keys.AppKeys;
import org.cynefen.slideshow.view.MyImageView;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class ThemeListAdapter
    extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  /**
   * A holder is appended each time a row is inflated, and this class never removes one.
   */
  private List<ViewHolder> holders = new ArrayList();
  /**
   * Starts at 0, so the first row is highlighted when it is first bound.
   */
  private int selectedPosition = 0;
  /**
   * Maps a position to the last view returned for it; recycled rows mean one View can be stored
   * under several positions.
   */
  HashMap<Integer, View> views = new HashMap();
  ThemeCatalog themeManager = null;
  String tag = "ThemeListViewAdapter";
  String label = AppKeys.appId;
  TextView selectedText;
  View selectedView;
  
  public ThemeListAdapter(Context paramContext, ThemeCatalog paramThemeManager)
  {
    context = paramContext;
    themeManager = paramThemeManager;
    inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
  }
  
  /**
   * If the position has no bound row yet, only selectedPosition changes, and getView applies the
   * highlight when that row is bound. Otherwise the old label gets the unselected colours back,
   * the tracked references move to the new row, and the new label gets the selected colours.
   */
  public final void setSelected(int paramInt)
  {
    selectedPosition = paramInt;
    View localView = (View)views.get(paramInt);
    if (localView != null)
    {
      ViewHolder localViewHolder = (ViewHolder)localView.getTag();
      TextView localTextView = localViewHolder.nameView;
      View localRelativeLayout = localViewHolder.imageLayout;
      // When the same label is picked again, the reset is skipped and the label is simply styled
      // again below.
      if (localTextView != selectedText)
      {
        if (selectedText != null)
        {
          selectedText.setTextColor(context.getResources().getColor(R.color.theme_main_color));
          selectedText.setBackgroundColor(context.getResources().getColor(R.color.white));
          selectedText.invalidate();
        }
        selectedText = localTextView;
      }
      if (localRelativeLayout != selectedView)
      {
        // The old image frame's background is cleared to transparent; the new frame's background
        // is not changed here.
        if (selectedView != null)
        {
          selectedView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
          selectedView.invalidate();
        }
        selectedView = localRelativeLayout;
      }
      if (selectedText != null)
      {
        selectedText.setTextColor(context.getResources().getColor(R.color.white));
        selectedText.setBackgroundColor(context.getResources().getColor(R.color.theme_assistant_color));
        selectedText.invalidate();
      }
    }
  }
  
  public final int getCount()
  {
    if ((themeManager != null) && (themeManager.themes != null)) {
      return themeManager.themes.size();
    }
    return 0;
  }
  
  public final Object getItem(int paramInt)
  {
    if (themeManager != null) {
      return themeManager.getTheme(paramInt);
    }
    return null;
  }
  
  /**
   * Every item reports id 0.
   */
  public final long getItemId(int paramInt)
  {
    return 0L;
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    if (paramView == null)
    {
      paramView = inflater.inflate(R.layout.theme_list_adapter_item, paramViewGroup, false);
      MyImageView localObject1 = (MyImageView)paramView.findViewById(R.id.img_main);
      MyImageView localObject2 = (MyImageView)paramView.findViewById(R.id.img_lock);
      ((MyImageView)localObject1).setName("ThemeListVidewAdapter");
      TextView localObject3 = (TextView)paramView.findViewById(R.id.txt_name);
      FrameLayout localObject4 = (FrameLayout)paramView.findViewById(R.id.ly_img_main);
      FrameLayout localObject5 = (FrameLayout)paramView.findViewById(R.id.adchoicesLayout);
      TextView localObject6 = (TextView)paramView.findViewById(R.id.btn_view);
      View localObject7 = paramView.findViewById(R.id.img_ad);
      View localView = paramView.findViewById(R.id.btn_view_bg);
      localViewHolder = new ViewHolder();
      localViewHolder.image = localObject1;
      localViewHolder.imageLayout = localObject4;
      localViewHolder.nameView = localObject3;
      localViewHolder.button = localObject6;
      localViewHolder.adLayout = localObject5;
      localViewHolder.lockView = localObject2;
      localViewHolder.adView = localObject7;
      localViewHolder.buttonBackground = localView;
      paramView.setTag(localViewHolder);
      holders.add(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    // A reused view whose tag is null gives a null row.
    if (localViewHolder == null) {
      return null;
    }
    if (themeManager != null)
    {
      // Release the previous thumbnail of a recycled row before showing the new one
      MyImageView localMyImageView = localViewHolder.image;
      if (localMyImageView != null)
      {
        // The old drawable is taken before the image is cleared, so its bitmap can still be
        // reached and freed; the cast assumes the drawable is a BitmapDrawable.
        Drawable localObject1 = localMyImageView.getDrawable();
        localMyImageView.setImageBitmap(null);
        if (localObject1 != null)
        {
          localObject1 = (BitmapDrawable)localObject1;
          ((BitmapDrawable)localObject1).setCallback(null);
          Bitmap localObject2 = ((BitmapDrawable)localObject1).getBitmap();
          // The bitmap is recycled only if it exists and is not already recycled.
          if ((localObject2 != null) && (!((Bitmap)localObject2).isRecycled()))
          {
             ((Bitmap)localObject2).recycle();
          }
        }
      }
      // 0 is View.VISIBLE and 8 is View.GONE; every theme row hides the button, the ad frame and
      // the ad image.
      paramView.setVisibility(0);
      localViewHolder.button.setVisibility(8);
      localViewHolder.adLayout.setVisibility(8);
      localViewHolder.adView.setVisibility(8);
      Theme localObject2 = (Theme)getItem(paramInt);
      // The bitmap is shown only if it is non-null and not recycled; otherwise the image stays
      // empty after the clearing above.
      Bitmap localObject3 = ((Theme)localObject2).loadBitmap(context);
      if ((localObject3 != null) && (!((Bitmap)localObject3).isRecycled())) {
        localViewHolder.image.setImageBitmap((Bitmap)localObject3);
      }
      String localName = null;
      // A nameResId of 0 leaves the label text as the reused row already had it.
      if (localObject2.nameResId != 0) {
        localName = context.getString(localObject2.nameResId);
      }
      if (localName != null) {
        localViewHolder.nameView.setText((CharSequence)localName);
      }
      // The lock icon shows while the theme's pendingLoad is set.
      if (localObject2.pendingLoad) {
        localViewHolder.lockView.setVisibility(0);
      } else {
        localViewHolder.lockView.setVisibility(8);
      }
      // The bound row becomes the tracked selection so setSelected can reset it later. Every other
      // row gets the unselected colours, which removes a highlight left on a recycled row.
      if (paramInt == selectedPosition)
      {
        localViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        localViewHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.theme_assistant_color));
        selectedText = localViewHolder.nameView;
        selectedView = localViewHolder.imageLayout;
      }
      else
      {
        localViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.theme_main_color));
        localViewHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.white));
      }
    }
    // Stored for every position bound with a holder, so setSelected and setCurNoLock can reach the
    // row later.
    views.put(paramInt, paramView);
    return paramView;
  }
  
  /**
   * Holds a row's child views, looked up once when the row is inflated and attached as the row's
   * tag.
   */
  static final class ViewHolder
  {
    public View buttonBackground;
    public MyImageView image;
    public View imageLayout;
    public TextView nameView;
    public MyImageView lockView;
    public ViewGroup adLayout;
    public View adView;
    public TextView button;

    private ViewHolder() {}
  }
}
