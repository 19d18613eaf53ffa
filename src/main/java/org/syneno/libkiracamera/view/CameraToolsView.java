/*
 * Inflates the tools layout into itself and exposes the container, icon and label of each of four
 * tools as public fields. The screen that owns it attaches click listeners and updates the icons
 * and text directly through these fields. The view holds no state or logic of its own.
 */
package org.syneno.libkiracamera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.syneno.libkiracamera.R;

/**
 * The "more" popup of the camera: countdown, vignette, grid and tap-to-capture buttons.
 */
public class CameraToolsView extends FrameLayout {
    public View countdownButton;
    public ImageView countdownImage;
    public TextView countdownText;
    public View vignetteButton;
    public ImageView vignetteImage;
    public TextView vignetteText;
    public View gridButton;
    public ImageView gridImage;
    public TextView gridText;
    public View touchButton;
    public ImageView touchImage;
    public TextView touchText;

    /**
     * Only a code constructor exists, so the view is created in code rather than from XML.
     */
    public CameraToolsView(Context context) {
        super(context);
        // The layout is attached to this view, so the lookups below search its new children.
        LayoutInflater.from(context).inflate(R.layout.view_camera_tools, this, true);
        countdownButton = findViewById(R.id.ly_tool_countdown);
        // A field is null if the layout lacks its id, and the casts throw if the view found there
        // is of another type.
        countdownImage = (ImageView) findViewById(R.id.img_tool_countdown);
        countdownText = (TextView) findViewById(R.id.txt_tool_countdown);
        vignetteButton = findViewById(R.id.ly_tool_vignette);
        vignetteImage = (ImageView) findViewById(R.id.img_tool_vignette);
        vignetteText = (TextView) findViewById(R.id.txt_tool_vignette);
        gridButton = findViewById(R.id.ly_tool_grid);
        gridImage = (ImageView) findViewById(R.id.img_tool_grid);
        gridText = (TextView) findViewById(R.id.txt_tool_grid);
        touchButton = findViewById(R.id.ly_tool_touch);
        touchImage = (ImageView) findViewById(R.id.img_tool_touch);
        touchText = (TextView) findViewById(R.id.txt_tool_touch);
    }
}
