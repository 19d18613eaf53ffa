/*
 * Binds one cell per resource in a SlideshowResManager, pairing the resource's thumbnail with an
 * icon for its transition. getView fills in the thumbnail or a flat color, a duration label, a
 * transition-time label, the selection overlay and a type badge. It then picks the transition icon
 * from transBitmaps, decoding and caching the icon on first use. Thumbnails come from the
 * manager's loader, and a missing one is reported through
 * ImageListAdapter2Listener.onBitmapMissing. Unlike ImageListAdapter, there is no add cell and no
 * delete button.
 */
package com.cynefen.videoeditor.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.videoeditor.preview.SlideshowResManager;
import com.cynefen.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynefen.slideshow.trans.TransRes;
import org.cynefen.slideshow.view.MyImageView;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class ImageListAdapter2 extends BaseAdapter {
    /**
     * Receives onBitmapMissing; while it is null, missing thumbnails are skipped without notice.
     */
    ImageListAdapter2Listener imageAdapter;
    SlideshowResManager resourceSource = null;
    List<InputRes> selectList = new ArrayList<InputRes>();
    private Context context;
    View lastSelectView = null;
    int curSelectIndex = 0;
    boolean multiSelect = false;
    /**
     * Transition icons keyed by their TransRes; an entry is replaced when its bitmap is null or
     * recycled.
     */
    private Map<TransRes, Bitmap> transBitmaps = new HashMap<TransRes, Bitmap>();
    /**
     * Key under which the none.jpg icon is cached for resources that have no transition.
     */
    private TransRes noneTrans = new TransRes();

    public ImageListAdapter2(Context paramContext) {
        context = paramContext;
    }
    
    /**
     * Exactly the resource count, or 0 while resourceSource is unset.
     */
    public final int getCount() {
        if (resourceSource != null) {
            return resourceSource.getCount();
        }
        return 0;
    }

    public final Object getItem(int position) {
        return getInputRes(position);
    }

    /**
     * No bounds check is done here; the position is passed straight to getRes.
     */
    public final InputRes getInputRes(int position) {
        if (resourceSource != null) {
            return resourceSource.getRes(position);
        }
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_video_edit_image_list_item2, parent, false);
        }
        convertView.setTag(String.valueOf(position));
        MyImageView imgView = (MyImageView) convertView.findViewById(R.id.imgView);
        imgView.setName("ImageListAdapter2_image");
        MyImageView imgView2 = (MyImageView) convertView.findViewById(R.id.imgView2);
        imgView2.setName("ImageListAdapter2_trams");

        // Before anything is selected, the first cell becomes selected if its resource is among
        // the chosen selectList.
        if (lastSelectView == null && position == 0) {
            InputRes firstRes = getInputRes(0);
            if (firstRes != null) {
                if (selectList.contains(firstRes)) {
                    lastSelectView = convertView;
                }
            }
            curSelectIndex = 0;
        }
        // For a null resource nothing below runs, and the cell is returned unchanged.
        InputRes inputRes = getInputRes(position);
        if (inputRes != null) {
            imgView.setTag("ImageListView" + inputRes.resKey);
            if (inputRes.type2 == 2) {
                imgView.setImageBitmap(null);
                imgView.setBackgroundColor(inputRes.backgroundColor);
            } else {
                // Black is set first so that a cell recycled from a type2 2 resource loses its
                // color; if no bitmap is found, the listener is told and the old image stays.
                imgView.setBackgroundColor(Color.BLACK);
                Bitmap image = resourceSource.loader.getBitmap(inputRes.getIconPath());
                if (image != null && !image.isRecycled()) {
                    imgView.setImageBitmap(image);
                } else {
                    if (imageAdapter != null) {
                        imageAdapter.onBitmapMissing(inputRes);
                    }
                }
            }
            TextView textView = (TextView) convertView.findViewById(R.id.show_duration);
            if (textView != null) {
                // Same formula as the grid adapter, e.g. 65000 - 1000 = 64000, then 6400, which
                // prints as 01:04.00.
                int duration = inputRes.totalDuration - inputRes.getTransitionType();
                duration /= 10;
                textView.setText(String.format("%02d:%02d.%02d", duration / 100 / 60, duration / 100 % 60, duration % 100));
            }
            
            TextView textView2 = (TextView) convertView.findViewById(R.id.show_duration2);
            if (textView2 != null) {
                int trantime = inputRes.getTransitionType();
                if (trantime > 0) {
                    textView2.setVisibility(View.VISIBLE);
                    // getTransitionType() is printed as seconds.hundredths with an S suffix, e.g.
                    // 1500 gives 1 and 50, so 1.50S; values of 0 or below hide the label.
                    textView2.setText(String.format("%d.%dS", trantime / 1000 % 60, trantime % 1000 / 10));
                } else {
                    textView2.setVisibility(View.INVISIBLE);
                }
            }
            
            View selectView = convertView.findViewById(R.id.selectView);
            if (selectView != null) {
                if (inputRes != null && selectList != null) {
                    if (selectList.contains(inputRes)) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                } else {
                    selectView.setVisibility(View.GONE);
                }
            }
            
            // The badge is always visible here; its selected state marks resources whose type2 is
            // 0.
            ImageView resType = (ImageView) convertView.findViewById(R.id.resType);
            if (resType != null) {
				resType.setVisibility(View.VISIBLE);
				if (inputRes.type2 == 0) {
					resType.setSelected(true);
				} else {
					resType.setSelected(false);
				}
			}
            
            Bitmap bitmap = null;
            TransRes transRes = inputRes.getTransition();
            if (transRes != null) {
                // A cached icon is reused while still usable; otherwise TransRes.getIconBitmap
                // produces it, and the result is stored even if it is null.
                if (transBitmaps.containsKey(transRes)) {
                    bitmap = transBitmaps.get(transRes);
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = transRes.getIconBitmap(context);
                    transBitmaps.put(transRes, bitmap);
                }
            } else {
                // Resources without a transition share the trans/group/none.jpg asset. It is
                // cached under noneTrans only when decoding succeeds, so a failed decode is
                // retried on the next bind.
                if (transBitmaps.containsKey(noneTrans)) {
                    bitmap = transBitmaps.get(noneTrans);
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open("trans/group/none.jpg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        transBitmaps.put(noneTrans, bitmap);
                    }
                }
            }
            // Clearing the image when no icon is available stops a recycled cell from showing the
            // previous transition.
            if (bitmap != null && !bitmap.isRecycled()) {
                imgView2.setImageBitmap(bitmap);
            } else {
                imgView2.setImageBitmap(null);
            }
        }
        return convertView;
    }
    
    /**
     * Single callback, used when the loader returns no usable thumbnail.
     */
    public static interface ImageListAdapter2Listener {        
        void onBitmapMissing(InputRes inputRes);
    }
}
