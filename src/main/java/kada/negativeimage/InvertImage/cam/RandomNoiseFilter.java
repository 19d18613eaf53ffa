/*
 * GPU filter that draws over a bitmap texture supplied by the caller. Its shader sources come from
 * `TextResourceReader` and the filter needs a native library loaded first. Each drawn frame
 * advances a shader time uniform by 1/30 s and uploads a fresh random value.
 */
package kada.negativeimage.InvertImage.cam;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Random;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;
import org.syneno.libkiracamera.util.TextResourceReader;

public final class RandomNoiseFilter extends BitmapFilter {
    private int timeLocation;
    private int randomLocation;
    private float elapsedMillis = 0.0f;

    static {
        // Loaded once when the class initialises, before any instance is constructed.
        System.loadLibrary("innrstr");
    }

    public RandomNoiseFilter() {
        super(TextResourceReader.stringFromx(), TextResourceReader.stringFrom());
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Uniform locations are looked up after `super.onInit`, so the shader program already
        // exists.
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
        randomLocation = GLES20.glGetUniformLocation(getProgram(), "randw");
        // Seeds the random uniform so it has a value before the first draw.
        updateRandomSeed();
    }

    private void updateRandomSeed() {
        // Gives a value in [0, 1), logged on every call.
        float random = (new Random()).nextFloat();
        setFloat(randomLocation, random);
        Log.d("mrandwLocation", "setRandw: " + random);
    }

    @Override
    public final void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // Advance by one frame at 30 fps
        elapsedMillis += 33.333332f;
        // Time is sent in seconds, for example after three frames 100 ms becomes 0.1.
        setFloat(timeLocation, elapsedMillis / 1000.0f);
        // Each frame gets a new random value.
        updateRandomSeed();
    }
}
