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
public final class TimestampWatermarkFilter extends GPUImageFilter {

    /**
     * Indicates if the recording session already started.
     */
    public boolean recording;

    /**
     * The moment when started the record session.
     */
    public long recordStartTime;

    /**
     * Time of the video.
     */
    public int recordSeconds;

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
    public TimestampWatermarkFilter(final Context context) {
        // The vertex shader passes a second texture coordinate through transformMatrix2; the
        // fragment shader is read from the "text.glsl" asset when the filter is built.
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
                TextResourceReader.readAsset(context, "text.glsl")
        );
    }

    @Override
    public final void onInit() {
        super.onInit();

        // Uniform locations can only be looked up once the program exists, so this runs after
        // super.onInit(); a name the shader lacks gives -1.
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
     * Set if draw or show.
     */
    public final void setRecordDrawOrShow(boolean isDraw) {
        // The shader receives 1.0 for draw and 0.0 for show, since the flag travels as a float
        // uniform.
        this.setFloat(this.recordDrawOrShowLocation, isDraw ? 1F : 0F);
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
        // Date counts years from 1900 and months from 0, so 14:05:09 on 3 March 2024 goes as
        // (2024, 3, 3, 50709), where 50709 = 14*3600 + 5*60 + 9.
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
            // Whole elapsed seconds, truncated; 2999 ms gives 2. While not recording, the last
            // value is still sent every frame.
            this.recordSeconds =
                    (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
        }

        // Uniforms are set again on every draw, so changes to the fields take effect on the next
        // frame.
        this.setFloat(recordLocation, (float) this.recordSeconds);
        this.setFloat(waterMarkLocation, (float) this.waterMarkEnabled);
    }
}
