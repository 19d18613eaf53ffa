/*
 * Shows a horizontal list of curve presets, each as a title over a thumbnail. The thumbnail comes
 * from running the preset's CurveFilter on the GPU against one downscaled copy of the source
 * bitmap. The filtered thumbnail is cached on the preset, so later binds reuse it instead of
 * filtering again. A selection, whether from a tap or a direct selectItem call, notifies the
 * listener first, then records the position and rebinds every row, so only the selected row shows
 * the highlighted title background and the select marker.
 */
package kada.negativeimage.InvertImage.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kada.negativeimage.InvertImage.R;

import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.callback.FilterCallback;
import org.galmerix.lib.filter.gpu.GPUFilterRunner;
import org.galmerix.lib.resource.BitmapCallback;
import org.galmerix.lib.resource.Resource;

public final class AdjustAdapter extends RecyclerView.Adapter {
  /**
   * Set by the owner after construction; selectItem skips the callback while it is null.
   */
  OnItemSelectedListener itemListener;
  private Context context;
  private List<Resource> items;
  /**
   * Scaled once in the constructor and shared by every row's filter run, so no row filters the
   * full-size bitmap.
   */
  private Bitmap thumbnailSource;
  private int selectedPosition = 0;

  public AdjustAdapter(Context context, List<Resource> resourceList, Bitmap souceBitmap) {
    this.context = context;
    this.items = resourceList;
    // 160 is the argument passed to the library's scaleBitmap; the result replaces the caller's
    // bitmap for all thumbnail work.
    this.thumbnailSource = AssetBitmapLoader.scaleBitmap(souceBitmap, 160);
  }

  @Override public final int getItemCount() {
    return items.size();
  }

  @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final ItemViewHolder viewHolder = (ItemViewHolder) holder;
    final Resource item = items.get(position);
    viewHolder.titleText.setText(item.subtitle);
    // Hidden until a filtered bitmap is delivered. Rows whose item is not an AdjustResource, or
    // whose preset has no filter, stay invisible.
    viewHolder.thumbnail.setVisibility(View.INVISIBLE);
    if (item instanceof AdjustResource) {
      final AdjustResource ai = (AdjustResource) item;
      //thumbnail source image
      Bitmap mbp = thumbnailSource;
      //cached filtered thumbnail
      final Bitmap selfBmp = ai.bitmap2;
      final BitmapCallback callback =
          new BitmapCallback() {
            @Override public void onBitmapReady(Bitmap bitmap) {
              viewHolder.thumbnail.setImageBitmap(bitmap);
              viewHolder.thumbnail.setVisibility(View.VISIBLE);
            }
          };
      // The cache is used only while it exists and has not been recycled; otherwise a new
      // thumbnail is filtered.
      if (selfBmp != null && !selfBmp.isRecycled()) {
        callback.onBitmapReady(selfBmp);
      } else {
        try {
          // Every row locks the same shared thumbnail source while it starts a filter run on it.
          synchronized (mbp) {
            CurveFilter effect = ai.filter;
            if (effect != null) {
              GPUFilterRunner
                  .applyFilter(mbp, effect, new FilterCallback() {
                    @Override public void onFiltered(Bitmap paramBitmap) {
                      // Stores the result on the preset so the next bind of this row takes the
                      // cached branch above.
                      ai.bitmap2= paramBitmap;
                      callback.onBitmapReady(ai.bitmap2);
                    }
                  });
            }
          }
        } catch (Throwable e) {

        }
      }
    }
    //update selected state
    if (position == selectedPosition) {
      viewHolder.titleText.setBackgroundResource(R.drawable.shape_rect_curve_img_titlebg_sel);
      viewHolder.selectView.setVisibility(View.VISIBLE);
    } else {
      viewHolder.titleText.setBackgroundResource(R.drawable.shape_rect_curve_img_titlebg);
      viewHolder.selectView.setVisibility(View.GONE);
    }
  }

  /**
   * Out-of-range indexes are ignored, which includes RecyclerView.NO_POSITION (-1) from a click on
   * a row that is being removed. The listener runs before selectedPosition changes.
   * notifyDataSetChanged then rebinds all rows, which moves the highlight.
   */
  public final void selectItem(int index) {
    if (index < 0 || index >= items.size()) {
      return;
    }
    if (itemListener != null) {
      Resource item = items.get(index);
      itemListener.onItemSelected(index, item);
    }
    this.selectedPosition = index;
    notifyDataSetChanged();
  }

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ItemViewHolder(
        LayoutInflater.from(context).inflate(R.layout.view_adapter_item_curveadjust, parent, false));
  }

  public interface OnItemSelectedListener {
    void onItemSelected(int index, Resource resource);
  }

  /**
   * Each row forwards its clicks to selectItem using its current adapter position rather than a
   * position captured at bind time.
   */
  final class ItemViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    TextView titleText;
    View selectView;

    public ItemViewHolder(View view) {
      super(view);
      thumbnail = (ImageView) view.findViewById(R.id.img_main);
      titleText = (TextView) view.findViewById(R.id.text_name);
      selectView = view.findViewById(R.id.ly_select);
      titleText.setBackgroundResource(R.drawable.shape_rect_curve_img_titlebg);
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View paramView) {
          int position = getAdapterPosition();
          selectItem(position);
        }
      });
    }
  }
}
