/*
 * Shows a panel of label pages in a ViewPager, with three tab buttons whose selected state follows
 * the current page in both directions. The back button hides the panel, shows the sticker surface
 * again and tells the text view the list has closed. Making the panel visible decodes each page's
 * asset image into the adapter's image views, and making it invisible has the adapter recycle
 * them. selectLabel hides the panel and passes the chosen item to the edit view. The edit, sticker
 * and text views come only from the setters, so they must be set before the back button or a label
 * choice can reach them.
 */
package org.galmerix.instatextview.labelview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;

import org.galmerix.instatextview.R;
import org.galmerix.instatextview.textview.BMInstaTextView;
import org.galmerix.instatextview.textview.BMShowTextStickerView;
import org.galmerix.lib.text.TextItem;

public class BMListLabelView extends FrameLayout {

    /**
     * Null until setEditLabelView is called; selectLabel does nothing while it is null.
     */
    protected BMEditLabelView editLabelView;
    protected View rootView;
    protected BMShowTextStickerView showTextStickerView;
    protected BMInstaTextView instaTextView;
    private ViewPager viewPager;
    private View labelButton;
    private View loveButton;
    private View newYearButton;
    private LabelPagerAdapter pagerAdapter;

    public BMListLabelView(Context context) {
        super(context);
        initViews();
    }

    public BMListLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with no parent and attached at the end of this method with
        // addView, so the layout parameters of its root element are not applied.
        rootView = ((LayoutInflater) this.getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bm_text_list_label_view, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.label_view_pager);
        pagerAdapter = new LabelPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Tab index 0, 1 and 2 must match the adapter's page order, since this listener and the
        // click handlers both map positions to buttons by those numbers.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // All three are cleared before one is set, so exactly one tab is selected for
                // pages 0 to 2 and none for any higher position. Swiping to page 1, for example,
                // leaves only loveButton selected.
                newYearButton.setSelected(false);
                loveButton.setSelected(false);
                labelButton.setSelected(false);
                switch (position) {
                    case 0:
                        newYearButton.setSelected(true);
                        break;
                    case 1:
                        loveButton.setSelected(true);
                        break;
                    case 2:
                        labelButton.setSelected(true);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each step has its own try, so a failure hiding this view does not stop the sticker
        // surface from being restored. If showTextStickerView was never set, the exception is
        // caught and the close callback still runs.
        rootView.findViewById(R.id.button_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            BMListLabelView.this.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            BMListLabelView.this.showTextStickerView.setSurfaceVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            HashMap<String, String> p = new HashMap<>();
                            p.put("showTextStickerSurfaceView",
                                    "showTextStickerSurfaceView");
                        }
                        if (instaTextView != null) {
                            instaTextView.onLabelListClosed();
                        }
                    }
                });
        newYearButton = rootView.findViewById(R.id.btn_label_new_year);
        // The tab selects itself at once and then moves the pager. When the page actually changes,
        // onPageSelected repeats the same selection.
        newYearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                newYearButton.setSelected(false);
                loveButton.setSelected(false);
                labelButton.setSelected(false);
                newYearButton.setSelected(true);
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        loveButton = rootView.findViewById(R.id.btn_label_love);
        loveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                newYearButton.setSelected(false);
                loveButton.setSelected(false);
                labelButton.setSelected(false);
                loveButton.setSelected(true);
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        labelButton = rootView.findViewById(R.id.btn_label_label);
        labelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newYearButton.setSelected(false);
                loveButton.setSelected(false);
                labelButton.setSelected(false);
                labelButton.setSelected(true);
                if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                }
            }
        });
        // Matches the pager, which starts on page 0.
        newYearButton.setSelected(true);

        this.addView(rootView);
    }

    @Override
    public void setVisibility(int visibility) {
        // The base call runs first, so the view is already visible or hidden before images are
        // loaded or recycled.
        super.setVisibility(visibility);
        // pagerAdapter is null until initViews has created it.
        if (pagerAdapter != null) {
            if (visibility == View.VISIBLE) {
                try {
					// The loop stops at the shorter of the two lists. With three image views and
					// five asset paths, only the first three images load.
					for (int i = 0; i < pagerAdapter.imageViews.size()
                            && i < pagerAdapter.assetPaths.length; i++) {
						ImageView imageView = pagerAdapter.imageViews.get(i);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_4444 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which
                        // halves the memory these page images take.
                        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        InputStream is = null;
                        {
                            is = pagerAdapter.context.getAssets().open(pagerAdapter.assetPaths[i]);

                            // A bitmap that fails to decode leaves that image view unchanged. Any
                            // exception ends the loop, so the later pages keep no image.
                            if (is != null) {
                                Bitmap ib = BitmapFactory
                                        .decodeStream(is, null, options);
                                if (ib != null) {
                                    imageView.setImageBitmap(ib);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (visibility == View.INVISIBLE) {
                // Only INVISIBLE recycles the images; GONE neither loads nor releases them.
                pagerAdapter.recycleImages();
            }
        }
    }

    /**
     * Hides the list, which recycles its images, and then hands the item to the editor. It does
     * nothing if the editor or the item is null.
     */
    public final void selectLabel(TextItem textItem) {
        if (editLabelView != null && textItem != null) {
            this.setVisibility(View.INVISIBLE);
            this.editLabelView.editLabel(textItem);
        }
    }

    public BMEditLabelView getEditLabelView() {
        return editLabelView;
    }

    public void setEditLabelView(BMEditLabelView editLabelView) {
        this.editLabelView = editLabelView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true regardless of the base result consumes every touch, so touches on the
        // panel do not reach the views beneath it.
        super.onTouchEvent(event);
        return true;

    }

    public BMInstaTextView getInstaTextView() {
        return instaTextView;
    }

    /**
     * The back button calls onLabelListClosed on this view when it is set; a null value skips that
     * callback.
     */
    public void setInstaTextView(BMInstaTextView instaTextView) {
        this.instaTextView = instaTextView;
    }

    public BMShowTextStickerView getShowTextStickerView() {
        return showTextStickerView;
    }

    /**
     * The back button makes this view's surface visible again; if it is unset, that step fails
     * inside its try and is skipped.
     */
    public void setShowTextStickerView(BMShowTextStickerView showTextStickerView) {
        this.showTextStickerView = showTextStickerView;
    }
}
