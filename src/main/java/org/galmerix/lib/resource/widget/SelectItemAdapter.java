/*
 * Turns an array of Resource items into selectable icon tiles for a list. getView either reuses a
 * recycled tile, resetting its highlight, bitmap and download and like markers, or inflates a new
 * one and sizes it from the dp fields. It then binds the item's color or bitmap, rounding premium
 * bitmaps with toRoundBitmap. The tile bound to each position is kept in itemViews, which
 * onDownloadFinished and downloadHandler look up to update the download markers. Most size fields
 * are read only when a tile is inflated, so changing them later affects only newly inflated tiles.
 */
package org.galmerix.lib.resource.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.lib.R;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.BitmapCallback;
import org.galmerix.lib.resource.IndexedResource;
import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.view.image.BMBorderImageView;

/**
 *  资源选择列表的适配器
 */
public final class SelectItemAdapter extends ArrayAdapter<Resource> {
	
	/**
	 * Position drawn with the highlight; -1 matches no position, so no tile is highlighted.
	 */
	public int selectedPosition = -1;
	/**
	 * Set from whichever tile was last bound at selectedPosition; these two are not cleared when
	 * that tile is later rebound to another position.
	 */
	BMBorderImageView selectedImage;
	ViewHolder selectedHolder;
	/**
	 * Bitmap of the last bound item whose getSelected() was true; the recycling checks in getView
	 * skip a holder bitmap that is this same object.
	 */
	private Bitmap cachedBitmap;
	private int borderColor = Color.rgb(0,235,232);
	
	// 缓存所有Item
	public HashMap<Integer, View> itemViews = new HashMap<Integer, View>();
	
	// Item 宽和高
	public int itemWidthDp = 52;
	/**
	 * Together with itemWidthDp, sizes the icon and its frame on inflation; the row is also made
	 * at least itemWidthDp + 8 dp wide, 60 dp with the defaults.
	 */
	public int itemHeightDp = 52;
	
	// Item Icon 高（含下面的文字，用于布局）
	private int itemIconHeight = 60;
	
	// 文字区域距离底部高度
	private int textBottomMargin = 0;
	
	/**
	 * Gets a holder for every inflated tile; entries are only added, so it grows with each new
	 * tile.
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();
	
	// 标题颜色
	private int textColor = Color.BLACK;
	// 标题背景色
	private int textBackgroundColor = 0;
	// 标题选中颜色
	private int selectedTextColor = Color.WHITE;
	// 标题选中背景色
	private int selectedTextBackgroundColor = Color.GRAY;
	// 标题宽度
	private int textWidthDp = 52;
	// 标题高度(可小于0，不是必须设置)
	private int textHeightDp = -1;
	// 标题字号
	private int textSize = 11;
	
	// 是否自动设置宽度(允许浮点误差)
	private boolean autoWidth = false; 
	// 固定宽度 dp（大于0时生效）
	private int fixedWidthDp = 0;
	
	// 如果设置过，则图片缩放类型强制为此缩放类型（用于选项图标）
	private ImageView.ScaleType iconScaleType = ImageView.ScaleType.FIT_CENTER;
	// 布局缩放方式
	private ImageView.ScaleType layoutScaleType = ImageView.ScaleType.FIT_CENTER;
	// 是否使用iconScaleType
	private boolean useIconScaleType = false;
	// 是否启用圆角
	private boolean filletEnabled = false;
	// 使用文字被选择
	private boolean useTextSelection = false;
	// 选中图标宽度 dp
	private int selectIconWidth = -1;
	// 开启阴影
	private boolean shadowEnabled = false;
	// 阴影大小
	private int shadowSize = 0;
	// 开启光环
	private boolean glowEnabled = false;
	// 光环半径
	private float glowRadius = 500.0f;
	
	// 边框宽度
	float borderWidth = 5.0f;
	
	// 是否使用layoutScaleType
	private boolean useLayoutScaleType = false;
	// 图标底部边距
	private int layoutBottomMargin = 6; // dp
	private Context context;
	// 选项数量
	int itemCount = 0;
	
	// 是否启用 overlayBitmap
	private boolean overlayEnabled = false;
	// Overlay bitmap
	private Bitmap overlayBitmap = null;
	
	private LayoutInflater inflater;
	private String packageName;
	
	/**
	 * Stores the item count and package name and takes the inflater from the adapter's context;
	 * the layout passed to super is the same one getView inflates.
	 */
	public SelectItemAdapter(Context context, Resource[] items) {
		super(context, R.layout.bm_res_view_widget_selectitem, items);
	
		this.itemCount = items.length;
		this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.packageName = context.getApplicationInfo().packageName;
	}

	/**
	 * Binds one tile in three stages: highlight and marker state (separate code for recycled and
	 * new views), then the image, then download dimming and the itemViews entry. handled is true
	 * for any item that is not an OnlineResource, or for an online one whose isAvailable returns
	 * true. Any exception is printed and whatever view was assigned so far is returned, which may
	 * be null or half bound.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		final Resource item;
		boolean handled = false;
		boolean enabled = false;
		
		View view = convertView;
		ViewHolder holder = null;
		
		try {

			item = getItem(position);
			item.setContext(context);
			
			// 是否已下载
			if (item instanceof OnlineResource) {
				OnlineResource onlineResource = (OnlineResource)item;
				handled = onlineResource.isAvailable(getContext());
			}else {
				handled = true;
			}
			
			// 是否需要显示赞的图标
			if (item instanceof OnlineResource) {
				enabled = ((OnlineResource)item).enabled;
			}
			
			// A recycled view carries the ViewHolder set in its tag at inflation; each visual left
			// over from its previous position is reset because the view may now show a different
			// item.
			if (view != null) {
				holder = (ViewHolder)view.getTag();
				
				holder.image.setTag(item);
				
				// 设置阴影
				holder.image.setShadow(shadowEnabled, shadowSize);
				// 选中状态
				if (selectedPosition != position) {
					
					// useTextSelection moves the highlight from the image border to the caption's
					// text and background colors.
					if (useTextSelection) {
						if (holder.textView != null) {
							holder.textView.setTextColor(textColor);
							holder.textView.setBackgroundColor(textBackgroundColor);
						}
					}else {
						holder.image.setShowBorder(false);
					}
					
				}else {
					
					// Records this tile as the selected one; in border mode, color, width, overlay
					// and glow are applied together.
					selectedImage = holder.image;
					selectedHolder = holder;
					if (useTextSelection) {
						if (holder.textView != null) {
							holder.textView.setTextColor(selectedTextColor);
							holder.textView.setBackgroundColor(selectedTextBackgroundColor);
						}
					}else {
						holder.image.setBorderColor(borderColor);
						holder.image.setShowBorder(true);
						holder.image.setBorderWidth(borderWidth);
						holder.image.setOverlay(overlayEnabled, overlayBitmap);
						// 设置光环
						if (glowEnabled) {
							holder.image.setGlow(glowEnabled, glowRadius);
						}
					}
					
				}
				
				// The image is detached before its old bitmap is recycled, so the ImageView does
				// not keep drawing a recycled bitmap; cachedBitmap is excluded from recycling.
				holder.image.setImageBitmap(null);
				if (holder.bitmap != cachedBitmap && holder.bitmap != null && !holder.bitmap.isRecycled()) {
					holder.bitmap.recycle();
				}
				
				holder.bitmap = null;
				
				if (holder.textView != null) {
					// The caption shows only when item.hidden is true, matching the inflate
					// branch.
					holder.textView.setVisibility(item.hidden ? View.VISIBLE : View.INVISIBLE);
				}
				
				ImageView imageDownload = holder.downloadIcon;
				ProgressBar progressBar = holder.progressBar;
				
				// In the unavailable branch the progress bar keeps whatever visibility it had.
				if (imageDownload != null) {
					if (handled) {
						imageDownload.setVisibility(View.INVISIBLE);
						holder.backgroundImage.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
					}else {
						imageDownload.setVisibility(View.VISIBLE);
						holder.backgroundImage.setVisibility(View.VISIBLE);
					}
				}
				
				if (enabled) {
					holder.likeIcon.setVisibility(View.VISIBLE);
				}else {
					holder.likeIcon.setVisibility(View.INVISIBLE);
				}
			
			} else {
				// Inflated with parent for its layout params but not attached, since the list adds
				// the returned view itself.
				view = inflater.inflate(R.layout.bm_res_view_widget_selectitem, parent, false);
				
				// 设置阴影
				BMBorderImageView image = (BMBorderImageView)view.findViewById(R.id.item_icon);
				image.setShadow(shadowEnabled, shadowSize);
				
				// 设置圆角
				if (filletEnabled) {
					image.setFilletState(filletEnabled);
				}
				
				if (useIconScaleType) {
					image.setScaleType(iconScaleType);
				}
				
				// 设置布局
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				// Row height comes from itemIconHeight, which covers icon plus caption; the width
				// is raised to itemWidthDp + 8 dp if smaller, and a positive fixedWidthDp
				// overrides both.
				if (layoutParams != null) {
					layoutParams.height = ScreenUtil.dip2px(getContext(), itemIconHeight);
					
					if (ScreenUtil.dip2px(getContext(), itemWidthDp + 8) > layoutParams.width) {
						layoutParams.width = ScreenUtil.dip2px(getContext(), itemWidthDp + 8);
					}
					
					if (fixedWidthDp > 0) {
						layoutParams.width = ScreenUtil.dip2px(getContext(), fixedWidthDp);
					}
					
					// 如果考虑浮点误差的话，则进行调整
					if (autoWidth) {
						
						// Steps the pixel width up by one until screen width divided by it has a
						// fractional part strictly between 0.4 and 0.6. Example: screen 1080 px
						// and width 120 give 9.0; 121 to 125 give fractions .93 down to .64; 126
						// gives 8.571, so the width becomes 126.
						float screenWidth = ScreenUtil.getScreenWidth(context);
						int dp = layoutParams.width;
						
						while (true) {
							float result = screenWidth / dp;
							double abs = result - (int)result;
							if (abs <= 0.4 || abs >= 0.6) {
								dp++;
							}else {
								break;
							}
						}
						
						layoutParams.width = dp;
					}
				}
				
				// The icon and its enclosing item_layout frame both get itemWidthDp ×
				// itemHeightDp.
				FrameLayout.LayoutParams imgLayoutParams = (FrameLayout.LayoutParams)image.getLayoutParams();
				if (imgLayoutParams != null) {
					imgLayoutParams.width = ScreenUtil.dip2px(getContext(), itemWidthDp);
					imgLayoutParams.height = ScreenUtil.dip2px(getContext(), itemHeightDp);
				}
				
				// 是否使用layoutScaleType
				if (useLayoutScaleType) {
					image.setScaleType(layoutScaleType);
				}
				
				FrameLayout frameLayout = (android.widget.FrameLayout)view.findViewById(R.id.item_layout);
				FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
				
				if (layoutParams1 != null) {
					layoutParams1.width = ScreenUtil.dip2px(getContext(), itemWidthDp);
					layoutParams1.height = ScreenUtil.dip2px(getContext(), itemHeightDp);
				}
				
				// item.hidden 时将 margin bottom 设置为 layoutBottomMargin
				if (item.hidden) {
					// Only tiles whose caption is shown get this bottom margin, on both the icon
					// and its frame.
					imgLayoutParams.bottomMargin = ScreenUtil.dip2px(getContext(), layoutBottomMargin);
					layoutParams1.bottomMargin = ScreenUtil.dip2px(getContext(), layoutBottomMargin);
				}
				
				ProgressBar progressBar = (android.widget.ProgressBar)view.findViewById(R.id.progressBar);
				ImageView below = (ImageView)view.findViewById(R.id.imageDownload);
				ImageView backgroundImg = (ImageView)view.findViewById(R.id.imageBackGround);
				ImageView selectIcon = (ImageView)view.findViewById(R.id.imgItemSelect);
				ImageView likeIcon = (ImageView)view.findViewById(R.id.imageLike);
				TextView textView = (TextView)view.findViewById(R.id.textView1);
				
				if (textView != null) {
					
					textView.setTextColor(textColor);
					// A zero textBackgroundColor keeps the layout's own background on new views,
					// whereas the recycled path sets the color unconditionally.
					if (textBackgroundColor != 0) {
						textView.setBackgroundColor(textBackgroundColor);
					}
					textView.setWidth(ScreenUtil.dip2px(getContext(), textWidthDp));
					textView.setTextSize(textSize);
					// A textHeightDp of zero or less keeps the layout's height.
					if (textHeightDp > 0) {
						textView.setHeight(ScreenUtil.dip2px(getContext(), textHeightDp));
					}
					
					if (item.hidden) {
						textView.setVisibility(View.VISIBLE);
					}else {
						textView.setVisibility(View.INVISIBLE);
					}
					
					if (textBottomMargin != 0) {
						FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams)textView.getLayoutParams();
						layoutParams2.bottomMargin = ScreenUtil.dip2px(getContext(), textBottomMargin);
						textView.setLayoutParams(layoutParams2);
					}
				}
				
				// A selectIconWidth of zero or less keeps the select icon's layout width.
				if (selectIconWidth > 0) {
					FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams)selectIcon.getLayoutParams();
					layoutParams3.width = ScreenUtil.dip2px(getContext(), selectIconWidth);
					selectIcon.setLayoutParams(layoutParams3);
				}
				
				image.setTag(item);
				
				holder = new ViewHolder();
				holder.image = image;
				holder.progressBar = progressBar;
				holder.downloadIcon = below;
				holder.backgroundImage = backgroundImg;
				holder.selectIcon = selectIcon;
				holder.likeIcon = likeIcon;
				holder.textView = textView;
				
				// selectedHolder has just been set to holder, so the text branch styles this
				// tile's own caption.
				if (selectedPosition == position) {
					
					selectedImage = holder.image;
					selectedHolder = holder;
					if (!useTextSelection) {
						
						holder.image.setBorderColor(borderColor);
						holder.image.setShowBorder(true);
						holder.image.setBorderWidth(borderWidth);
						holder.image.setOverlay(overlayEnabled, overlayBitmap);
						// 设置光环
						if (glowEnabled) {
							holder.image.setGlow(glowEnabled, glowRadius);
						}
						holder.image.invalidate(); // 重新刷新绘制
						
					}else {
						if (selectedHolder.textView != null) {
							selectedHolder.textView.setTextColor(selectedTextColor);
							selectedHolder.textView.setBackgroundColor(selectedTextBackgroundColor);
						}
					}
					
				}

				// When handled, the download icon and background are hidden and faded to alpha 0;
				// otherwise they are shown at 0.5 and 0.2. The same alphas are applied again after
				// binding.
				if (handled) {
					below.setVisibility(View.INVISIBLE);
					holder.backgroundImage.setVisibility(View.INVISIBLE);
					fadeView(below, 0.0f);
					fadeView(backgroundImg, 0.0f);
				}else {
					below.setVisibility(View.VISIBLE);
					holder.backgroundImage.setVisibility(View.VISIBLE);
					fadeView(below, 0.5f);
					fadeView(backgroundImg, 0.2f);
				}
				
				if (enabled) {
					holder.likeIcon.setVisibility(View.VISIBLE);
				}else {
					holder.likeIcon.setVisibility(View.INVISIBLE);
				}
				
				// The tag is what the recycled path, onDownloadFinished and downloadHandler read
				// back.
				view.setTag(holder);
				holders.add(holder);
			} 
			
			// An IndexedResource shows no bitmap: its index is used as the image's background
			// color.
			if(item instanceof IndexedResource) {
				
				IndexedResource resource = (IndexedResource)item;
				holder.image.setBackgroundColor(resource.index);
				holder.bitmap = null;
				
				if (holder.textView != null) {
					
					if (item.hidden) {
						// A non-zero order is used as the caption text color; zero keeps the
						// current color.
						if (item.order != 0) {
							holder.textView.setTextColor(item.order);
						}
						holder.textView.setText(item.subtitle);
					}else {
						holder.textView.setText("");
					}
				}
				
			}else {
				
				Bitmap bitmap = holder.bitmap;
				Bitmap img = item.getBitmap();
				
				if (bitmap != cachedBitmap && bitmap != null && !bitmap.isRecycled()) {
					holder.image.setImageBitmap(null);
					bitmap.recycle();
				}
				
				if (holder.textView != null) {
					
					if (item.hidden) {
						if (item.order != 0) {
							holder.textView.setTextColor(item.order);
						}
						holder.textView.setText(item.subtitle);
					}else {
						holder.textView.setText("");
					}
				}
				
				// The selected item's bitmap is stored in cachedBitmap, and the callback sets the
				// delivered bitmap on this holder when ready; for premium items a round copy
				// replaces it and the square one is recycled.
				if (item.getSelected()) {
					
					cachedBitmap = img;
					
					final ViewHolder targetHolder = holder;
					item.setBitmapCallback(new BitmapCallback() {
						
						@Override
						public void onBitmapReady(Bitmap bitmap) {
							
							if (bitmap != null) {
								
								if (item.premium) {
									Bitmap newBitmap =  toRoundBitmap(bitmap);
									
									if (newBitmap != null && !newBitmap.isRecycled()) {
										if (bitmap != null && !bitmap.isRecycled()) {
											bitmap.recycle();
										}
										bitmap = newBitmap;
									}
								}
								
								targetHolder.image.setImageBitmap(bitmap);
								targetHolder.bitmap = bitmap;
							}
						}
					});
				} else {
					
					// For premium items a successful round copy replaces img and the original is
					// recycled if still live; toRoundBitmap may already have recycled it after
					// scaling.
					if (item.premium) {
						Bitmap newBitmap =  toRoundBitmap(img);
						
						if (newBitmap != null && !newBitmap.isRecycled()) {
							if (img != null && !img.isRecycled()) {
								img.recycle();
							}
							img = newBitmap;
						}
						
					}
					
					holder.image.setImageBitmap(img);
					holder.bitmap = img;
				}
			}
			
			// Reapplied on both paths because a recycled view keeps the alpha animation from its
			// previous item.
			if (handled) {
				fadeView(holder.downloadIcon, 0.0f);
				fadeView(holder.backgroundImage, 0.0f);
			}else {
				fadeView(holder.downloadIcon, 0.5f);
				fadeView(holder.backgroundImage, 0.2f);
			}

			// 缓存View
			itemViews.values().remove(view);
			itemViews.put(position, view);

		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return view;
	}
	
	/**
	 * Child views of one tile, found once at inflation and kept in the view's tag; bitmap is the
	 * bitmap this holder last set and decides what gets recycled on rebind.
	 */
	public final class ViewHolder {

		public BMBorderImageView image;
		public ProgressBar progressBar;
		public ImageView downloadIcon;
		public ImageView backgroundImage;
		public TextView textView;
		public ImageView selectIcon;
		public ImageView likeIcon;
		public Bitmap bitmap;
	}
	
    /**
     * Hides the progress bar and background of the tile stored for position; does nothing if no
     * tile is stored there.
     */
    public void onDownloadFinished(int position) {
      
    	View view = itemViews.get(position);
    	if (view == null) {
			return;
		}
    	
    	ViewHolder holder = (ViewHolder) view.getTag();
    	
    	holder.progressBar.setVisibility(View.INVISIBLE);
    	holder.backgroundImage.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the adapter. what 0 is ignored; for what 1, obj's string form is parsed as a position, and
     * that tile hides its progress, shows its download icon and background again, and a toast is
     * shown.
     */
    public Handler downloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 0) {
				
				// 下载成功时不做处理
				return;
				
			}else if (msg.what == 1) {
				
				// 返回的是 position
				int pos = Integer.parseInt(msg.obj.toString());
				View view = itemViews.get(pos);
				
				if (view != null) {
					
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.backgroundImage.setVisibility(View.VISIBLE);
					holder.downloadIcon.setVisibility(View.VISIBLE);
					
					Toast.makeText(context, "Download failed!", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
	
	
	/**
	 * Crops a bitmap to a circle with a white ring. The side is the smaller dimension capped at 90
	 * px; when scaling returns a bitmap, the input is recycled. A filled oval inset 10 px is
	 * drawn, SRC_IN keeps only source pixels inside it, then a 3 px white circle of radius half
	 * the width minus 5 is stroked. Example: 200×300 gives side 200, capped to 90: oval 10..80,
	 * ring radius 40 at (45,45). Returns null for null or recycled input, or on failure.
	 */
	private static Bitmap toRoundBitmap(Bitmap bitmap) {

		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= height) {
            height = width;
        }
        
        if (height > 90) {
        	height = 90;
		}
        
        Bitmap scaleBitmap = AssetBitmapLoader.scaleBitmap(bitmap, height, height);
        if (scaleBitmap != null) {
        	
        	if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
        	
			bitmap = scaleBitmap;
		}
        
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            
            Canvas canvas = null;
            try {
            	canvas = new Canvas(output);
			} catch (Exception e) {
				e.printStackTrace();
				
				if (output != null && !output.isRecycled()) {
					output.recycle();
				}
				
				// If a Canvas cannot wrap the new bitmap, a mutable ARGB_8888 copy of the source
				// is drawn into instead.
				output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				canvas = new Canvas(output);
			}

            final int color = 0xff424242;
            final Paint paint = new Paint();
            // Both rectangles cover the same side × side square from the origin, so the source
            // pixels are copied without scaling.
            final Rect src = new Rect(0, 0, height, height);
            final Rect dst = new Rect(0, 0, height, height);
            
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 255, 255, 255);
            paint.setColor(color);
            
            int width1 = bitmap.getWidth();
            int height1 = bitmap.getHeight();
            int clip = 10;
            
            final RectF rect1 = new RectF(10, 10, width1 - clip, height1 - clip);
            canvas.drawArc(rect1, 0, 360, true, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, dst, paint);
            
            Paint paint1 = new Paint(); 
           paint1.setAntiAlias(true);  
           paint1.setStrokeWidth(3);  
           paint1.setStyle(Paint.Style.STROKE);  
           paint1.setColor(Color.WHITE);
           float radius = bitmap.getWidth()/2.0f;
            
           canvas.drawCircle(radius, radius, radius - 5, paint1);
		return output;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return null;
    }
	
	/**
	 * Holds a constant alpha through a zero-length AlphaAnimation that persists after it ends,
	 * rather than changing the view's own alpha property; a later startAnimation on the same view
	 * replaces it.
	 */
	public static void fadeView(View view, float alpha) {
		AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
		animation.setDuration(0); // Make animation instant
		animation.setFillAfter(true); // Tell it to persist after the animation ends
		view.startAnimation(animation);
	}
	

}
