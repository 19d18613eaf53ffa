/*
 * Shows a horizontal list of special effects: the video_effect_view layout is inflated into this
 * FrameLayout, and every effect from a SpecialEffectRepository is copied into an array and shown
 * through a SpecialEffectAdapter. A tap selects the item in the adapter only when the repository
 * returns an effect for that position and a listener object has been set. Click handlers are also
 * attached to the ok image and to FrameLayout1.
 */
package org.cynefen.videoeffect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.widget.BMWBHorizontalListView;
import org.cynefen.slideshow.filter.effect.SpecialEffectAdapter;
import org.cynefen.slideshow.filter.effect.SpecialEffectRepository;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public class VideoEffectView extends FrameLayout {
    private BMWBHorizontalListView listView;
    private SpecialEffectRepository effectProvider;
    protected SpecialEffectAdapter adapter;

    private Context context;
    private SpecialEffectViewListener listener;
    private int defaultAlpha = 100;
    private int galleryWidth = 100;

    public static final class SpecialEffectViewListener {
    }

    public VideoEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is stored before inflateView because initEffectList reads it to measure the
        // screen.
        this.context = context;
        inflateView();
    }

    public VideoEffectView(Context context) {
        super(context);
        this.context = context;
        inflateView();
    }

    public void setSpecialEffectViewListener(SpecialEffectViewListener listener) {
        this.listener = listener;
    }

    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_effect_view, this, true);
        initEffectList();
    }

    private void initEffectList() {
        // Screen width less 130 dp converted to pixels: a 1080 px screen where 130 dp comes to 390
        // px gives 690.
        galleryWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 130.0f);
        listView = (BMWBHorizontalListView) findViewById(R.id.hrzFilter);
        effectProvider = new SpecialEffectRepository();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tap position doubles as the repository index, matching the order in which
                // the adapter's array is filled.
                SpecialEffectRes filter = effectProvider.getEffect(position);

                if (filter != null && listener != null) {
                    adapter.selectItem(position);
                }
            }
        });
        int size = effectProvider.getCount();
        SpecialEffectRes[] content = new SpecialEffectRes[size];

        for (int index = 0; index < size; index++) {
            content[index] = effectProvider.getEffect(index);
        }

        adapter = new SpecialEffectAdapter(getContext(), content);
        listView.setAdapter(adapter);

        findViewById(R.id.img_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Consumes clicks so they do not reach the views below
        findViewById(R.id.FrameLayout1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

    }
}
