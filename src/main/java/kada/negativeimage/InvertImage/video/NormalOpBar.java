/*
 * Base for a slide-up editing bar with a title and cancel and confirm buttons. Every constructor
 * calls initViews, and the default initViews inflates the shared layout and wires the buttons to
 * the abstract onCancel and onConfirm. Because this runs inside the superclass constructor, a
 * subclass must not give initializers to fields it sets in initViews, or those values are
 * overwritten.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import kada.negativeimage.InvertImage.R;

public abstract class NormalOpBar extends RelativeLayout {

    public NormalOpBar(Context context) {
        super(context);
        initViews(context);
    }

    public NormalOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NormalOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Subclasses that override this must inflate a layout holding the three op_bar ids and call
     * setupButtons themselves.
     */
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_op_confirm_cancel, this, true);
        setupButtons();
    }

    /**
     * Called during construction, so an override cannot depend on subclass fields.
     */
    protected abstract String getTile();

    protected final void setupButtons() {
        ((TextView)findViewById(R.id.op_bar_title)).setText(getTile());
        findViewById(R.id.op_bar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onCancel();
            }
        });

        findViewById(R.id.op_bar_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onConfirm();
            }
        });

        // An empty listener makes the bar clickable, so taps on blank areas are consumed here and
        // do not reach views behind it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
    }

    protected abstract void onCancel();

    protected abstract void onConfirm();

    public void setTitle(String title) {
        ((TextView)findViewById(R.id.op_bar_title)).setText(title);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Starts a slide-down animation, then detaches at once. It does nothing when the bar has no
     * parent.
     */
    public final void dismiss() {
        if (getParent() != null) {
            TranslateAnimation hide = new TranslateAnimation(0, 0, 0, getHeight());
            hide.setDuration(300);
            startAnimation(hide);
            ((ViewGroup) getParent()).removeView(NormalOpBar.this);
        }
    }

    /**
     * Picks uniformly from the magic_color array; an empty array makes nextInt throw.
     */
    protected int getRandomColor() {
        int[] colors = getResources().getIntArray(R.array.magic_color);
        int select = new Random().nextInt(colors.length);
        return colors[select];
    }

}
