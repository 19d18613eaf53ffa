// Stand-in for XRefreshView's footer (not served): a row that reads "Loading more".
package com.andview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class XRefreshViewFooter extends TextView {
    public XRefreshViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("Loading more");
    }
}
