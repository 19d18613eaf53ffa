/*
 * Feeds a grid of slide thumbnails from a SlideshowResManager, with one extra trailing cell that
 * shows an add icon. getView binds each cell's thumbnail, type badge, delete button, duration
 * label and selection marker. Thumbnails come from the manager's loader, and a missing bitmap is
 * reported through ImageListListener.onBitmapMissing. All delete buttons share one
 * DeleteClickListener, which reads the cell position from the button tag, drops that resource from
 * selectList and then calls onListChanged. resourceSource, selectList and listener are
 * package-visible fields assigned from outside this class; while resourceSource is null, only the
 * add cell is shown.
 */
package com.cynefen.videoeditor.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.videoeditor.preview.SlideshowResManager;
import com.cynefen.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.cynefen.slideshow.view.MyImageView;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class ImageListAdapter extends BaseAdapter {
	/**
	 * While this is null, getCount is 1 and position 0 is bound as the add cell.
	 */
	SlideshowResManager resourceSource = null;
	/**
	 * Resources currently marked as selected; getView shows the selectView overlay for members,
	 * and DeleteClickListener removes entries from it.
	 */
	List<InputRes> selectList = new ArrayList<InputRes>();
	/**
	 * Each newly inflated cell is appended here, and recycled cells are not added again, so this
	 * holds one entry per inflated view.
	 */
	List<View> itemViews = new ArrayList<View>();
	ImageListListener listener;
	private Context context;
	private DeleteClickListener deleteListener = new DeleteClickListener();
	private Bitmap addIcon = null;
    /**
     * Only assigned while null, either for position 0 when it is selected or for the first bound
     * cell when selectList has exactly one entry.
     */
    View lastSelectView = null;
    int curSelectIndex = 0;
	boolean multiSelect = false;
	boolean deleteVisible = true;

	public ImageListAdapter(Context paramContext) {
		this.context = paramContext;
	}
	
	/**
	 * One more than the resource count because the last position is the add cell, e.g. 5 resources
	 * give 6 cells with the add cell at position 5.
	 */
	public final int getCount() {
		if (this.resourceSource != null) {
			return this.resourceSource.getCount() + 1;
		} else {
			return 1;
		}
	}

	public final Object getItem(int position) {
		return this.getInputRes(position);
	}

	/**
	 * Returns null for the add cell, for any position at or past the resource count, and whenever
	 * resourceSource is unset.
	 */
	public final InputRes getInputRes(int position) {
		if (this.resourceSource != null && position < this.resourceSource.getCount()) {
			return this.resourceSource.getRes(position);
		} else {
			return null;
		}
	}

	/**
	 * Every item reports id 0.
	 */
	public final long getItemId(int paramInt) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_video_edit_image_list_item, parent, false);
			// Cell height is a quarter of the screen width less 40 px, e.g. a 1080 px wide screen
			// gives (1080 - 40) / 4 = 260.
			int itemHeight = (ScreenUtil.getScreenWidth(context) - 40) / 4;
			convertView.getLayoutParams().height = itemHeight;
			itemViews.add(convertView);
		}
		convertView.setTag(String.valueOf(position));
		InputRes inputRes = getInputRes(position);
		// Until something is selected, position 0 becomes the selected view if it is in the chosen
		// selectList, and the index is reset to 0.
		if (lastSelectView == null && position == 0 && inputRes != null) {
			if (selectList.contains(inputRes)) {
				lastSelectView = convertView;
			}
			curSelectIndex = 0;
		}
		MyImageView imgView = (MyImageView) convertView.findViewById(R.id.imgView);
		imgView.setName("ImageListAdapter");
		ImageView delBtn = (ImageView) convertView.findViewById(R.id.delete_icon);
		ImageView resType = (ImageView) convertView.findViewById(R.id.resType);
		if (imgView != null && delBtn != null) {
			// Resource cells reset the badge visibility and the image size to MATCH_PARENT because
			// a recycled cell may still carry the add cell's hidden badge and smaller image.
			if (!(position == getCount() - 1)) {
				if (resType != null) {
					resType.setVisibility(View.VISIBLE);
					resType.setSelected(false);
				}
				if (inputRes != null && resourceSource != null && resourceSource.loader != null) {
					// The type badge shows its selected state only for resources whose type2 is 0.
					if (resType != null && inputRes.type2 == 0) {
						resType.setSelected(true);
					}
					imgView.setTag("ImageListView" + inputRes.resKey);
					// Resources with type2 2 have no image and are drawn as a flat
					// backgroundColor.
					if (inputRes.type2 == 2) {
						imgView.setImageBitmap(null);
						imgView.setBackgroundColor(inputRes.backgroundColor);
					} else {
						Bitmap bitmap = resourceSource.loader.getBitmap(inputRes.getIconPath());
						if (bitmap != null && !bitmap.isRecycled()) {
							imgView.setImageBitmap(bitmap);
						} else {
							// When the loader has no usable bitmap, the cell keeps whatever image
							// it already had and the listener is asked to handle the missing
							// thumbnail.
							if (listener != null) {
								listener.onBitmapMissing(inputRes);
							}
						}
					}
				} else {
					// Used when the resource or its loader is unavailable: a black, empty cell
					// with a tag unique to this view and position.
					imgView.setTag("ImageListView" + imgView.hashCode() + position);
					imgView.setImageBitmap(null);
					imgView.setBackgroundColor(Color.BLACK);
				}
				imgView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				imgView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				if (deleteVisible) {
					delBtn.setVisibility(View.VISIBLE);
					// The tag carries the position string that DeleteClickListener parses back
					// into an index.
					delBtn.setTag(String.valueOf(position));
					delBtn.setOnClickListener(deleteListener);
				} else {
					delBtn.setVisibility(View.INVISIBLE);
				}
			} else {
				// The last item is the "add" button.
				imgView.setBackgroundColor(Color.TRANSPARENT);
				if (resType != null) {
					resType.setVisibility(View.INVISIBLE);
				}
				imgView.setTag("ImageListView" + imgView.hashCode() + position);
				// add.png is decoded from assets once and reused; it is decoded again only if it
				// was never loaded or has been recycled, and a failed decode leaves the cell
				// without an image.
				if (addIcon == null || addIcon.isRecycled()) {
					try {
						addIcon = BitmapFactory.decodeStream(context.getAssets().open("add.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (addIcon != null && !addIcon.isRecycled()) {
					imgView.setImageBitmap(addIcon);
				} else {
					imgView.setImageBitmap(null);
				}
				// A recycled cell may still have deleteListener attached, so the tag is replaced
				// with a number that DeleteClickListener's range check rejects for any list of up
				// to 65535 resources.
				delBtn.setTag("65535");
				delBtn.setVisibility(View.INVISIBLE);
				// The add icon is smaller than the cell: the cell size less 20 dp converted by
				// ScreenUtil.dip2px. If that conversion gives 40 px, a 260 px cell gets a 220 px
				// icon.
				int imgWidth = (ScreenUtil.getScreenWidth(context) - 40) / 4;
				imgWidth = imgWidth - ScreenUtil.dip2px(context, 20.0f);
				imgView.getLayoutParams().width = imgWidth;
				imgView.getLayoutParams().height = imgWidth;
			}
		} else {
			Log.e("ImageListAdapter", "imgView==null || delBtn==null");
		}
		TextView textView = (TextView) convertView.findViewById(R.id.show_duration);
		if (textView != null) {
			if (inputRes == null || position == getCount() - 1) {
				textView.setVisibility(View.INVISIBLE);
			} else {
				textView.setVisibility(View.VISIBLE);
				// The shown time is totalDuration minus getTransitionType(), divided by 10 and
				// printed as minutes:seconds.hundredths, e.g. 3500 - 500 = 3000, then 300, which
				// prints as 00:03.00.
				int duration = inputRes.totalDuration - inputRes.getTransitionType();
                duration /= 10;
				textView.setText(String.format("%02d:%02d.%02d", duration / 100 / 60, duration / 100 % 60, duration % 100));
			}
		} else {
			Log.e("ImageListAdapter", "textView==null");
		}
		View selectView = convertView.findViewById(R.id.selectView);
		if (selectView != null) {
			if (inputRes == null || selectList == null) {
				selectView.setVisibility(View.GONE);
			} else {
                if (selectList.contains(inputRes)) {
                    selectView.setVisibility(View.VISIBLE);
                    // With a single selection, whichever selected cell is bound first becomes
                    // lastSelectView.
                    if (lastSelectView == null) {
                        if (selectList != null && selectList.size() == 1) {
                            lastSelectView = convertView;
                        }
                    }
                } else {
                    selectView.setVisibility(View.GONE);
                }
            }
		} else {
			Log.e("ImageListAdapter", "selectView==null");
		}
		return convertView;
	}
	
    /**
     * Shared by all delete buttons; the index comes from the clicked view's tag. onListChanged
     * fires even when the index is out of range or the resource was not selected, and the resource
     * stays in resourceSource, losing only its selectList membership.
     */
    final class DeleteClickListener implements View.OnClickListener {
		public final void onClick(View paramView) {
			if (paramView != null && resourceSource != null) {
				int parseInt = Integer.parseInt((String) paramView.getTag());
				if (parseInt >= 0 && parseInt < resourceSource.getCount() && selectList != null) {
					InputRes res = resourceSource.getRes(parseInt);
					if (selectList.contains(res)) {
						selectList.remove(res);
					}
				}
				if (listener != null) {
					listener.onListChanged();
				}
			}
		}
	}
    
	/**
	 * Callbacks to the owner: onListChanged after a delete click, and onBitmapMissing when the
	 * loader returns no usable thumbnail.
	 */
	public static interface ImageListListener {
		void onListChanged();
		
		void onBitmapMissing(InputRes inputRes);
	}
}
