/*
 * Adds locations for two more textures, two more coordinate sets and a mixturePercent uniform to
 * the base program. Only the lookups are done here: binding the textures, enabling and pointing
 * the attributes and setting values are left to subclasses, for example in onDrawArraysPre. A
 * fragment shader that leaves out any of these names gets -1 for it, and GLES ignores uniform
 * calls at -1.
 */
package org.galmerix.lib.filter.gpu.father;

import android.opengl.GLES20;

/**
 * A filter with two extra inputs: inputImageTexture2/3 with inputTextureCoordinate2/3, and a
 * mixturePercent uniform.
 */
public class ThreeInputFilter extends GPUImageFilter {
    /**
     * Passes three coordinate sets through unchanged, while only the position goes through
     * transformMatrix.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "attribute vec4 inputTextureCoordinate3;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
            "}";

    protected int glAttribTextureCoordinate2;
    protected int glAttribTextureCoordinate3;
    protected int glUniformTexture2;
    protected int glUniformTexture3;
    /**
     * Looked up here but given no value; a subclass has to set it, or the shader reads the GL
     * default of 0.
     */
    protected int mixturePercentLocation;

    public ThreeInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public ThreeInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        // Runs first because getProgram is only valid after the base onInit has built the program.
        super.onInit();
        glAttribTextureCoordinate2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        glAttribTextureCoordinate3 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        glUniformTexture2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        glUniformTexture3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        mixturePercentLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }
}
