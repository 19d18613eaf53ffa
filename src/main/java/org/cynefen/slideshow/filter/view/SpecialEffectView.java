/*
 * Inflates a panel holding a horizontal list and fills it with every effect from a new
 * SpecialEffectRepository, wrapped in a SpecialEffectAdapter. Both constructors run init, which
 * inflates the layout and then calls initViews, so the repository and adapter exist before any
 * click can arrive. Tapping an item looks the effect up in the repository by the same position and
 * asks the adapter to highlight that row.
 */
package org.cynefen.slideshow.filter.view;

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

public class SpecialEffectView extends FrameLayout {
    private Context context;
    private int defaultWidth = 100;
    /**
     * Screen width minus the pixel value ScreenUtil gives for 130 dip.
     */
    private int availableWidth = 100;
    protected SpecialEffectAdapter adapter;
    private SpecialEffectRepository repository;
    private BMWBHorizontalListView listView;
    private SpecialEffectViewListener listener;

    public SpecialEffectView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SpecialEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public interface SpecialEffectViewListener {

    }

    public void setSpecialEffectViewListener(SpecialEffectViewListener listener) {
        this.listener = listener;
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.special_effect_view, this, true);

        initViews();
    }

    private void initViews() {
        // obtain the available width
        availableWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 130.0F);

        listView = (BMWBHorizontalListView) findViewById(R.id.hrzFilter);
        repository = new SpecialEffectRepository();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                if (repository != null) {
                    // The tapped position is used directly as a repository index; this works
                    // because the adapter's array was copied from the repository in the same
                    // order.
                    SpecialEffectRes effect = repository.getEffect(position);
                    if (effect != null && listener != null) {

                    }

                    if (SpecialEffectView.this.adapter != null) {
                        SpecialEffectView.this.adapter.selectItem(position);
                    }
                }
            }
        });

        // Copies the repository into an array in index order, so adapter positions and repository
        // positions match.
        int len = repository.getCount();
        SpecialEffectRes[] effects = new SpecialEffectRes[len];
        for (int i = 0; i < len; i++) {
            effects[i] = repository.getEffect(i);
        }

        adapter = new SpecialEffectAdapter(getContext(), effects);
        listView.setAdapter(adapter);

        findViewById(R.id.edit_view_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {

                }
            }
        });
        findViewById(R.id.edit_view_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {

                }
            }
        });
    }

}
