/*
 * Lets the user shape tone curves for combined RGB and for each colour channel, with a live GPU
 * preview of the source bitmap. Edits from the touch view and preset picks from the adapter both
 * write into one shared CurveFilter; updateFilter then installs it on the GPUImageView or
 * re-renders. Confirm renders the full source through that filter, saves the four curves to
 * preferences if a curve was touched by hand, and passes the result to
 * BarViewControlListener.onConfirm. Cancel and the back key only call onCancel.
 */
package kada.negativeimage.InvertImage.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.R;

import org.galmerix.lib.filter.callback.FilterCallback;
import org.galmerix.lib.filter.gpu.GPUFilterRunner;
import org.galmerix.lib.filter.gpu.GPUImageView;
import org.galmerix.lib.util.PreferenceStore;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.Resource;
import org.syneno.libkiracamera.watermark.PresetGpuFilter;

public class AdjustBar extends FrameLayout implements View.OnClickListener {

  private BarViewControlListener barListener;
  /**
   * The last channel and point list reported by the touch view. Both stay null until the user
   * drags a curve, and confirm saves curves only when both are set.
   */
  CurveChannel currentChannel;
  List<PointF> currentPoints;
  /**
   * Position of the last preset passed to the selection listener; -1 until one is picked.
   */
  private int selectedIndex = -1;

  private Context context;

  private Bitmap sourceBitmap;
  private RecyclerView recyclerView;
  private AdjustAdapter adapter;
  private PhotoGridFragment resources;
  private FrameLayout curveContainer;
  private GPUImageView gpuImageView;
  private CurveFilter curveFilter;
  /**
   * Four identity curves in RGB, red, green, blue order, reused by reset and by the "bw" preset.
   */
  private List<PointF[]> defaultCurves;
  private View rgbSelect, redSelect, greenSelect, blueSelect, visibleToggle;
  private AdjustCurveTouchView curveView;
  /**
   * Shown before any curve is applied; updateFilter replaces it with curveFilter on the first
   * edit.
   */
  private PresetGpuFilter passThroughFilter;

  public AdjustBar(final Context context, final Bitmap bmp) {
    super(context);
    this.context = context;
    this.sourceBitmap = bmp;
    // With no usable bitmap the bar stays empty: nothing is inflated and no listener or filter is
    // created.
    if (null == bmp || bmp.isRecycled()) {
      return;
    }
    LayoutInflater
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_bar_adjust, this, true);
    // The bar must hold focus to receive the back key in onKeyDown.
    setFocusableInTouchMode(true);
    requestFocusFromTouch();

    findViewById(R.id.ly_cancel).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View paramView) {
        if (barListener != null) {
          barListener.onCancel();
        }
      }
    });
    findViewById(R.id.ly_confirm).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View paramView) {
        if (barListener != null) {
          // Filtering runs asynchronously; preference saving and onConfirm happen only in the
          // callback.
          GPUFilterRunner.applyFilter(sourceBitmap, curveFilter, new FilterCallback() {
            @Override public void onFiltered(Bitmap paramBitmap) {
              try {
                if (currentChannel != null && currentPoints != null) {
                  // All four keys are emptied first, so an exception partway through leaves empty
                  // values rather than a mix of old and new curves.
                  PreferenceStore.setValue(getContext(),"recent",
                      "recentrgb", "");
                  PreferenceStore.setValue(getContext(),"recent",
                      "recentr", "");
                  PreferenceStore.setValue(getContext(),"recent",
                      "recentg", "");
                  PreferenceStore.setValue(getContext(),"recent",
                      "recentb", "");
                  String values = null;
                  PointF[] rgbCurve = curveFilter.rgbCurve;
                  PointF[] rCurve = curveFilter.redCurve;
                  PointF[] gCurve = curveFilter.greenCurve;
                  PointF[] bCurve = curveFilter.blueCurve;
                  //rgb
                  for (PointF p : rgbCurve) {
                    if (!TextUtils.isEmpty(values)) {
                      values += "," + p.x + "," + p.y;
                    } else {
                      values = p.x + "," + p.y;
                    }
                  }
                  PreferenceStore.setValue(getContext(),"recent",
                      "recentrgb", values);
                  values = null;
                  //r
                  for (PointF p : rCurve) {
                    if (!TextUtils.isEmpty(values)) {
                      values += "," + p.x + "," + p.y;
                    } else {
                      values = p.x + "," + p.y;
                    }
                  }
                  PreferenceStore.setValue(getContext(),"recent",
                      "recentr", values);
                  values = null;
                  //g
                  for (PointF p : gCurve) {
                    if (!TextUtils.isEmpty(values)) {
                      values += "," + p.x + "," + p.y;
                    } else {
                      values = p.x + "," + p.y;
                    }
                  }
                  PreferenceStore.setValue(getContext(),"recent",
                      "recentg", values);
                  values = null;
                  //b
                  for (PointF p : bCurve) {
                    if (!TextUtils.isEmpty(values)) {
                      values += "," + p.x + "," + p.y;
                    } else {
                      values = p.x + "," + p.y;
                    }
                  }
                  PreferenceStore.setValue(getContext(),"recent",
                      "recentb", values);
                }
              } catch (Exception e) {

              }
              // Runs whether saving was skipped, succeeded or threw.
              barListener.onConfirm(paramBitmap);
            }
          });
        }
      }
    });
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    //init items
    resources = new PhotoGridFragment(context);
    adapter = new AdjustAdapter(context, resources.resourceList, sourceBitmap);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    // Loads a picked preset into the bar. The preset's four curves are copied into the touch view,
    // so later drags never change the preset itself. The code reads indexes 0 to 3 as RGB, red,
    // green, blue, the order AdjustResource builds. The "bw" preset resets the filter to identity
    // curves and hides the curve view. Every other preset loads its points into the filter and
    // redraws.
    adapter.itemListener = new AdjustAdapter.OnItemSelectedListener() {
      @Override public void onItemSelected(int paramInt, Resource paramResource) {
        if (curveView == null) {
          return;
        }
        if (!(paramResource instanceof AdjustResource)) {
          return;
        }
        AdjustResource mRes = (AdjustResource) paramResource;
        // load the preset's curves into the touch view
        curveView.selectedIndex = -1;
        curveView.curves.clear();
        curveView.curves.add(new CurveData(mRes.curves.get(0)));
        curveView.curves.add(new CurveData(mRes.curves.get(1)));
        curveView.curves.add(new CurveData(mRes.curves.get(2)));
        curveView.curves.add(new CurveData(mRes.curves.get(3)));
        curveView.currentCurve = curveView.curves.get(0);
        curveView.invalidate();
        if ("bw".equals(mRes.name)) {
          // The preview is switched to passThroughFilter only if a CurveFilter is currently
          // installed; curveFilter still receives the identity curves, so a later edit starts from
          // them.
          if (!(gpuImageView.getFilter() instanceof PresetGpuFilter)) {
            gpuImageView.setFilter(passThroughFilter);
          }
          curveFilter.setRgbCurve(defaultCurves.get(0));
          curveFilter.setRedCurve(defaultCurves.get(1));
          curveFilter.setGreenCurve(defaultCurves.get(2));
          curveFilter.setBlueCurve(defaultCurves.get(3));
          curveView.setVisibility(INVISIBLE);
          visibleToggle.setSelected(false);
        } else {
          setSelect(rgbSelect);
          curveFilter.setRgbCurve(mRes.curves.get(0).getPoints());
          curveFilter.setRedCurve(mRes.curves.get(1).getPoints());
          curveFilter.setGreenCurve(mRes.curves.get(2).getPoints());
          curveFilter.setBlueCurve(mRes.curves.get(3).getPoints());
          updateFilter();
        }
        selectedIndex = paramInt;
      }
    };
    //init grid
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        if (resources.loaded) {
          adapter.selectItem(2);
        } else {
          adapter.selectItem(1);
        }
      }
    }, 300);
    curveContainer = (FrameLayout) findViewById(R.id.ly_img_container);
    //load gpu image view
    gpuImageView = (GPUImageView) findViewById(R.id.gpu_imageview);
    gpuImageView.setImage(sourceBitmap);
    gpuImageView.setBackgroundColor(context.getResources().getColor(R.color.libui_gpubg_grey));
    //curve filter
    curveFilter = new CurveFilter();
    List<PointF[]> tempCurves = new ArrayList<>();
    // Each channel gets its own two-point identity array.
    tempCurves.add(createDefaultCurve());
    tempCurves.add(createDefaultCurve());
    tempCurves.add(createDefaultCurve());
    tempCurves.add(createDefaultCurve());
    defaultCurves = tempCurves;
    curveFilter.setRgbCurve(defaultCurves.get(0));
    curveFilter.setRedCurve(defaultCurves.get(1));
    curveFilter.setGreenCurve(defaultCurves.get(2));
    curveFilter.setBlueCurve(defaultCurves.get(3));
    passThroughFilter = new PresetGpuFilter();
    gpuImageView.setFilter(passThroughFilter);
    // Reset clears the touch view's curves and puts the identity curves back into the filter. It
    // calls updateFilter, so the curve filter is installed even if the pass-through filter was
    // showing.
    findViewById(R.id.fl_reset).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View paramView) {
        curveView.resetCurves();
        curveFilter.setRgbCurve(defaultCurves.get(0));
        curveFilter.setRedCurve(defaultCurves.get(1));
        curveFilter.setGreenCurve(defaultCurves.get(2));
        curveFilter.setBlueCurve(defaultCurves.get(3));
        updateFilter();
      }
    });
    // The curve view is a square as wide as the screen less 40 dp, centred in its container.
    final int curveWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 40);
    curveView = new AdjustCurveTouchView(context, curveWidth);
    // Stays hidden until a channel button or the visibility toggle shows it.
    curveView.setVisibility(GONE);
    curveView.setBitmap(sourceBitmap);
    // Each drag routes the changed points to the CurveFilter setter for that channel and remembers
    // the channel for the save on confirm.
    curveView.setCurveTouchEventCallBack(new AdjustCurveTouchView.CurveTouchEventCallBack() {
      @Override public void onCurveChanged(CurveData data) {
        currentChannel = data.channel;
        currentPoints = data.points;
        if (currentChannel == CurveChannel.RGB) {
          curveFilter.setRgbCurve(data.getPoints());
        } else if (currentChannel == CurveChannel.Red) {
          curveFilter.setRedCurve(data.getPoints());
        } else if (currentChannel == CurveChannel.Green) {
          curveFilter.setGreenCurve(data.getPoints());
        } else if (currentChannel == CurveChannel.Blue) {
          curveFilter.setBlueCurve(data.getPoints());
        }
        updateFilter();
      }
    });
    curveContainer.addView(curveView,
        new FrameLayout.LayoutParams(curveWidth, curveWidth, Gravity.CENTER));
    findViewById(R.id.ly_cRgb).setOnClickListener(this);
    findViewById(R.id.ly_cRed).setOnClickListener(this);
    findViewById(R.id.ly_cGreen).setOnClickListener(this);
    findViewById(R.id.ly_cBlue).setOnClickListener(this);
    rgbSelect = findViewById(R.id.ly_cRgb_select);
    redSelect = findViewById(R.id.ly_cRed_select);
    greenSelect = findViewById(R.id.ly_cGreen_select);
    blueSelect =findViewById(R.id.ly_cBlue_select);
    visibleToggle =findViewById(R.id.ly_visablecm);
    visibleToggle.setOnClickListener(this);
    visibleToggle.setSelected(true);
  }

  public void setBarViewControlListener(BarViewControlListener listener) {
    this.barListener = listener;
  }

  /**
   * The first call swaps curveFilter in; later calls only re-render, because the setters change
   * the already installed filter object in place.
   */
  private void updateFilter() {
    if (!(gpuImageView.getFilter() instanceof CurveFilter)) {
      gpuImageView.setFilter(curveFilter);
    } else {
      gpuImageView.requestRender();
    }
  }

  /**
   * Identity mapping: input 0 maps to 0 and input 1 maps to 1.
   */
  private static PointF[] createDefaultCurve() {
    return new PointF[]{new PointF(0, 0), new PointF(1, 1)};
  }

  /**
   * A channel button marks its channel, points the touch view at that curve and shows the view.
   * The toggle flips the view between visible and invisible and mirrors that in its own selected
   * state.
   */
  @Override public void onClick(View paramView) {
    final int id = paramView.getId();
    if (id == R.id.ly_cRgb) {//RGB
      setSelect(rgbSelect);
      curveView.setCurveCurrent(CurveChannel.RGB);
      curveView.setVisibility(VISIBLE);
    } else if (id == R.id.ly_cRed) {//R
      setSelect(redSelect);
      curveView.setCurveCurrent(CurveChannel.Red);
      curveView.setVisibility(VISIBLE);
    } else if (id == R.id.ly_cGreen) {//G
      setSelect(greenSelect);
      curveView.setCurveCurrent(CurveChannel.Green);
      curveView.setVisibility(VISIBLE);
    } else if (id == R.id.ly_cBlue) {//B
      setSelect(blueSelect);
      curveView.setCurveCurrent(CurveChannel.Blue);
      curveView.setVisibility(VISIBLE);
    } else if (id == R.id.ly_visablecm) {// toggle curve visibility
      if (curveView.getVisibility() == VISIBLE) {
        curveView.setVisibility(INVISIBLE);
        paramView.setSelected(false);
      } else {
        curveView.setVisibility(VISIBLE);
        paramView.setSelected(true);
      }
    }
  }

  /**
   * All four markers are hidden first, so exactly the passed view is left visible.
   */
  private void setSelect(View view) {
    rgbSelect.setVisibility(INVISIBLE);
    redSelect.setVisibility(INVISIBLE);
    greenSelect.setVisibility(INVISIBLE);
    blueSelect.setVisibility(INVISIBLE);
    view.setVisibility(VISIBLE);
  }

  /**
   * Returns true for every key, so none reaches other views. Only the back key notifies the
   * listener.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && barListener != null) {
      barListener.onCancel();
    }
    return true;
  }
}
