/*
 * Renders one of three effects chosen by ProcType. The first is a left-to-right sweep that shows
 * colour up to the process position and greyscale past it. The second is a 2×2 grid of the image's
 * centre whose tiles show colour one at a time. The third is a fixed-strength RGB fringe. procType
 * and progress are cached and pushed as float uniforms in onInit. When autoAnimate is set, each
 * draw advances progress through animate, wrapping it back to 0 so the effect loops. Greyscale
 * uses the luma weights 0.299, 0.587 and 0.114 on every path.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class GrayProgressFilter extends GPUImageFilter {
    private final static String vertexShaderCode = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + " \n"
            + "uniform mat4 transformMatrix;\n"
            + "\n"
            + "varying vec2 textureCoordinate;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /**
     * In the grid branch each quadrant is shifted by 0.25, so all four show texture range
     * 0.25..0.75. The coloured tile follows process: up to 0.99 it is low-x/low-y, 0.99..1.99
     * high-x/low-y, 1.99..2.99 low-x/high-y, and from 2.99 high-x/high-y. The fringe branch
     * ignores process and uses a constant 0.6 weight.
     */
    private final static String fragmentShaderCode = "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + " precision highp float;\n"
            + "#else\n"
            + " precision mediump float;\n"
            + "#endif\n"
            + " varying highp vec2 textureCoordinate;"
            + " uniform sampler2D inputImageTexture;"
            + " uniform highp float ProcType;"
            + " uniform highp float process;"
            + " void main() {"
            + "     if(ProcType<0.5){"
            + "         highp vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);"
            + "         if(textureCoordinate.x<=process){"
            +"            gl_FragColor = base;"
            +"         }else{"
            +"            highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"
            +"            gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"
            +"         }"
            + "     }else if(ProcType<1.5){"
            + "         highp vec2 texture = textureCoordinate.xy;"
            + "         if (texture.x <= 0.5 && texture.y <= 0.5){"
            + "             texture.x = texture.x + 0.25 ;"
            + "             texture.y = texture.y + 0.25 ;"
            + "             highp vec4 base = texture2D(inputImageTexture, texture.xy);"
            + "             if(process>0.99){"
            + "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"
            + "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"
            + "             }else{"
            + "                 gl_FragColor = base;"
            + "             }"
            + "         }else if (texture.y > 0.5 && texture.x <= 0.5 ){"
            + "             texture.x = texture.x + 0.25 ;"
            + "             texture.y = texture.y - 0.25 ;"
            + "             highp vec4 base = texture2D(inputImageTexture, texture.xy);"
            + "             if(process>2.99 || process<1.99){"
            + "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"
            + "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"
            + "             }else{"
            + "                 gl_FragColor = base;"
            + "             }"
            + "         }else if (texture.y > 0.5 && texture.x > 0.5){"
            + "             texture.x = texture.x - 0.25 ;"
            + "             texture.y = texture.y - 0.25 ;"
            + "             highp vec4 base = texture2D(inputImageTexture, texture.xy);"
            + "             if(process<2.99){"
            + "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"
            + "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"
            + "             }else{"
            + "                 gl_FragColor = base;"
            + "             }"
            + "         }else{"
            + "             texture.x = texture.x - 0.25 ;"
            + "             texture.y = texture.y + 0.25 ;"
            + "             highp vec4 base = texture2D(inputImageTexture, texture.xy);"
            + "             if(process>1.99 || process<0.99){"
            + "                 highp float cintensity = 0.299*base.r + 0.587*base.g + 0.114*base.b;"
            + "                 gl_FragColor = vec4(cintensity,cintensity,cintensity,base.a);"
            + "             }else{"
            + "                 gl_FragColor = base;"
            + "             }"
            + "         }"
            + "     }else{"
            + "        vec2 tex1 = vec2(textureCoordinate.x*0.98+0.02,textureCoordinate.y*0.98);\n"
            + "        vec2 tex2 = vec2(textureCoordinate.x*0.98,textureCoordinate.y*0.98+0.02);\n"
            + "        vec2 tex3 = vec2(textureCoordinate.x*0.98+0.02,textureCoordinate.y*0.98+0.02);\n"
            + "        vec4 textureColor = texture2D(inputImageTexture, textureCoordinate.xy);\n"
            + "        vec4 textureColorR = texture2D(inputImageTexture, tex1);\n"
            + "        vec4 textureColorG = texture2D(inputImageTexture, tex2);\n"
            + "        vec4 textureColorB = texture2D(inputImageTexture, tex3);\n"
            + "        vec4 whiteColor = vec4(1.0);\n"
            + "        vec4 textureColor1 = whiteColor - ((whiteColor - vec4(textureColorR.r, 0.0, 0.0, 1.0)) * (whiteColor - textureColor));\n"
            + "        vec4 fragColor1 = vec4(mix(textureColor.rgb, textureColor1.rgb, textureColor1.a* 0.6), textureColor.a);\n"
            + "        vec4 textureColor2 = whiteColor - ((whiteColor - vec4(0.0, textureColorG.g, 0.0, 1.0)) * (whiteColor - fragColor1));\n"
            + "        vec4 fragColor2 = vec4(mix(fragColor1.rgb, textureColor2.rgb, textureColor2.a* 0.6), fragColor1.a);\n"
            + "        vec4 textureColor3 = whiteColor - ((whiteColor - vec4(0.0, 0.0, textureColorB.b, 1.0)) * (whiteColor - fragColor2));\n"
            + "        gl_FragColor = vec4(mix(fragColor2.rgb, textureColor3.rgb, textureColor3.a* 0.6), fragColor2.a);"
            + "     }"
            + " }";

    int processLoc = 0;
    /**
     * progress runs 0..1 for the sweep type and 0..4 for the grid type, matching the wrap limits
     * in animate.
     */
    float progress = 0.0f;
    int procTypeLoc = 0;
    int procType = 0;
    public boolean autoAnimate = false;
    public boolean slowMode = false;

    public GrayProgressFilter() {
        super(vertexShaderCode, fragmentShaderCode);
    }

    /**
     * Runs once per draw, so animation speed is set per frame, not by elapsed time.
     */
    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (autoAnimate) {
            animate();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        processLoc = GLES20.glGetUniformLocation(getProgram(), "process");
        procTypeLoc = GLES20.glGetUniformLocation(getProgram(), "ProcType");
        // These pushes come after the lookups, so a procType chosen before init takes effect once
        // the program exists.
        applyProgress(progress);
        setProcType(procType);
    }

    private void applyProgress(float p) {
        progress = p;
        setFloat(processLoc, progress);
    }

    /**
     * Sent as a float because the shader compares it with 0.5 and 1.5. A value of 0 or below picks
     * the sweep, 1 picks the grid, and 2 or more picks the fringe.
     */
    public void setProcType(int type) {
        procType = type;
        setFloat(procTypeLoc, (procType * 1.0f));
    }

    /**
     * Public, so it can also be stepped by hand without autoAnimate. The sweep type steps 0.015
     * (0.0075 in slowMode) and resets once past 1.0, about 67 steps a pass. Other types step 0.05
     * and reset past 4.0, about 80 steps, or roughly 20 per grid tile. Each reset goes to exactly
     * 0 and drops any overshoot.
     */
    public void animate() {
        float factor = slowMode ? 0.5f : 1.0f;
        if (procType <= 0) {
            progress += factor * 0.015f;
        } else {
            progress += factor * 0.05f;
        }
        if(procType<=0) {
            if (progress > 1.0f) progress = 0.0f;
        }else{
            if (progress > 4.0f) progress = 0.0f;
        }
        applyProgress(progress);
    }

}
