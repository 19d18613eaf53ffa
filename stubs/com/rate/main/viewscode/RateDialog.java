// Stand-in for the unpublished rate dialog library: five stars and a close button that call OnRateListener.
package com.rate.main.viewscode;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class RateDialog extends DialogFragment {

    public interface OnRateListener {
        void onFeedbackClick();

        void onRateClick();

        void onCloseClick();
    }

    public OnRateListener listener;

    /** Stars 1 to 4 ask for feedback, 5 stars go to the store page; the last button closes. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        for (int i = 1; i <= 5; i++) {
            final int stars = i;
            Button star = new Button(getContext());
            star.setText(stars + "\u2605");
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    if (stars < 5) {
                        listener.onFeedbackClick();
                    } else {
                        listener.onRateClick();
                    }
                }
            });
            root.addView(star);
        }
        Button close = new Button(getContext());
        close.setText("\u2715");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        root.addView(close);
        return root;
    }
}
