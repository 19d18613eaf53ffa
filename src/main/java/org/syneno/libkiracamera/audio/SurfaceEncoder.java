/*
 * Video encoder whose input is a Surface: the constructor hands the surface to Encoder's
 * setSurface, also keeps it in a public field, and starts with ready false.
 */
package org.syneno.libkiracamera.audio;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Surface;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class SurfaceEncoder extends Encoder
{

    public Surface surface;
    public boolean ready;

    public SurfaceEncoder(EncoderParams params, Surface surface)
    {
        super(params);


        setSurface(surface);


        this.surface = surface;

        ready = false;

    }

}
