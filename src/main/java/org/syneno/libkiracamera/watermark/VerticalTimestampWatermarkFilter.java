package org.syneno.libkiracamera.watermark;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Date;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.syneno.libkiracamera.util.TextResourceReader;

/**
 * Des: Camera filter to render text on the preview.
 * <p/>
 */
public final class VerticalTimestampWatermarkFilter extends GPUImageFilter {

    /**
     * Indicates if the recording session already started.
     */
    private boolean recording;

    /**
     * The moment when started the record session.
     */
    private long recordStartTime;

    /**
     * Time of the video.
     */
    private int recordSeconds;

    /**
     * Stored as 0 or 1 so it can be pushed each frame as a float uniform; it starts at 1, so the
     * watermark shows until disabled.
     */
    private int waterMarkEnabled = 1;

    private int dateLocation;
    private int recordLocation;
    private int recordDrawOrShowLocation;
    private int waterMarkLocation;

    /**
     * The default constructor.
     * @param context Context of the application.
     */
    public VerticalTimestampWatermarkFilter(final Context context) {
        // Same vertex shader as the horizontal filter; only the fragment shader asset
        // "textver.glsl" differs.
        super(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "attribute vec4 inputTextureCoordinate2;\n" +
                        " \n" +
                        "uniform mat4 transformMatrix;\n" +
                        "uniform mat4 transformMatrix2;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 textureCoordinate2;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "    vec4 pos2 = transformMatrix2*vec4(inputTextureCoordinate2.xy,1.0,1.0);" +
                        "    textureCoordinate2 = pos2.xy;\n" +
                        "}",
                TextResourceReader.readAsset(context, "textver.glsl")
        );
    }

    @Override
    public final void onInit() {
        super.onInit();

        // Must follow super.onInit() because the program handle from getProgram() exists only after
        // initialization; a missing uniform yields -1.
        this.dateLocation = GLES20.glGetUniformLocation(this.getProgram(),
                "iDate");

        this.recordLocation = GLES20.glGetUniformLocation(this.getProgram(),
                "isRecord");

        this.recordDrawOrShowLocation = GLES20.glGetUniformLocation(this.getProgram(),
                "isRecordDrawOrShow");

        this.waterMarkLocation = GLES20.glGetUniformLocation(this.getProgram(),
                "isWaterM");

    }

    /**
     * Set watermark show or not.
     * @param enable true: set watermark show, false: watermark not show.
     */
    public final void setWaterMarkEnabled(final boolean enable) {
        this.waterMarkEnabled = enable ? 1 : 0;
    }

    @Override
    public final void onDraw(final int textureId,
                        final FloatBuffer cubeBuffer,
                        final FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);

        final Date date = new Date();
        // Year is offset from 1900 and month from 0, so 09:00:30 on 1 January gives (year, 1, 1,
        // 32430).
        setFloatVec4(this.dateLocation, new float[] {
                date.getYear() + 1900,
                date.getMonth() + 1,
                date.getDate(),
                (date.getHours() * 60 * 60)
                        + (date.getMinutes() * 60)
                        + date.getSeconds(),
        });

        // Refresh record timer.
        if (this.recording) {
            // recording and recordStartTime are private and never set in this class, so as shown
            // this branch does not run and recordSeconds stays 0.
            this.recordSeconds =
                    (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
        }

        // Both values are uploaded on every frame after the base draw call.
        this.setFloat(recordLocation, (float) this.recordSeconds);
        this.setFloat(waterMarkLocation, (float) this.waterMarkEnabled);
    }
}
