/*
 * Abstract activity base whose initLayout sets the content view and then calls the subclass hooks
 * setupViews and setupData, in that order.
 */
package kada.negativeimage.InvertImage.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;

/**
 * Base activity with common methods for all activities
 */
public abstract class BaseActivity extends BMFragmentActivityTemplate {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Final, so subclasses cannot reorder the steps: setupViews always runs before setupData.
     */
    public final void initLayout(int layoutResId) {
        setContentView(layoutResId);
        this.setupViews();
        this.setupData();
    }

    protected abstract void setupViews();

    protected abstract void setupData();
}
