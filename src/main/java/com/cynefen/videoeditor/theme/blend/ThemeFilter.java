/*
 * Renders theme effects with OpenGL ES 2.0. One fragment shader switches on a blendMode uniform,
 * and the Java side turns each keyframed theme layer into a RenderPass that picks the shader
 * branch, textures, geometry and blend factors. Images are uploaded on the GL thread through
 * runOnDraw, and setTime turns playback time into a 0..1 progress. onDraw sends each frame either
 * to drawSingle or to drawLayers, which builds a pass per layer with buildPass and then draws it.
 * In renderMode 2, drawBlend first renders the primary and secondary configs into offscreen
 * framebuffers, then composites them under finalConfig into the target framebuffer. Progress,
 * config, images, textureFlipped and the framebuffer arrays are shared mutable state that
 * drawBlend swaps per stage and then restores.
 */
package com.cynefen.videoeditor.theme.blend;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.theme.model.ThemeBlend;
import com.cynefen.videoeditor.theme.model.ThemeConfig;
import com.cynefen.videoeditor.theme.model.ThemeData;
import com.cynefen.videoeditor.theme.model.ThemeGroup;
import com.cynefen.videoeditor.theme.model.ThemeLayer;
import com.cynefen.videoeditor.theme.model.ThemeOutput;
import com.cynefen.videoeditor.theme.model.ThemeShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.galmerix.lib.filter.gpu.father.ThreeInputFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureLoader;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;
import org.cynefen.slideshow.trans.TransRes;
import org.cynefen.slideshow.utils.VideoImageRes;

/**
 * Theme rendering filter integrating theme configs with render passes.
 */
public final class ThemeFilter extends ThreeInputFilter {

    /**
     * Vertex stage shared by every program here. The position gets w = 1 and is multiplied by
     * transformMatrix, and all three texture-coordinate attributes pass through untouched. Any
     * cropping or sprite-cell choice must therefore already be baked into the coordinate buffers
     * that buildPass produces.
     */
    private static final String basicVertex = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nattribute vec4 inputTextureCoordinate3;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvarying vec2 textureCoordinate3;\nuniform mat4 transformMatrix;\nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n    textureCoordinate3 = inputTextureCoordinate3.xy;\n}";

    // Render modes
    public int renderMode = 0; // 0 = layered theme, 1 = single pass, 2 = transition pipeline

    // Custom shader support
    protected int customProgram = -1;
    /**
     * When true, onInitialized compiles a second program, customProgram, and drawBlend switches to
     * it for stages drawn under a transition that has no theme config of its own. It stays false
     * for the no-argument constructor and for createBasic.
     */
    boolean useCustomShader = false;

    /**
     * Both reciprocals are recomputed on every output-size change; in float arithmetic a zero
     * dimension gives Infinity here rather than an exception.
     */
    float invWidth = 0f;   // 1 / width
    float invHeight = 0f;  // 1 / height

    // Global alpha multiplier
    private float alphaScale = 1.0f;

    // Default full-screen quad resources
    FloatBuffer defaultTexCoords = null;
    /**
     * Coordinates requested from TextureRotationUtil with a vertical flip. drawLayers and
     * drawBlend pair them with quadVertices whenever the input is one of this filter's framebuffer
     * textures, whose rows run opposite to an uploaded bitmap's.
     */
    FloatBuffer normalTexCoords = null;
    /**
     * Clip-space full-screen strip built in onInit. It is used instead of the caller's vertex
     * buffer whenever a layer or stage reads from one of this filter's own framebuffers.
     */
    FloatBuffer quadVertices = null;

    // Half-size render flag
    public boolean halfSize = false;

    // Textures created for the queued images
    int[] textureIds;
    /**
     * Config that the layer loop reads. drawBlend swaps it to the primary, secondary and final
     * config in turn, so finalConfig is left in place after a pipeline draw.
     */
    public ThemeConfig config = null;
    /**
     * Width divided by height; 1920x1080 gives about 1.778. buildPass compares it with 1 for
     * aspect modes 2 and 3, and with an output's own ratio for mode 1.
     */
    float aspectRatio = 1.0f;
    /**
     * Position inside the current effect, normally 0..1 from setTime. drawBlend forces it to 1 for
     * the primary stage and 0 for the secondary stage, then restores the saved value for the final
     * stage.
     */
    public float progress = 0f;
    private long endTime = 0L;
    private long currentTime = 0L;
    boolean pending = false;
    /**
     * List that buildPass searches by ThemeImage.id to resolve blend inputs below 100. drawBlend
     * replaces it per stage, so after a pipeline draw it holds the final input list built there.
     */
    List<ThemeImage> images = null;
    /**
     * Live particles kept across frames. emitParticles tops the list up to the layer's flipMode
     * count and drops any particle whose alpha falls to zero or below.
     */
    private List<Particle> particles = null;
    public boolean pendingUpdate = false;
    /**
     * Holds 3 or 4 floats in 0..1. With 3 entries buildPass adds alpha 1; in renderMode 1 any
     * other length becomes opaque black.
     */
    public float[] fillColor = null;

    // Simplified path transform parameters
    boolean transformSet = false;
    /**
     * Start/end pairs that buildPass interpolates by progress into pass.matrix[0..5]. Because the
     * matrix is uploaded column-major without transpose, these reach the shader as scalePos[0].x
     * (first scale), scalePos[0].y (second scale), scalePos[0].zw (first offset) and
     * scalePos[1].xy (second offset).
     */
    private float startScaleX = 1.0F;
    private float endScaleX = 1.0F;
    private float startScaleY = 1.0F;
    private float endScaleY = 1.0F;
    /**
     * Offsets are stored already passed through scaledOffset, so they match the shader's
     * centre-relative zoom; the zero defaults give no shift at scale 1.
     */
    private PointF startPos1 = new PointF(0.0F, 0.0F);
    private PointF endPos1 = new PointF(0.0F, 0.0F);
    private PointF startPos2 = new PointF(0.0F, 0.0F);
    private PointF endPos2 = new PointF(0.0F, 0.0F);

    // Enable flag
    public boolean enabled = true;

    // Base offset matrix
    private float[] baseMatrix = null;

    /**
     * Inputs of the renderMode 2 pipeline, read by drawBlend on every frame. Each resource's tag
     * must be a ThemeConfig, and primaryRes.transition may carry one more config.
     */
    public InputRes primaryRes = null;
    public InputRes secondaryRes = null;
    /**
     * drawBlend installs firstImages for the primary stage, secondImages for the secondary stage
     * and finalImages for the final stage. onDestroy clears these lists in place, which also
     * empties any list the caller still holds.
     */
    public List<ThemeImage> firstImages = null;
    public List<ThemeImage> secondImages = null;
    public List<ThemeImage> finalImages = null;
    public ThemeConfig finalConfig = null;

    /**
     * Framebuffer the final stage renders into. drawBlend stores the caller's value with negatives
     * replaced by 0, the default framebuffer.
     */
    int targetFbo = -1;
    /**
     * Framebuffer a layer draws into when its outputIndex does not name an extra buffer; drawBlend
     * rebinds it before each stage.
     */
    int currentFbo = -1;

    /**
     * frameTextures and frameBuffers own the GL objects made by createFramebuffers, with one
     * texture attached to each framebuffer of the same index.
     */
    int[] frameTextures;
    int[] frameBuffers;
    /**
     * Tails of frameTextures/frameBuffers after the stage-output slots, which themes address as id
     * 100 + index. They copy ids rather than own objects, so releaseFramebuffers only drops these
     * references.
     */
    int[] extraFrameTextures;
    int[] extraFrameBuffers;

    /**
     * Uniform locations for the current program. onInit fills them from getProgram(), and
     * setupProgram refreshes them whenever drawBlend switches programs, because locations can
     * differ between linked programs.
     */
    private int mixCoefLocation;
    private int newColorLocation;
    private int blendModeLocation;
    private int scalePosLocation;

    // Sources for the custom program
    protected String fragmentShader;
    /**
     * Sources stored only by the custom constructor and compiled in onInitialized; otherwise they
     * stay null.
     */
    protected String vertexShader;

    // Shared shader core
    public static String getFullShaderBody() {
        // GLSL statements that read the scalePos layout buildPass writes. [0].x and [0].y are the
        // two scales, [0].zw and [1].xy the two offsets. [3].y comes from setBaseOffset through
        // matrix[13], and [3].z is progress through matrix[14].
        return "   highp vec2 pt1 = vec2(textureCoordinate.xy);" +
                "   highp vec2 pt2 = vec2(textureCoordinate2.xy);" +
                "   int useP1 = 1;" +
                "   highp float mscale = scalePos[0].x;" +
                "   highp float mscale2 = scalePos[0].y;" +
                "   mediump vec2 moveXY = vec2(scalePos[0].z,scalePos[0].w);" +
                "   mediump vec2 moveXY2 = vec2(scalePos[1].x,scalePos[1].y);" +
                "   lowp vec4 bgColor = newColor;" +
                "   lowp float isMoveDst = scalePos[3].y;" +
                "    lowp float transPercent = scalePos[3].z;";
    }

    // Short shader core
    public static String getShortShaderBody() {
        // Subset of the full body for shaders that handle one input only: the first scale, first
        // offset, background colour and progress.
        return "   highp vec2 pt1 = vec2(textureCoordinate.xy);" +
                "   highp float mscale = scalePos[0].x;" +
                "   mediump vec2 moveXY = vec2(scalePos[0].z,scalePos[0].w);" +
                "   lowp vec4 bgColor = newColor;" +
                "   lowp float transPercent = scalePos[3].z;";
    }

    /**
     * Default layered filter; renderMode 0 makes onDraw run the layer loop with this full shader.
     */
    public ThemeFilter() {
        // The shader picks a branch by the float blendMode, which drawLayers and drawQuad set from
        // the pass type. Branches: 0 zooms and offsets the input (scale 2 with offset 0 maps x
        // 0..1 to 0.25..0.75, the centre half) with newColor outside; 1 tints by alpha; 2
        // premultiplies; 3 mixes input 2 over the base; 4 screens; 5 blends two zoomed images
        // through a mask with sub-mode scalePos[3].w; 6 to 8 mask input 2 by input 3; 9 fills
        // newColor; higher values pass through.
        super(basicVertex,
                "varying highp vec2 textureCoordinate;" +
                        "varying highp vec2 textureCoordinate2;" +
                        "varying highp vec2 textureCoordinate3;" +
                        "uniform sampler2D inputImageTexture;" +
                        "uniform sampler2D inputImageTexture2;" +
                        "uniform sampler2D inputImageTexture3;" +
                        "uniform lowp float mixCOEF;" +
                        "uniform lowp float blendMode;" +
                        "uniform lowp vec4 newColor;" +
                        "uniform highp mat4 scalePos;" +
                        "void main()" +
                        "{\n" +
                        "    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    if(blendMode < 0.5){ \n" +

                        "       highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);\n" +
                        "       pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;\n" +
                        "       pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;\n" +
                        "       if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){\n" +
                        "           gl_FragColor = newColor;" +
                        "       }else{" +
                        "           gl_FragColor = texture2D(inputImageTexture, pt1);\n" +
                        "       }" +
                        "    }else if(blendMode < 1.5){ \n" +
                        "       gl_FragColor = vec4(newColor.rgb*base.a*mixCOEF, base.a*mixCOEF);\n" +
                        "    }else if(blendMode < 2.5){ \n" +
                        "       gl_FragColor = vec4(base.rgb*base.a*mixCOEF,base.a*mixCOEF);\n" +
                        "    }else if(blendMode < 3.5){ \n" +
                        "       highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                        "       gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a*mixCOEF),base.a);\n" +
                        "    }else if(blendMode < 4.5){ \n" +
                        "       highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                        "       gl_FragColor = vec4(1.0 - (1.0 - overlay.rgb * mixCOEF)*(1.0 - base.rgb),base.a);\n" +
                        "    }else if(blendMode < 5.5){ \n" +
                        "       highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);\n" +
                        "       pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;\n" +
                        "       pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;\n" +
                        "       if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){\n" +
                        "           base = newColor;\n" +
                        "       }else{\n" +
                        "           base = texture2D(inputImageTexture, pt1);\n" +
                        "       }\n" +
                        "       highp vec2 pt2 = vec2(textureCoordinate3.x,textureCoordinate3.y);" +
                        "       highp vec4 overlay = vec4(0.0);\n" +
                        "       pt2.x = ((scalePos[0].y - 1.0)*0.5 + pt2.x)/scalePos[0].y + scalePos[1].x;\n" +
                        "       pt2.y = ((scalePos[0].y - 1.0)*0.5 + pt2.y)/scalePos[0].y + scalePos[1].y;\n" +
                        "       if(pt2.x>1.0 || pt2.y>1.0 || pt2.x<0.0 || pt2.y<0.0){" +
                        "           overlay = newColor;" +
                        "       }else{" +
                        "           overlay = texture2D(inputImageTexture3, pt2);\n" +
                        "       }" +
                        "        highp vec4 trans = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                        "        if(scalePos[3].w<0.5){" +
                        "           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,trans.r), 1.0);\n" +
                        "        }else if(scalePos[3].w<1.5){" +
                        "           gl_FragColor = vec4(mix(overlay.rgb,base.rgb,trans.r), 1.0);\n" +
                        "        }else if(scalePos[3].w<2.5){" +
                        "           gl_FragColor = vec4(mix(overlay.rgb,base.rgb,trans.a), 1.0);\n" +
                        "        }else if(scalePos[3].w<3.5){" +
                        "           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,trans.a), 1.0);\n" +
                        "        }else if(scalePos[3].w<4.5){" +
                        "           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,mixCOEF), 1.0);\n" +
                        "        }else if(scalePos[3].w<5.5){" +
                        "           if(trans.r*mixCOEF>0.5){" +
                        "               gl_FragColor = overlay*mixCOEF;" +
                        "           }else{" +
                        "               gl_FragColor = base*mixCOEF;" +
                        "           }" +
                        "}else{" +
                        "           if(trans.a*mixCOEF>0.5){" +
                        "               gl_FragColor = overlay*mixCOEF;" +
                        "           }else{" +
                        "               gl_FragColor = base*mixCOEF;" +
                        "           }" +
                        "}" +
                        "    }else if(blendMode < 8.5){ \n" +
                        "       highp vec4 src = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                        "       highp vec4 mask = texture2D(inputImageTexture3, textureCoordinate3);\n" +
                        "        if(scalePos[3].w < 0.5){" +
                        "           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.a)*mixCOEF, src.a*mask.a*mixCOEF);\n" +
                        "        }else if(scalePos[3].w < 1.5){" +
                        "           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.a)*mixCOEF, src.a*(1.0 - mask.a)*mixCOEF);\n" +
                        "        }else if(scalePos[3].w < 2.5){" +
                        "           if(mask.a*mixCOEF>0.5){" +
                        "               gl_FragColor = src*mixCOEF;" +
                        "           }else{" +
                        "               gl_FragColor = newColor*mixCOEF;" +
                        "           }" +
                        "        }else if(scalePos[3].w < 3.5){" +
                        "           if(mask.a*mixCOEF<0.5){" +
                        "               gl_FragColor = src*mixCOEF;" +
                        "           }else{" +
                        "               gl_FragColor = vec4(newColor.rgb*mixCOEF,newColor.a*mixCOEF);" +
                        "           }" +
                        "        }else if(scalePos[3].w < 4.5){" +
                        "           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.r)*mixCOEF, (1.0 - mask.r)*src.a*mixCOEF);\n" +
                        "        }else if(scalePos[3].w < 5.5){" +
                        "           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.r)*mixCOEF, mask.r*src.a*mixCOEF);\n" +
                        "        }else if(scalePos[3].w < 6.5){" +
                        "           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.r)*mixCOEF, src.a*mixCOEF);\n" +
                        "        }else{\n" +
                        "           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.r)*mixCOEF, src.a*mixCOEF);\n" +
                        "        }" +
                        "    }else if(blendMode < 9.5){ \n" +
                        "        gl_FragColor = newColor*mixCOEF;" +
                        "    }else{\n" +
                        "        gl_FragColor = base;\n" +
                        "    }\n" +
                        "}");
        // The field already defaults to 0; setting it here keeps this constructor on the layered
        // path.
        this.renderMode = 0;
    }

    /**
     * Prepends only the shared declarations. The caller's body must supply main() and may use any
     * declared sampler or uniform.
     */
    private ThemeFilter(String fragBody) {
        super(basicVertex, "varying highp vec2 textureCoordinate;" +
                "varying highp vec2 textureCoordinate2;" +
                "varying highp vec2 textureCoordinate3;" +
                "uniform sampler2D inputImageTexture;" +
                "uniform sampler2D inputImageTexture2;" +
                "uniform sampler2D inputImageTexture3;" +
                "uniform lowp float mixCOEF;" +
                "uniform lowp float blendMode;" +
                "uniform lowp vec4 newColor;" +
                "uniform highp mat4 scalePos;" + fragBody);
    }

    /**
     * With custom set, a second program from the same full layered shader is built in
     * onInitialized. drawBlend switches to it for stages drawn without a transition config.
     */
    public ThemeFilter(String fragBody, boolean custom) {
        // Same declaration prefix as the private constructor, followed by the caller's main().
        super(basicVertex, "varying highp vec2 textureCoordinate;" +
                "varying highp vec2 textureCoordinate2;" +
                "varying highp vec2 textureCoordinate3;" +
                "uniform sampler2D inputImageTexture;" +
                "uniform sampler2D inputImageTexture2;" +
                "uniform sampler2D inputImageTexture3;" +
                "uniform lowp float mixCOEF;" +
                "uniform lowp float blendMode;" +
                "uniform lowp vec4 newColor;" +
                "uniform highp mat4 scalePos;" + fragBody);
        this.useCustomShader = custom;
        // The custom program source is a copy of the default layered shader, so every blendMode
        // branch that drawLayers relies on stays available when drawBlend swaps to it.
        if (custom) {
            this.vertexShader = basicVertex;
            this.fragmentShader = "varying highp vec2 textureCoordinate;" +
                    "varying highp vec2 textureCoordinate2;" +
                    "varying highp vec2 textureCoordinate3;" +
                    "uniform sampler2D inputImageTexture;" +
                    "uniform sampler2D inputImageTexture2;" +
                    "uniform sampler2D inputImageTexture3;" +
                    "uniform lowp float mixCOEF;" +
                    "uniform lowp float blendMode;" +
                    "uniform lowp vec4 newColor;" +
                    "uniform highp mat4 scalePos;" +
                    "void main()" +
                    "{\n" +
                    "    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    if(blendMode < 0.5){ \n" +

                    "       highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);\n" +
                    "       pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;\n" +
                    "       pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;\n" +
                    "       if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){\n" +
                    "           gl_FragColor = newColor;" +
                    "       }else{" +
                    "           gl_FragColor = texture2D(inputImageTexture, pt1);\n" +
                    "       }" +
                    "    }else if(blendMode < 1.5){ \n" +
                    "       gl_FragColor = vec4(newColor.rgb*base.a*mixCOEF, base.a*mixCOEF);\n" +
                    "    }else if(blendMode < 2.5){ \n" +
                    "       gl_FragColor = vec4(base.rgb*base.a*mixCOEF,base.a*mixCOEF);\n" +
                    "    }else if(blendMode < 3.5){ \n" +
                    "       highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                    "       gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a*mixCOEF),base.a);\n" +
                    "    }else if(blendMode < 4.5){ \n" +
                    "       highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                    "       gl_FragColor = vec4(1.0 - (1.0 - overlay.rgb * mixCOEF)*(1.0 - base.rgb),base.a);\n" +
                    "    }else if(blendMode < 5.5){ \n" +
                    "       highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);\n" +
                    "       pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;\n" +
                    "       pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;\n" +
                    "       if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){\n" +
                    "           base = newColor;\n" +
                    "       }else{\n" +
                    "           base = texture2D(inputImageTexture, pt1);\n" +
                    "       }\n" +
                    "       highp vec2 pt2 = vec2(textureCoordinate3.x,textureCoordinate3.y);" +
                    "       highp vec4 overlay = vec4(0.0);\n" +
                    "       pt2.x = ((scalePos[0].y - 1.0)*0.5 + pt2.x)/scalePos[0].y + scalePos[1].x;\n" +
                    "       pt2.y = ((scalePos[0].y - 1.0)*0.5 + pt2.y)/scalePos[0].y + scalePos[1].y;\n" +
                    "       if(pt2.x>1.0 || pt2.y>1.0 || pt2.x<0.0 || pt2.y<0.0){" +
                    "           overlay = newColor;" +
                    "       }else{" +
                    "           overlay = texture2D(inputImageTexture3, pt2);\n" +
                    "       }" +
                    "        highp vec4 trans = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                    "        if(scalePos[3].w<0.5){" +
                    "           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,trans.r), 1.0);\n" +
                    "        }else if(scalePos[3].w<1.5){" +
                    "           gl_FragColor = vec4(mix(overlay.rgb,base.rgb,trans.r), 1.0);\n" +
                    "        }else if(scalePos[3].w<2.5){" +
                    "           gl_FragColor = vec4(mix(overlay.rgb,base.rgb,trans.a), 1.0);\n" +
                    "        }else if(scalePos[3].w<3.5){" +
                    "           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,trans.a), 1.0);\n" +
                    "        }else if(scalePos[3].w<4.5){" +
                    "           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,mixCOEF), 1.0);\n" +
                    "        }else if(scalePos[3].w<5.5){" +
                    "           if(trans.r*mixCOEF>0.5){" +
                    "               gl_FragColor = overlay*mixCOEF;" +
                    "           }else{" +
                    "               gl_FragColor = base*mixCOEF;" +
                    "           }" +
                    "}else{" +
                    "           if(trans.a*mixCOEF>0.5){" +
                    "               gl_FragColor = overlay*mixCOEF;" +
                    "           }else{" +
                    "               gl_FragColor = base*mixCOEF;" +
                    "           }" +
                    "}" +
                    "    }else if(blendMode < 8.5){ \n" +
                    "       highp vec4 src = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                    "       highp vec4 mask = texture2D(inputImageTexture3, textureCoordinate3);\n" +
                    "        if(scalePos[3].w < 0.5){" +
                    "           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.a)*mixCOEF, src.a*mask.a*mixCOEF);\n" +
                    "        }else if(scalePos[3].w < 1.5){" +
                    "           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.a)*mixCOEF, src.a*(1.0 - mask.a)*mixCOEF);\n" +
                    "        }else if(scalePos[3].w < 2.5){" +
                    "           if(mask.a*mixCOEF>0.5){" +
                    "               gl_FragColor = src*mixCOEF;" +
                    "           }else{" +
                    "               gl_FragColor = newColor*mixCOEF;" +
                    "           }" +
                    "        }else if(scalePos[3].w < 3.5){" +
                    "           if(mask.a*mixCOEF<0.5){" +
                    "               gl_FragColor = src*mixCOEF;" +
                    "           }else{" +
                    "               gl_FragColor = vec4(newColor.rgb*mixCOEF,newColor.a*mixCOEF);" +
                    "           }" +
                    "        }else if(scalePos[3].w < 4.5){" +
                    "           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.r)*mixCOEF, (1.0 - mask.r)*src.a*mixCOEF);\n" +
                    "        }else if(scalePos[3].w < 5.5){" +
                    "           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.r)*mixCOEF, mask.r*src.a*mixCOEF);\n" +
                    "        }else if(scalePos[3].w < 6.5){" +
                    "           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.r)*mixCOEF, src.a*mixCOEF);\n" +
                    "        }else{\n" +
                    "           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.r)*mixCOEF, src.a*mixCOEF);\n" +
                    "        }" +
                    "    }else if(blendMode < 9.5){ \n" +
                    "        gl_FragColor = newColor*mixCOEF;" +
                    "    }else{\n" +
                    "        gl_FragColor = base;\n" +
                    "    }\n" +
                    "}";
        }
    }

    /**
     * Builds a filter with only the zoom/offset branch. renderMode 1 makes onDraw call drawSingle,
     * and every blendMode value behaves like 0 in this shader.
     */
    public static ThemeFilter createBasic() {
        ThemeFilter f = new ThemeFilter("void main(){\n" +
                "    highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                "    pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;" +
                "    pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;" +
                "   if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){" +
                "       gl_FragColor = newColor;" +
                "   }else{" +
                "       gl_FragColor = texture2D(inputImageTexture, pt1);\n" +
                "   }" +
                "}");
        // Set after construction because the private constructor leaves renderMode at its default
        // 0.
        f.renderMode = 1;
        return f;
    }

    /**
     * Makes program current and re-queries every attribute and uniform location into the inherited
     * fields, so later draws address that program. A -1 program returns at once, leaving the old
     * program and locations in use.
     */
    private void setupProgram(int program) {
        if (program == -1) return;
        GLES20.glUseProgram(program);
        glAttribPosition = GLES20.glGetAttribLocation(program, "position");
        glUniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        mixturePercentLocation = GLES20.glGetUniformLocation(program, "mixturePercent");
        transformMatrixLocation = GLES20.glGetUniformLocation(program, "transformMatrix");
        mixCoefLocation = GLES20.glGetUniformLocation(program,
                "mixCOEF");
        newColorLocation = GLES20.glGetUniformLocation(program,
                "newColor");
        blendModeLocation = GLES20.glGetUniformLocation(program,
                "blendMode");
        scalePosLocation = GLES20.glGetUniformLocation(program,
                "scalePos");
        glAttribTextureCoordinate2 = GLES20.glGetAttribLocation(program,
                "inputTextureCoordinate2");
        glUniformTexture2 = GLES20.glGetUniformLocation(program,
                "inputImageTexture2");
        // Attributes 2 and 3 are enabled here once; the drawing code disables them after each draw
        // and re-enables them when it needs them.
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate2);
        glAttribTextureCoordinate3 = GLES20.glGetAttribLocation(program,
                "inputTextureCoordinate3");
        glUniformTexture3 = GLES20.glGetUniformLocation(program,
                "inputImageTexture3");
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate3);
        initialized = true;
        // mixturePercent and transformMatrix are per-program uniform state, so they are set again
        // after every switch; transformMatrix comes from the inherited field.
        GLES20.glUniform1f(mixturePercentLocation, 1.0F);
        GLES20.glUniformMatrix4fv(transformMatrixLocation, 1, false, transformMatrix, 0);
    }

    /**
     * Initialize GL resources and default meshes.
     */
    @Override
    public final void onInit() {
        // Programs from an earlier init are deleted first so repeated initialisation does not keep
        // old programs alive; customProgram is rebuilt in onInitialized.
        if (glProgId != -1) {
            GLES20.glDeleteProgram(glProgId);
            glProgId = -1;
        }
        if (customProgram != -1) {
            GLES20.glDeleteProgram(customProgram);
            customProgram = -1;
        }
        super.onInit();
        // 32 bytes hold four (u,v) pairs in native order for the triangle strip. The order matches
        // quadVertices, so the bottom-left vertex samples v = 1.
        defaultTexCoords = ByteBuffer.allocateDirect(32)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        defaultTexCoords.put(new float[]{
                0F, 1F,
                1F, 1F,
                0F, 0F,
                1F, 0F
        }).position(0);

        float[] normCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        normalTexCoords = ByteBuffer.allocateDirect(normCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        normalTexCoords.put(normCoords).position(0);
        // Full-screen quad in clip space, drawn as a triangle strip
        quadVertices = ByteBuffer.allocateDirect(32)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        quadVertices.put(new float[]{
                -1F, -1F,
                1F, -1F,
                -1F, 1F,
                1F, 1F
        }).position(0);
        // Locations of the layered shader's own uniforms, read after super.onInit so that
        // getProgram() refers to this init's program.
        mixCoefLocation = GLES20.glGetUniformLocation(getProgram(),
                "mixCOEF");
        newColorLocation = GLES20.glGetUniformLocation(getProgram(),
                "newColor");
        blendModeLocation = GLES20.glGetUniformLocation(getProgram(),
                "blendMode");
        scalePosLocation = GLES20.glGetUniformLocation(getProgram(),
                "scalePos");

        // Uses Rotation.NORMAL with no flips for the inherited coordinate state.
        setRotation(Rotation.NORMAL, false, false);
    }

    /**
     * The custom program is compiled after the superclass finishes its init; its uniform locations
     * are looked up only when setupProgram switches to it.
     */
    @Override
    public final void onInitialized() {
        super.onInitialized();
        if (useCustomShader) {
            customProgram = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        }
    }

    /**
     * Queue primary image textures.
     */
    public final void queueImages(final List<ThemeImage> firstImages) {
        // Uploads run on the GL thread at the start of the next onDraw or drawBlend, so texture
        // ids appear on the ThemeImage objects only once that draw begins.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Any ids still recorded in textureIds are deleted and the array dropped before
                // the new list is processed; both queue methods share this array.
                int[] ids = textureIds;
                if (ids != null) {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] != -1) {
                            GLES20.glDeleteTextures(1, new int[]{ids[i]}, 0);
                            textureIds[i] = -1;
                        }
                    }
                    textureIds = null;
                }
                // A null or empty list leaves textureIds null and uploads nothing.
                if (firstImages != null && firstImages.size() > 0) {
                    textureIds = new int[firstImages.size()];
                    for (int i = 0; i < textureIds.length; i++) {
                        textureIds[i] = -1;
                    }
                    Iterator it = firstImages.iterator();

                    while (it.hasNext()) {
                        ThemeImage ti = (ThemeImage) it.next();
                        int tid = -1;
                        // Source priority is an asset path first, then a ready texture bitmap,
                        // then a vertically flipped copy of bitmap. An image with none of the
                        // three fails on ti.bitmap.
                        if (ti.assetPath != null) {
                            tid = TextureLoader.loadAssetTexture(ti.assetPath, "image", 1);
                        } else if (ti.textureBitmap != null) {
                            tid = OpenGlUtils.loadTexture(ti.textureBitmap, 0, false);
                        } else {
                            // postScale(1, -1) mirrors the rows, so this queue uploads plain
                            // bitmaps upside down relative to queueSecondImages.
                            Matrix mtx = new Matrix();
                            mtx.postScale(1.0F, -1.0F);
                            Bitmap bitmap = Bitmap.createBitmap(ti.bitmap, 0, 0, ti.bitmap.getWidth(),
                                    ti.bitmap.getHeight(), mtx, false);
                            tid = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                            // Only the temporary copy is recycled; ti.bitmap stays with the
                            // caller.
                            bitmap.recycle();
                        }
                        // The loaded id is kept on the image itself, which is where buildPass,
                        // emitParticles and drawBlend read it.
                        ti.textureId = tid;
                    }
                }
            }
        });
    }

    /**
     * Queue secondary image textures (upright orientation).
     */
    public final void queueSecondImages(final List<ThemeImage> secondImages) {
        // Same upload flow as queueImages, except that plain bitmaps are copied without the
        // vertical flip. It also clears the shared textureIds array, so calling it after
        // queueImages drops that array's entries.
        runOnDraw(new Runnable() {
            public void run() {
                if (textureIds != null) {
                    for (int textureIndex = 0; textureIndex < textureIds.length;
                         textureIndex++) {
                        if (textureIds[textureIndex] != -1) {
                            GLES20.glDeleteTextures(1, new int[]{textureIds[textureIndex]}, 0);
                            textureIds[textureIndex] = -1;
                        }
                    }
                    textureIds = null;
                }

                // A null or empty list returns after the clean-up, with textureIds left null.
                if (secondImages == null || secondImages.size() <= 0) {
                    return;
                }

                textureIds = new int[secondImages.size()];
                for (int textureIndex = 0; textureIndex < textureIds.length; textureIndex++) {
                    textureIds[textureIndex] = -1;
                }

                Iterator it = secondImages.iterator();
                while (it.hasNext()) {
                    ThemeImage ti = (ThemeImage) it.next();
                    int textureId = -1;
                    if (ti.assetPath != null) {
                        textureId = TextureLoader.loadAssetTexture(ti.assetPath, "image", 1);
                    } else if (ti.textureBitmap != null) {
                        textureId = OpenGlUtils.loadTexture(ti.textureBitmap, 0, false);
                    } else {
                        Matrix m = new Matrix();
                        // A scale of 1 on both axes keeps the copy upright.
                        m.postScale(1.0F, 1.0F);
                        Bitmap upright = Bitmap.createBitmap(ti.bitmap, 0, 0, ti.bitmap.getWidth(), ti.bitmap.getHeight(), m, false);
                        textureId = OpenGlUtils.loadTexture(upright, OpenGlUtils.NO_TEXTURE, false);
                        upright.recycle();
                    }
                    ti.textureId = textureId;
                }
            }
        });
    }

    /**
     * Update size-dependent values and drop the intermediate framebuffers.
     */
    @Override
    public final void onOutputSizeChanged(int width, int height) {
        // The superclass records outputWidth/outputHeight first; createFramebuffers later uses
        // them for texture sizes.
        super.onOutputSizeChanged(width, height);
        aspectRatio = 1.0F * (float) width / (float) height;
        invWidth = 1.0F / (float) width;
        invHeight = 1.0F / (float) height;
        // Offscreen buffers sized for the old output are deleted. drawBlend and drawLayers
        // recreate them on the next draw because the arrays are then null.
        releaseFramebuffers();
    }

    /**
     * Release GL resources and cached data.
     */
    @Override
    public final void onDestroy() {
        // The custom program is deleted after the superclass teardown; onInit would rebuild both
        // programs if the filter is reused.
        super.onDestroy();
        if (customProgram != -1) {
            GLES20.glDeleteProgram(customProgram);
            customProgram = -1;
        }
        config = null;
        // releaseTextures deletes only ids recorded in textureIds; ids stored on ThemeImage
        // objects are not touched here.
        releaseTextures();

        // clear() empties the very lists handed in through setConfig and the public fields, so
        // callers that reuse those lists find them empty.
        if (images != null) {
            images.clear();
            images = null;
        }
        if (particles != null) {
            particles.clear();
            particles = null;
        }
        if (firstImages != null) {
            firstImages.clear();
            firstImages = null;
        }
        if (secondImages != null) {
            secondImages.clear();
            secondImages = null;
        }
        if (finalImages != null) {
            finalImages.clear();
            finalImages = null;
        }

        targetFbo = -1;
        primaryRes = null;
        secondaryRes = null;
        finalConfig = null;
        // The framebuffer textures and framebuffers are deleted last, after the state that refers
        // to their slots has been dropped.
        releaseFramebuffers();
    }

    /**
     * Destroy GL textures created from provided resources.
     */
    public final void releaseTextures() {
        // Deletes each recorded id other than -1, then drops the array, so a second call does
        // nothing.
        if (textureIds != null) {
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] != -1) {
                    GLES20.glDeleteTextures(1, new int[]{textureIds[i]}, 0);
                    textureIds[i] = -1;
                }
            }
            textureIds = null;
        }
    }

    /**
     * Stores the config and image list for the layered path and queues the image uploads for the
     * next draw. half halves particle velocities in emitParticles.
     */
    public final void setConfig(ThemeConfig config, List<ThemeImage> images, boolean half) {
        this.config = config;
        this.halfSize = half;
        this.images = images;
        queueImages(images);
    }

    /**
     * Set playback time and update progress.
     */
    public final void setTime(long duration, long time) {
        // Both arguments are stored unchanged. progress is derived only when a config is set; with
        // no config it keeps its previous value.
        this.endTime = duration;
        this.currentTime = time;

        // config.endTime, when positive, replaces duration as the end of the window, and
        // config.maxItems serves as the repeat interval. When neither is positive, progress is 0.
        if (config != null) {
            long startTime = config.startTime;
            long effectDuration = config.endTime;
            long repeatInterval = config.maxItems;

            if (effectDuration > 0L) {
                duration = effectDuration;
            } else if (repeatInterval <= 0L) {
                progress = 0.0F;
                return;
            }

            // Inside [startTime, end] progress loops within each interval. Example: start 1000,
            // end 5000, interval 1000 and time 3500 give 2500 elapsed, 2 whole intervals and a
            // remainder of 500, so progress is 0.5.
            if (time >= startTime && time <= duration) {
                if (repeatInterval > 0L) {
                    if (repeatInterval < duration - startTime) {
                        long intervalStart = (time - startTime) / repeatInterval;
                        long intervalOffset = (time - startTime) - intervalStart
                                * repeatInterval;
                        progress = (float) intervalOffset
                                * 1.0F / (float) repeatInterval;
                    } else {
                        // An interval at least as long as the window does not loop. With interval
                        // 6000, start 1000, end 5000 and time 3000, progress is 2000 / 6000 ≈
                        // 0.333, so such an effect never reaches 1 inside its window.
                        progress = (float) (time - startTime)
                                * 1.0F / (float) repeatInterval;
                    }
                } else {
                    progress = 0.0F;
                }
            } else {
                // Times outside the window reset progress to 0 rather than holding the last value.
                progress = 0.0F;
            }
        }
    }

    /**
     * Build a render pass from a layer configuration.
     */
    private RenderPass buildPass(ThemeData themeData, ThemeLayer layer, int textureId,
                                 FloatBuffer buffer, FloatBuffer primaryCoords, float progress) {
        // Turns one layer into a RenderPass. It resolves the layer's blend, shape and input
        // textures, evaluates keyframes at progress, transforms vertices and texture coordinates,
        // and picks the draw type and GL blend factors that drawLayers or drawSingle consume. A
        // null layer yields only colour and matrix; a layer with flipMode > 0 is handed to
        // emitParticles.
        int tid = textureId;
        RenderPass pass = new RenderPass();
        pass.textures = new ArrayList<>();
        pass.vertices = new ArrayList<>();
        pass.texCoords = new ArrayList<>();
        // The 16 floats go to the scalePos uniform column-major: indices 0..3 are scalePos[0],
        // 4..7 scalePos[1] and 12..15 scalePos[3]. Only indices 0..5, 13, 14 and 15 are ever
        // written.
        pass.matrix = new float[16];
        for (int i = 0; i < 16; i++) {
            pass.matrix[i] = 0.0F;
        }
        // Copying baseMatrix carries setBaseOffset's value at index 13 into scalePos[3].y; indices
        // 0..5 are overwritten just below.
        if (baseMatrix != null) {
            for (int i = 0; i < 16; i++) {
                pass.matrix[i] = baseMatrix[i];
            }
        }

        // Defaults are both scales 1 and both offsets 0, which makes the shader's zoom branch
        // sample the input unchanged.
        pass.matrix[0] = 1.0F;
        pass.matrix[1] = 1.0F;
        pass.matrix[2] = 0.0F;
        pass.matrix[3] = 0.0F;
        pass.matrix[4] = 0.0F;
        pass.matrix[5] = 0.0F;
        // Particle layers bypass everything below, including blend lookup and colour keys;
        // emitParticles fills the pass.
        if (layer != null && layer.flipMode > 0) {
            emitParticles(layer, pass);
            return pass;
        }
        // Linear interpolation by progress. Example: startScaleX 1, endScaleX 1.5 and progress 0.4
        // give 1 + 0.5 * 0.4 = 1.2 in matrix[0].
        if (transformSet && startPos1 != null && endPos1 != null
                && endPos2 != null && startPos2 != null) {
            pass.matrix[0] = startScaleX + (endScaleX - startScaleX) * progress;
            pass.matrix[1] = startScaleY + (endScaleY - startScaleY) * progress;
            pass.matrix[2] = startPos1.x + (endPos1.x - startPos1.x) * progress;
            pass.matrix[3] = startPos1.y + (endPos1.y - startPos1.y) * progress;
            pass.matrix[4] = startPos2.x + (endPos2.x - startPos2.x) * progress;
            pass.matrix[5] = startPos2.y + (endPos2.y - startPos2.y) * progress;
        }

        // Index 14 reaches the shader as scalePos[3].z, the transPercent read by the shared shader
        // bodies.
        pass.matrix[14] = progress;
        // Without a layer the pass has no textures, only a matrix and a colour. Outside renderMode
        // 1 its colour stays null, so drawQuad leaves newColor as last uploaded.
        if (layer == null) {
            // Single pass without layer config
            if (renderMode == 1 && fillColor != null) {
                if (fillColor.length == 3) {
                    pass.color = new float[]{fillColor[0], fillColor[1], fillColor[2], 1.0F};
                } else if (fillColor.length == 4) {
                    pass.color = new float[]{fillColor[0], fillColor[1], fillColor[2], fillColor[3]};
                } else {
                    pass.color = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
                }
            } else if (renderMode == 1) {
                pass.color = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
            }
            return pass;
        }
        ThemeBlend blend = null;
        ThemeShape shape = null;

        // Both lookups are guarded by an index-range check against the list size but then matched
        // by id, taking the first entry with that id. When no id matches, blend or shape stays
        // null.
        if (layer.type >= 0 && themeData != null) {
            if (themeData.blends != null && layer.type >= 0
                    && layer.type < themeData.blends.size()) {

                Iterator it = themeData.blends.iterator();

                while (it.hasNext()) {
                    ThemeBlend tb = (ThemeBlend) it.next();
                    if (layer.type == tb.id) {
                        blend = tb;
                        break;
                    }
                }
            }
            if (themeData.shapes != null && layer.textureIndex >= 0
                    && layer.textureIndex < themeData.shapes.size()) {

                Iterator s_it = themeData.shapes.iterator();
                while (s_it.hasNext()) {
                    ThemeShape ts = (ThemeShape) s_it.next();
                    if (layer.textureIndex == ts.id) {
                        shape = ts;
                        break;
                    }
                }
            }
        }
        // Input ids: -100 means no input, -1 means the layer's current input tid, ids below 100
        // name a ThemeImage in images, and 100 and above name extraFrameTextures[id - 100].
        // Example: inputId 102 reads slot 2 and needs at least three extra buffers.
        int tid_1 = -100;
        ThemeImage img1 = null;
        int tid_2 = -100;
        ThemeImage img2 = null;
        if (blend != null) {
            // All input resolution needs a non-null images list; without it both ids stay -100,
            // even for an input id of -1.
            if (images != null) {

                if (blend.inputId != -100) {
                    if (blend.inputId != -1) {
                        if (blend.inputId < 100) {
                            Iterator imgs_it = images.iterator();

                            while (imgs_it.hasNext()) {
                                ThemeImage ti = (ThemeImage) imgs_it.next();
                                if (ti.id == blend.inputId) {
                                    img1 = ti;
                                    tid_1 = ti.textureId;
                                    break;
                                }
                            }

                        } else if (extraFrameBuffers != null && extraFrameBuffers.length >=
                                blend.inputId - 100 + 1) {

                            tid_1 = extraFrameTextures[blend.inputId - 100];
                            if (tid_1 != -1) {
                                // A synthetic ThemeImage marks framebuffer inputs as flipped,
                                // which later selects the flipped texture coordinates.
                                img1 = new ThemeImage();
                                img1.id = blend.inputId;
                                img1.textureId = tid_1;
                                img1.flipped = true;
                            }

                        }
                    } else {
                        tid_1 = tid;
                    }
                }
                if (blend.secondInputId != -100) {
                    if (blend.secondInputId != -1) {
                        if (blend.secondInputId < 100) {
                            Iterator i_it = images.iterator();

                            while (i_it.hasNext()) {
                                ThemeImage ti = (ThemeImage) i_it.next();
                                if (ti.id == blend.secondInputId) {
                                    img2 = ti;
                                    tid_2 = ti.textureId;
                                    break;
                                }
                            }

                        } else if (extraFrameBuffers != null && extraFrameBuffers.length >=
                                blend.secondInputId - 100 + 1) {

                            tid_2 = extraFrameTextures[blend.secondInputId - 100];

                            if (tid_2 != -1) {
                                img2 = new ThemeImage();
                                img2.id = blend.secondInputId;
                                img2.textureId = tid_2;
                                img2.flipped = true;

                            }

                        }
                    } else {
                        tid_2 = tid;
                    }
                }
            }

            // A 3-value clear colour gets alpha 1, a 4-value one is used as is, and any other
            // length becomes opaque black. drawLayers clears the target with it before drawing.
            if (blend.clearColor != null) {
                if (blend.clearColor.length == 3) {
                    pass.clearColor = new float[]{blend.clearColor[0], blend.clearColor[1], blend.clearColor[2], 1.0F};

                } else if (blend.clearColor.length == 4) {
                    pass.clearColor = new float[]{blend.clearColor[0], blend.clearColor[1], blend.clearColor[2],
                            blend.clearColor[3]};

                } else {
                    pass.clearColor = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
                }

            }

        }
        // Outputs are matched to the blend's input ids to find sprite-grid and size data for each
        // input. The second lookup runs only when a second input was resolved.
        ThemeOutput o = null;
        ThemeOutput o2 = null;
        if (themeData != null && themeData.outputs != null && blend != null) {

            Iterator o_it = themeData.outputs.iterator();

            while (o_it.hasNext()) {
                ThemeOutput ot = (ThemeOutput) o_it.next();
                if (ot.id == blend.inputId) {
                    o = ot;
                    break;
                }
            }

        }

        if (tid_2 != -100 && themeData != null && themeData.outputs != null && blend != null) {

            Iterator o2_it = themeData.outputs.iterator();

            while (o2_it.hasNext()) {
                ThemeOutput ot = (ThemeOutput) o2_it.next();
                if (ot.id == blend.secondInputId) {
                    o2 = ot;
                    break;
                }
            }

        }

        // Key times come from easeKeys when present. Otherwise they are built from frameIndices as
        // cumulative durations normalised by config.maxItems, so config must be non-null here.
        float[] times = layer.easeKeys;

        // Build key times from frame durations; -1 entries share the remaining duration
        if (layer.easeKeys == null && layer.frameIndices != null) {

            // Example: frameIndices {500, -1, -1} with maxItems 2000 give a sum of 500 and two
            // open entries, each getting (2000 - 500) / 2 = 750, so times become {0, 0.25, 0.625,
            // 1}. A negative remainder gives the open entries 0.
            int[] durations = new int[layer.frameIndices.length];
            long sum = 0L;
            int emptyCount = 0;

            for (int i = 0; i < layer.frameIndices.length; i++) {

                durations[i] = layer.frameIndices[i];
                if (durations[i] == -1) {
                    ++emptyCount;
                } else {
                    sum = sum + durations[i];
                }
            }

            if (emptyCount > 0) {

                long remainingTime = config.maxItems - sum;
                long extraSum = remainingTime / emptyCount;
                if (extraSum < 0L) {
                    extraSum = 0L;
                }

                for (int i = 0; i < layer.frameIndices.length; i++) {
                    if (durations[i] == -1) {
                        durations[i] = (int) extraSum;
                    }
                }

            }

            times = new float[durations.length + 1];
            times[0] = 0.0F;
            long ts = config.maxItems;

            // When the fixed durations exceed maxItems, their sum becomes the divisor, so the last
            // time is still 1.
            if (ts < sum) {
                ts = sum;
            }
            sum = 0L;

            for (int i = 1; i < times.length; i++) {
                sum = sum + (long) durations[i - 1];
                times[i] = (float) sum * 1.0F / (float) ts;
            }
        }

        // Default quad in strip order (bottom-left, bottom-right, top-left, top-right) in clip
        // space.
        float[] outputVertex = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F,
                1.0F, 1.0F, 1.0F};

        // When the blend reads the layer's current input, the caller's own vertex buffer is
        // reused. A buffer holding fewer than eight floats throws on get and falls back to the
        // full quad.
        if (tid_1 == tid && buffer != null) {
            try {
                buffer.position(0);
                buffer.get(outputVertex);
            } catch (Exception ex) {
                outputVertex = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F,
                        1.0F, 1.0F};
            }
        }

        // A shape replaces the quad and carries its own draw mode, first index, count, component
        // size, normalisation, stride and line width into the pass.
        if (shape != null && shape.vertices != null) {
            outputVertex = shape.vertices;
            pass.drawMode = shape.drawMode;
            pass.drawCount = shape.count;
            pass.componentCount = shape.componentCount;
            pass.drawFirst = shape.first;
            pass.vertexSize = shape.vertexSize;
            pass.normalized = shape.normalized == 1;
            pass.stride = shape.stride;
            pass.lineWidth = shape.lineWidth;
        }

        float[] transformedVertex = new float[outputVertex.length];
        if (blend != null) {
            // A null name is filled in on the shared ThemeBlend itself. "blend_1_a" matches none
            // of the names tested further down, so such blends take the final default branch.
            if (blend.blendName == null) {
                blend.blendName = "blend_1_a";
            }
        }

        // Shape blends skip the affine transform. vertexPositions[i] adds an interpolated offset
        // to the x of vertex i and texCoords[i] adds one to its y; entries past the vertex count
        // are ignored.
        if (blend != null && "blend_shape".equals(blend.blendName)) {
            for (int i2 = 0; i2 < outputVertex.length; i2++) {
                transformedVertex[i2] = outputVertex[i2];
            }
            if (layer.vertexPositions != null) {
                for (int i3 = 0; i3 < layer.vertexPositions.length; i3++) {
                    float nx = interpolate(layer.vertexPositions[i3], times,
                            layer.blendModes, progress);
                    if (i3 < transformedVertex.length / 2 && transformedVertex.length > i3 * 2) {
                        transformedVertex[i3 * 2] = transformedVertex[i3 * 2] + nx;
                    }
                }

            }
            if (layer.texCoords != null) {
                for (int i4 = 0; i4 < layer.texCoords.length; i4++) {
                    float ny = interpolate(layer.texCoords[i4], times,
                            layer.blendModes, progress);
                    if (i4 < transformedVertex.length / 2 && transformedVertex.length > i4 * 2 + 1) {
                        transformedVertex[i4 * 2 + 1] = transformedVertex[i4 * 2 + 1] + ny;
                    }
                }

            }
        } else {
            // Other blends build an android Matrix from keyframes. offsetYKeys give the x
            // translation and colorKeys the y translation; blurKeys, tintKeys and timeKeys give
            // the scales, and speedKeys the rotation in degrees.
            float translateX = 0.0F;
            if (layer.offsetYKeys != null) {
                translateX = interpolate(layer.offsetYKeys, times, layer.blendModes,
                        progress);
            }
            float translateY = 0.0F;
            if (layer.colorKeys != null) {
                translateY = interpolate(layer.colorKeys, times, layer.blendModes,
                        progress);
            }
            if (layer.offsetZKeys != null) {
                interpolate(layer.offsetZKeys, times, layer.blendModes, progress);
            }
            float scaleX = 1.0F;
            if (layer.blurKeys != null && layer.blurKeys.length > 0) {
                scaleX = interpolate(layer.blurKeys, times, layer.blendModes,
                        progress);
            }
            float scaleY = 1.0F;
            if (layer.tintKeys != null && layer.tintKeys.length > 0) {
                scaleY = interpolate(layer.tintKeys, times, layer.blendModes,
                        progress);
            }

            float scaleZ = 1.0F;
            if (layer.timeKeys != null && layer.timeKeys.length > 0) {
                scaleZ = interpolate(layer.timeKeys, times, layer.blendModes,
                        progress);
            }
            if (layer.sizeKeys != null) {
                interpolate(layer.sizeKeys, times, layer.blendModes, progress);
            }
            if (layer.pivotKeys != null) {
                interpolate(layer.pivotKeys, times, layer.blendModes, progress);
            }

            float rotation = 0.0F;
            if (layer.speedKeys != null) {
                rotation = interpolate(layer.speedKeys, times, layer.blendModes, progress);
            }

            Matrix matrix = new Matrix();

            // blend.flags also goes to matrix[15], i.e. scalePos[3].w, the shader's sub-mode
            // selector; blend_trans_mask later overwrites it with maskMode.
            if (blend != null) {
                pass.flags = blend.flags;
                pass.matrix[15] = blend.flags * 1.0F;

                // blend.scale counts only with exactly three entries. Its first two give a
                // pre-scale applied before the keyed scale.
                if (blend.scale != null && blend.scale.length == 3) {
                    float dx = blend.scale[0];
                    float dy = blend.scale[1];
                    if (!(dx == 1.0F && dy == 1.0F)) {
                        matrix.preScale(dx, dy);
                    }
                }
            }
            // scaleZ only triggers the scale step; postScale uses the x and y values alone.
            if (scaleX != 1.0F || scaleY != 1.0F || scaleZ != 1.0F) {
                matrix.postScale(scaleX, scaleY);

            }
            // With the pre- and post- calls combined, each point is rotated first, then
            // blend-scaled, then key-scaled and finally translated.
            if (rotation != 0.0F) {
                matrix.preRotate(rotation);

            }
            if (translateX != 0.0F || translateY != 0.0F) {
                // The y translation is negated, so a positive key value moves the quad toward -y
                // in clip space.
                matrix.postTranslate(translateX, translateY * -1.0F);
            }

            // Blends flagged moveWithTransform follow the first image's interpolated transform.
            // They get a uniform scale by matrix[0] when it differs from 1 by more than 0.001,
            // then a shift by the distance the first offset has travelled since its start.
            // Example: matrix[2] 0.3 with startPos1.x 0.1 shifts x by 0.2.
            if (transformSet && blend != null && blend.moveWithTransform > 0 && pass.matrix != null) {

                if (Math.abs((double) pass.matrix[0] - 1.0D) > 0.001D) {
                    matrix.postScale(pass.matrix[0], pass.matrix[0]);
                }

                matrix.postTranslate(pass.matrix[2] - startPos1.x, pass.matrix[3] - startPos1.y);

            }

            // mapPoints writes the transformed coordinates into transformedVertex and leaves
            // outputVertex unchanged.
            matrix.mapPoints(transformedVertex, outputVertex);
        }

        // Aspect modes 2 and 3 stretch the quad against the output shape: for landscape output y
        // is multiplied by aspectRatio, otherwise x is divided by it. Outputs within 0.05 of
        // square are left alone.
        if (blend != null && (blend.aspectMode == 2 || blend.aspectMode == 3) &&
                Math.abs(aspectRatio - 1.0F) > 0.05D) {
            int i5;
            float centered;
            float original;
            if (blend.aspectMode == 2) {
                // Stretch along the shorter axis, then move the quad back to its centre
                if (aspectRatio > 1.0F) {
                    // The centre is estimated from vertices 0 and 1; if they share a y value, as
                    // the strip's bottom edge does, vertex 2 is used instead. Example: the default
                    // quad gives (-1 + 1) / 2 = 0.
                    original = (transformedVertex[1] + transformedVertex[3]) / 2.0F;
                    if (transformedVertex.length > 5 && (double) Math.abs(transformedVertex[1] - original) < 0.001D) {
                        original = (transformedVertex[1] + transformedVertex[5]) / 2.0F;
                    }

                    for (i5 = 0; i5 < transformedVertex.length / 2; i5++) {
                        if (transformedVertex.length <= i5 * 2 + 1) {
                            break;
                        }
                        transformedVertex[i5 * 2 + 1] = transformedVertex[i5 * 2 + 1] * aspectRatio;
                    }

                    // Subtracting the drift between the centre before and after stretching keeps
                    // an off-centre quad in place; a quad centred on 0 does not move.
                    centered = (transformedVertex[1] + transformedVertex[3]) / 2.0F;
                    if (transformedVertex.length > 5 && (double) Math.abs(transformedVertex[1] - centered) < 0.001D) {
                        centered = (transformedVertex[1] + transformedVertex[5]) / 2.0F;
                    }

                    for (i5 = 0; i5 < transformedVertex.length / 2; i5++) {
                        if (transformedVertex.length <= i5 * 2 + 1) {
                            break;
                        }
                        transformedVertex[i5 * 2 + 1] = transformedVertex[i5 * 2 + 1] - (centered - original);
                    }
                } else {
                    original = (transformedVertex[0] + transformedVertex[2]) / 2.0F;
                    if (transformedVertex.length > 5 && (double) Math.abs(transformedVertex[0] - original) < 0.001D) {
                        original = (transformedVertex[0] + transformedVertex[4]) / 2.0F;
                    }

                    for (i5 = 0; i5 < transformedVertex.length / 2; i5++) {
                        if (transformedVertex.length <= i5 * 2 + 1) {
                            break;
                        }
                        transformedVertex[i5 * 2] = transformedVertex[i5 * 2] / aspectRatio;
                    }

                    centered = (transformedVertex[0] + transformedVertex[2]) / 2.0F;
                    if (transformedVertex.length > 5 && (double) Math.abs(transformedVertex[0] - centered) < 0.001D) {
                        centered = (transformedVertex[0] + transformedVertex[4]) / 2.0F;
                    }

                    for (i5 = 0; i5 < transformedVertex.length / 2; i5++) {
                        if (transformedVertex.length <= i5 * 2) {
                            break;
                        }
                        transformedVertex[i5 * 2] = transformedVertex[i5 * 2] - (centered - original);
                    }
                }
            } else {
                // Stretch only, without re-centring
                if (aspectRatio > 1.0F) {
                    for (i5 = 0; i5 < transformedVertex.length / 2; i5++) {
                        if (transformedVertex.length <= i5 * 2 + 1) {
                            break;
                        }
                        transformedVertex[i5 * 2 + 1] = transformedVertex[i5 * 2 + 1] * aspectRatio;
                    }
                } else {
                    for (i5 = 0; i5 < transformedVertex.length / 2; i5++) {
                        if (transformedVertex.length <= i5 * 2) {
                            break;
                        }
                        transformedVertex[i5 * 2] = transformedVertex[i5 * 2] / aspectRatio;
                    }
                }
            }
        }

        // Keyframed colour channels: alphaKeys set red, scaleKeys green, rotationKeys blue and
        // offsetXKeys alpha. A channel without keys stays 1.
        float colorR;
        if (layer.alphaKeys != null) {
            colorR = interpolate(layer.alphaKeys, times, layer.blendModes, progress);
            pass.color = new float[]{colorR, 1.0F, 1.0F, 1.0F};
        } else {
            colorR = 1.0F;
        }
        float colorG;
        if (layer.scaleKeys != null) {
            colorG = interpolate(layer.scaleKeys, times, layer.blendModes, progress);
            pass.color = new float[]{colorR, colorG, 1.0F, 1.0F};
        } else {
            colorG = 1.0F;
        }
        float colorB;
        if (layer.rotationKeys != null) {
            colorB = interpolate(layer.rotationKeys, times, layer.blendModes, progress);
            pass.color = new float[]{colorR, colorG, colorB, 1.0F};
        } else {
            colorB = 1.0F;
        }
        float colorA;
        if (layer.offsetXKeys != null) {
            colorA = interpolate(layer.offsetXKeys, times, layer.blendModes, progress);
            // offsetXKeys alone do not create a colour, but colorA still becomes pass.alpha
            // further down.
            if (layer.alphaKeys != null || layer.scaleKeys != null || layer.rotationKeys != null) {
                pass.color = new float[]{colorR, colorG, colorB, colorA};
            }
        } else {
            colorA = 1.0F;
        }
        // The blend's static colour applies only when no keyed channel produced one; lengths other
        // than 3 or 4 leave the colour null.
        if (pass.color == null) {
            if (blend != null && blend.color != null) {
                if (blend.color.length == 3) {
                    pass.color = new float[]{blend.color[0], blend.color[1], blend.color[2], 1.0F};
                } else if (blend.color.length == 4) {
                    pass.color = new float[]{blend.color[0], blend.color[1], blend.color[2], blend.color[3]};
                }
            }
        }
        // In single-pass mode a fill colour overrides every colour chosen above.
        if (renderMode == 1 && fillColor != null) {
            if (fillColor.length == 3) {// 设置填充颜色;
                pass.color = new float[]{fillColor[0], fillColor[1], fillColor[2], 1.0F};
            } else if (fillColor.length == 4) {
                pass.color = new float[]{fillColor[0], fillColor[1], fillColor[2], fillColor[3]};
            } else {
                pass.color = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
            }
        }

        // Default texture coordinates, matching defaultTexCoords. Shape blends keep them; other
        // blends replace them by the rules below.
        float[] transformedQuad = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        if (blend != null && "blend_shape".equals(blend.blendName)) {
            // Shape passes keep the default texture coordinates

        } else {
            // When the layer reads its current input, the caller's coordinates are reused. The
            // flipped set is used instead when that buffer is null or too short and either the
            // filter or the input is marked flipped.
            if (tid_1 == tid) {
                if (primaryCoords != null) {
                    try {
                        primaryCoords.position(0);
                        primaryCoords.get(transformedQuad);
                    } catch (Exception ex) {
                        if (textureFlipped || img1 != null && img1.flipped) {
                            transformedQuad = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
                        }
                    }
                } else if (textureFlipped || img1 != null && img1.flipped) {
                    transformedQuad = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
                }
            } else if (img1 != null && img1.flipped) {
                transformedQuad = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            }

            // Overrides apply in order: blend.texCoords wins over shape.texCoords, and both win
            // over the input-based choice above.
            if (shape != null && shape.texCoords != null) {
                transformedQuad = shape.texCoords;

            }
            if (blend != null && blend.texCoords != null) {
                transformedQuad = blend.texCoords;
            }

            if (o != null) {
                int ow = o.width;
                int oh = o.height;

                // A multi-cell output is a sprite sheet. applyGrid picks the cell on a copy, so a
                // shared shape or blend array is not changed.
                if (o.rows > 1 || o.columns > 1) {
                    float[] texCoords = new float[transformedQuad.length];
                    System.arraycopy(transformedQuad, 0, texCoords, 0, transformedQuad.length);
                    applyGrid(texCoords, o, progress, layer, times);
                    transformedQuad = texCoords;
                }

                // Crop the texture so the output keeps its own aspect ratio
                if (blend != null && blend.aspectMode == 1 && (double) Math.abs(aspectRatio -
                        (float) ow * 1.0F / (float) oh) > 0.01D) {
                    // Aspect mode 1 crops the input to the output shape when the two ratios differ
                    // by more than 0.01. Example: output 1080x1920 with a 1920x1080 single-cell
                    // input gives scaledHeight 607 < 1920 and scaledWidth 3413. offsetX is then
                    // (3413 - 1080) / 2 = 1166 pixels, about 0.342 trimmed from each side.
                    float offsetX;
                    float offsetY;
                    int scaledHeight = (int) (outputWidth * oh * 1.0F / (float) ow);
                    if (scaledHeight < outputHeight) {
                        int scaledWidth = (int) (outputHeight * ow * 1.0F / (float) oh);
                        offsetX = (scaledWidth - outputWidth) / 2 * 1.0F / scaledWidth / o.columns;
                        offsetY = 0.0F;
                    } else {
                        offsetY = (scaledHeight - outputHeight) / 2 * 1.0F / scaledHeight / o.rows;
                        offsetX = 0.0F;
                    }

                    // The insets assume the default quad's corner order, with u at even indices
                    // and v at odd ones, so each edge moves inward.
                    transformedQuad[0] = transformedQuad[0] + offsetX;
                    transformedQuad[1] = transformedQuad[1] - offsetY;
                    transformedQuad[2] = transformedQuad[2] - offsetX;
                    transformedQuad[3] = transformedQuad[3] - offsetY;
                    transformedQuad[4] = transformedQuad[4] + offsetX;
                    transformedQuad[5] = transformedQuad[5] + offsetY;
                    transformedQuad[6] = transformedQuad[6] - offsetX;
                    transformedQuad[7] = transformedQuad[7] + offsetY;
                }
            }
        }

        // New direct buffers are allocated for every pass, so each frame allocates one pair per
        // layer.
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(transformedVertex.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(transformedVertex).position(0);
        FloatBuffer textureCoordsBuffer = ByteBuffer.allocateDirect(transformedQuad.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoordsBuffer.put(transformedQuad).position(0);

        // Bind primary texture.
        if (tid_1 != -100) {
            // Texture order matters: drawLayers binds textures[0] to unit 3 (inputImageTexture2)
            // and textures[1] to unit 4 (inputImageTexture3).
            pass.textures.add(tid_1);
        }
        // Bind secondary texture.
        if (tid_2 != -100) {
            pass.textures.add(tid_2);
        }
        pass.texCoords.add(textureCoordsBuffer); // Add coordinates for the first texture.

        // Second-input coordinates are added only for a resolved image. An id of -1 sets tid_2 to
        // tid but leaves img2 null, so nothing is added here and the mask coordinates below land
        // at index 1 instead of 2.
        if (tid_2 != -1 && img2 != null) {
            float[] coords = null;
            if (img2.flipped) {
                coords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            } else {
                coords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
                if (o2 != null) {
                    if (o2.rows > 1 || o2.columns > 1) {
                        float[] texCoords = new float[coords.length];
                        System.arraycopy(coords, 0, texCoords, 0, coords.length);
                        applyGrid(texCoords, o2, progress, layer, times);
                        coords = texCoords;
                    }
                }
            }

            // Flipped second inputs, such as framebuffer slots, use the flipped set without
            // sprite-grid handling; upright ones may be cut to a grid cell.
            FloatBuffer imageTextureCoordinates = ByteBuffer.allocateDirect(coords.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            imageTextureCoordinates.put(coords).position(0);
            pass.texCoords.add(imageTextureCoordinates); // Add coordinates for the secondary texture.
        }

        pass.vertices.add(vertexBuffer);
        if (blend != null && blend.maskTexCoords != null) {
            FloatBuffer endCoordinates = ByteBuffer.allocateDirect(blend.maskTexCoords.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();

            endCoordinates.put(blend.maskTexCoords).position(0);
            pass.texCoords.add(endCoordinates); // Add end texture coordinates.

        }

        // The pass type selects the draw path in drawLayers and, for types 3 and up, the shader's
        // blendMode branch. Blend factors are GL constants: 1 = GL_ONE, 0 = GL_ZERO, 770 =
        // GL_SRC_ALPHA, 771 = GL_ONE_MINUS_SRC_ALPHA.
        pass.alpha = colorA;
        if (blend != null) {
            if ("draw_src".equals(blend.blendName)) {
                pass.type = 0;

            } else if ("blend_bg".equals(blend.blendName)) {
                // blend_bg draws at full strength and overwrites the target.
                pass.alpha = 1.0F;
                pass.type = 2;
                pass.blendFactors = new int[]{1, 0};
            } else if ("blend_add".equals(blend.blendName)) {
                // Type 4 selects the shader's screen branch: 1 - (1 - overlay * mixCOEF) * (1 -
                // base).
                pass.type = 4;
                pass.alpha = pass.alpha * alphaScale;
                pass.blendFactors = new int[]{1, 1};
            } else if ("blend_1_1".equals(blend.blendName)) {
                pass.type = 2;
                pass.alpha = pass.alpha * alphaScale;
                pass.blendFactors = new int[]{1, 1};
            } else if ("blend_a".equals(blend.blendName)) {
                pass.type = 2;
                pass.alpha = pass.alpha * alphaScale;
                pass.blendFactors = new int[]{1, 771};
            } else if ("blend_mix".equals(blend.blendName)) {
                pass.type = 3;
                pass.alpha = pass.alpha * alphaScale;
                pass.blendFactors = new int[]{770, 771};
            } else if ("blend_trans_mask".equals(blend.blendName)) {
                // Type 5 is the two-image transition branch; maskMode in scalePos[3].w picks which
                // mask channel drives the mix and in which direction.
                pass.type = 5;
                if (blend != null) {
                    pass.matrix[15] = blend.maskMode;
                } else {
                    pass.matrix[15] = 4.0F;
                }
                // The transition colour fills areas zoomed outside either image. Without a fill
                // colour it falls back to black with the pass alpha.
                if (pass.color == null) {
                    if (fillColor != null) {
                        if (fillColor.length == 3) {
                            pass.color = new float[]{fillColor[0], fillColor[1], fillColor[2], 1.0F};
                        } else if (fillColor.length == 4) {
                            pass.color = new float[]{fillColor[0], fillColor[1], fillColor[2], fillColor[3]};
                        } else {
                            pass.color = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
                        }
                    } else {
                        pass.color = new float[]{0.0F, 0.0F, 0.0F, pass.alpha};
                    }
                }
            } else if ("blend_1_0".equals(blend.blendName)) {
                // With a colour the pass draws as type 1, the tint branch; without one it draws as
                // type 2, the premultiplied branch.
                pass.type = 2;
                if (pass.color != null) {
                    pass.type = 1;
                }

                pass.blendFactors = new int[]{1, 0};
            } else if ("bg_color".equals(blend.blendName)) {
                // Type 6 is not drawn through the shader: drawLayers clears the target with the
                // pass colour.
                pass.type = 6;
                pass.blendFactors = new int[]{1, 0};
            } else if ("blend_1_0_Src".equals(blend.blendName)) {
                // Type 7 is drawn like types 1 and 2 but skips the coloured zoom draw in
                // drawLayers; its blendMode becomes 1 or 2 depending on colour.
                pass.type = 7;
                pass.blendFactors = new int[]{1, 0};
            } else if ("blend_None".equals(blend.blendName)) {
                pass.type = 7;
                pass.blendFactors = new int[]{1, 0};
            } else if ("blend_mask_a".equals(blend.blendName)) {
                // Type 8 masks input 2 by input 3 with blending on; a null colour becomes
                // transparent black.
                pass.type = 8;
                pass.alpha = pass.alpha * alphaScale;
                pass.blendFactors = new int[]{1, 771};
                if (pass.color == null) {
                    pass.color = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
                }
            } else if ("blend_shape".equals(blend.blendName)) {
                // Type 9 draws the shape's own geometry, with white as the default colour.
                pass.type = 9;
                pass.alpha = pass.alpha * alphaScale;
                pass.blendFactors = new int[]{1, 0};
                if (pass.color == null) {
                    pass.color = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
                }
            } else {
                pass.type = 2;
                if (pass.color != null) {
                    pass.type = 1;
                }

                pass.blendFactors = new int[]{1, 771};
            }

        } else {
            pass.type = 0;
            if (pass.color != null) {
                pass.type = 1;
            } else if (layer.offsetXKeys != null) {
                pass.type = 2;
            }

            pass.blendFactors = new int[]{1, 771};
        }
        // Explicit factors from the theme, given as indices mapped through toGlBlend, override the
        // defaults picked above.
        if (blend != null && blend.blendFactors != null && blend.blendFactors.length == 2) {
            pass.blendFactors = new int[]{toGlBlend(blend.blendFactors[0]), toGlBlend(blend.blendFactors[1])};
        }

        return pass;
    }

    /**
     * Apply grid animation to texture coordinates.
     */
    private static void applyGrid(float[] quad, ThemeOutput output, float progress, ThemeLayer layer, float[] times) {
        // Zero or negative row and column counts are set to 1 on the shared ThemeOutput itself.
        if (output.rows <= 0) {
            output.rows = 1;
        }
        if (output.columns <= 0) {
            output.columns = 1;
        }

        // The cell index is progress times the cell count, or frameKeys evaluated without easing.
        // Progress 1 would give count, so it is clamped to the last cell.
        int count = output.rows * output.columns;
        if (count > 1) {
            int index = (int) ((float) count * progress);
            if (layer.frameKeys != null) {
                index = (int) ((float) count * interpolate(layer.frameKeys, times, null, progress));
            }

            if (index == count) {
                index = count - 1;
            }

            // Cells run left to right, then down the rows. Example: rows 2, columns 4, a 1024x512
            // output and progress 0.6 give index 4, row 1, column 0 and a 256x256-pixel cell. The
            // inset is 2/256 ≈ 0.0078, so u spans 0.0078..0.2422 and v spans 0.5078..0.9922.
            int vIndex = index / output.columns;
            int uIndex = index % output.columns;
            // du is the height of one row and dv the width of one column in texture space; u and v
            // are cell sizes in pixels from integer division.
            float du = 1.0F / (float) output.rows;
            float dv = 1.0F / (float) output.columns;
            float u = output.width / output.columns;
            float v = output.height / output.rows;
            // Insetting by two pixels of the cell keeps samples away from the neighbouring cell's
            // edge.
            float duShrink = 1.0F / u * 2.0F;
            float dvShrink = 1.0F / v * 2.0F;
            // Strip order: corners 0 and 1 share the higher v and corners 2 and 3 the lower,
            // matching the default quad layout.
            quad[0] = (float) uIndex * dv + duShrink;
            quad[1] = (float) (vIndex + 1) * du - dvShrink;
            quad[2] = (float) (uIndex + 1) * dv - duShrink;
            quad[3] = quad[1];
            quad[4] = quad[0];
            quad[5] = (float) vIndex * du + dvShrink;
            quad[6] = quad[2];
            quad[7] = quad[5];
        }
    }

    /**
     * Fire particles based on layer configuration.
     */
    private void emitParticles(ThemeLayer layer, RenderPass pass) {
        // Particles are built only when the layer has indexOrder or no image list is set;
        // otherwise the pass keeps empty lists and type -1.
        if (layer == null || layer.flipMode <= 0) return;

        // Emit particles when indices are provided or no image list is supplied.
        if (layer.indexOrder != null || images == null) {
            if (particles == null) {
                particles = new ArrayList<>();
            }
            if (pass.strengths == null) {
                pass.strengths = new ArrayList<>();
            }
            // The texture list is rebuilt each frame with one entry per visible particle, kept
            // parallel to strengths, vertices and texCoords.
            pass.textures = new ArrayList<>();

            // A fresh generator seeded with the current time is created on each call.
            Random random = new Random(System.currentTimeMillis());

            // The live list is topped up to flipMode each frame. A particle whose image has no
            // uploaded texture is skipped, so with no images nothing is spawned.
            for (int i = particles.size(); i < layer.flipMode; i++) {
                Particle particle = new Particle();
                if (images != null && images.size() > 0) {
                    particle.textureIndex = images.get(random.nextInt(images.size())).textureId;
                }

                if (particle.textureIndex == -1) continue;

                // Each attribute is a base value plus a range times a uniform value in [-1, 1),
                // pairing the layer fields as written; for example, x spans startScale ±
                // startRotation.
                particle.x = layer.startScale + layer.startRotation * (random.nextFloat() - 0.5F) * 2.0F;
                particle.y = layer.startAlpha + layer.startX * (random.nextFloat() - 0.5F) * 2.0F;
                particle.alpha = layer.endAlpha + layer.endRotation * (random.nextFloat() - 0.5F) * 2.0F;
                particle.angle = (int) (layer.startY + layer.endScale * (random.nextFloat() - 0.5F) * 2.0F);
                particle.scale = layer.duration + layer.endX * (random.nextFloat() - 0.5F) * 2.0F;
                particle.rotation = layer.endY + layer.startBlur * (random.nextFloat() - 0.5F) * 2.0F;
                particle.rotationVel = layer.endTint + layer.startSpeed * (random.nextFloat() - 0.5F) * 2.0F;
                particle.alphaVel = layer.endSpeed + layer.volume * (random.nextFloat() - 0.5F) * 2.0F;
                float speed = layer.endBlur + layer.endBlurRange * (random.nextFloat() - 0.5F) * 2.0F;

                // The angle is in degrees and measured from +y: 0 moves straight along +y, 90
                // along +x.
                particle.velX = (float) Math.sin((double) particle.angle * Math.PI / 180.0D) * speed;
                particle.velY = (float) Math.cos((double) particle.angle * Math.PI / 180.0D) * speed;

                // Half-size output halves the per-frame velocities, so motion covers the same
                // fraction of the frame.
                if (halfSize) {
                    particle.velX = particle.velX * 0.5F;
                    particle.velY = particle.velY * 0.5F;
                    particle.rotationVel = particle.rotationVel * 0.5F;
                    particle.alphaVel = particle.alphaVel * 0.5F;
                }

                particles.add(particle);
            }

            float[] texcoords = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};

            // Positions advance by one velocity step per call, i.e. per frame rather than per unit
            // of time.
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                p.x = p.x + p.velX;
                p.y = p.y + p.velY;
                p.rotation = p.rotation + p.rotationVel;
                p.alpha = p.alpha + p.alphaVel;
                float[] quad = new float[8];
                Matrix m = new Matrix();
                // The unit quad is rotated, then scaled, then moved to the particle position.
                m.postRotate(p.rotation);
                m.postScale(p.scale, p.scale);
                m.postTranslate(p.x, p.y);
                m.mapPoints(quad, new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F});

                // Particles whose alpha has dropped to zero or below are removed; decrementing i
                // revisits the slot the next particle moved into.
                if (p.alpha > 0.0F && p.textureIndex != -1) {
                    pass.strengths.add(p.alpha);
                    pass.textures.add(p.textureIndex);

                    FloatBuffer vb = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    vb.put(quad).position(0);
                    pass.vertices.add(vb);
                    FloatBuffer tb = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    tb.put(texcoords).position(0);
                    pass.texCoords.add(tb);
                } else {
                    particles.remove(p);
                    --i;
                }

            }

            // Particle quads are drawn by drawLayers' final branch with premultiplied-alpha
            // blending, each with its own strength as mixCOEF.
            pass.type = 2;
            pass.alpha *= alphaScale;
            pass.blendFactors = new int[]{1, 771};

        }
    }

    /**
     * Interpolate an array of animation values using easing keys.
     */
    private static float interpolate(float[] keys, float[] times, int[] easeTypes, float progress) {
        // Keyed mode needs at least two times and exactly one key per time; otherwise the keys are
        // treated as evenly spaced over progress 0..1.
        if (keys == null) return 0.0F;

        int index;
        float result;
        if (times != null && times.length >= 2 && keys.length == times.length) {
            if (keys.length == 1) {
                return keys[0];
            }

            if (keys.length < 2) {
                return 0.0F;
            }

            // If progress lies in no segment, such as at or past the last time, the last key is
            // returned.
            index = times.length - 1;

            int i;
            int next;
            for (i = 0; i < times.length - 1; i++) {

                if (progress >= times[i] && progress < times[i + 1]) {
                    index = i;
                    break;
                }

            }

            next = index + 1;
            if (next >= times.length) {
                next = index;
            }

            result = keys[index];
            // Easing per segment: type 1 is a quartic ease-in t^4, type 2 a quartic ease-out 1 -
            // (1 - t)^4, and anything else is linear. Example: times {0, 0.5, 1}, keys {0, 10, 20}
            // and progress 0.25 give t = 0.5, so the result is 0.625 with type 1, 9.375 with type
            // 2 and 5 linear.
            if (next != index && (double) Math.abs(times[next] - times[index]) > 0.001D) {
                if (easeTypes != null && index < easeTypes.length) {

                    if (easeTypes[index] == 1) {
                        float t = (progress - times[index]) / (times[next] - times[index]);
                        result = result + t * t * t * t * (keys[next] - keys[index]);
                    } else if (easeTypes[index] == 2) {
                        float t = (1.0F - (progress - times[index]) / (times[next] - times[index]));
                        result = result + (1.0F - t * t * t * t) * (keys[next] - keys[index]);
                    } else {
                        result = result + (progress - times[index]) / (times[next] - times[index]) * (keys[next] - keys[index]);
                    }
                } else {
                    result = result + (progress - times[index]) / (times[next] - times[index]) * (keys[next] - keys[index]);
                }
            }
        } else {
            if (keys.length == 1) {
                return keys[0];
            }

            if (keys.length < 2) {
                return 0.0F;
            }

            // Evenly spaced mode: progress 0.25 over keys {0, 10, 20} gives position 0.5, halfway
            // between keys 0 and 1. Progress is expected within 0..1, and exactly 1 returns the
            // last key.
            float position = progress * (float) (keys.length - 1);
            index = (int) position;
            int next = index + 1;
            if (next >= keys.length) {
                next = index;
            }

            result = keys[index];
            // Here the step is skipped when the two keys are nearly equal, rather than when their
            // times coincide.
            if (next != index && (double) Math.abs(keys[next] - keys[index]) > 0.001D) {
                if (easeTypes != null && index < easeTypes.length) {

                    if (easeTypes[index] == 1) {
                        float t = (position - (float) index);
                        result = result + t * t * t * t * (keys[next] - keys[index]);
                    } else if (easeTypes[index] == 2) {
                        float t = (1.0F - (position - (float) index));
                        result = result + (1.0F - t * t * t * t) * (keys[next] - keys[index]);
                    } else {
                        result = result + (position - (float) index) * (keys[next] - keys[index]);
                    }
                } else {
                    result = result + (position - (float) index) * (keys[next] - keys[index]);
                }
            }
        }

        return result;
    }

    /**
     * Apply simple transform values from config to render passes
     */
    public final void setTransform(float scale, float secondStartScale, float secondEndScale, PointF position,
                                   PointF secondStartPos, PointF secondEndPos) {
        // The single scale and position serve as both start and end of the first image, so the
        // first image stays still; the copy keeps the two stored points as separate objects.
        PointF positionCopy = null;
        if (position != null) {
            positionCopy = new PointF(position.x, position.y);
        }

        applyTransform(scale, scale, secondStartScale, secondEndScale, position, positionCopy, secondStartPos, secondEndPos);
    }

    /**
     * Records both images' transforms and marks them active for buildPass. A null point becomes a
     * zero offset; other points are converted by scaledOffset with their own scale.
     */
    private void applyTransform(float startScaleX, float endScaleX, float startScaleY, float endScaleY, PointF startPos1
            , PointF endPos1, PointF startPos2, PointF endPos2) {
        transformSet = true;
        this.startScaleX = startScaleX;
        this.endScaleX = endScaleX;
        this.startScaleY = startScaleY;
        this.endScaleY = endScaleY;
        if (startPos1 == null) {
            this.startPos1 = new PointF(0.0F, 0.0F);
        } else {
            this.startPos1 = scaledOffset(this.startScaleX, startPos1);
        }

        if (endPos1 == null) {
            this.endPos1 = new PointF(0.0F, 0.0F);
        } else {
            this.endPos1 = scaledOffset(this.endScaleX, endPos1);
        }

        if (startPos2 == null) {
            this.startPos2 = new PointF(0.0F, 0.0F);
        } else {
            this.startPos2 = scaledOffset(this.startScaleY, startPos2);
        }

        if (endPos2 == null) {
            this.endPos2 = new PointF(0.0F, 0.0F);
        } else {
            this.endPos2 = scaledOffset(this.endScaleY, endPos2);
        }
    }

    /**
     * Updates only the first image's scale and offsets; the second image keeps its last values.
     */
    public final void setFirstTransform(float startScaleX, float endScaleX, PointF startPos, PointF endPos) {
        applyFirstTransform(startScaleX, endScaleX, startPos, endPos);
    }

    private void applyFirstTransform(float startScaleX, float endScaleX, PointF startPos, PointF endPos) {
        transformSet = true;
        this.startScaleX = startScaleX;
        this.endScaleX = endScaleX;
        if (startPos == null) {
            startPos1 = new PointF(0.0F, 0.0F);
        } else {
            startPos1 = scaledOffset(startScaleX, startPos);
        }

        if (endPos == null) {
            endPos1 = new PointF(0.0F, 0.0F);
        } else {
            endPos1 = scaledOffset(endScaleX, endPos);
        }
    }

    /**
     * Adds (scale - 1) / 2 to both components, matching the shader's centre-relative zoom.
     * Example: scale 2 with offset (0.1, 0) gives (0.6, 0.5); scale 1 leaves the offset unchanged.
     */
    private static PointF scaledOffset(float scale, PointF offsets) {
        float dx = scale * 0.5F + offsets.x;
        float dy = scale * 0.5F + offsets.y;
        return new PointF(dx - 0.5F, dy - 0.5F);
    }

    /**
     * Unpacks the RGB bytes of a packed colour into 0..1 and ignores its alpha byte; 0xFF336699
     * gives 0.2, 0.4, 0.6. Three entries mean buildPass adds alpha 1.
     */
    public final void setFillColor(int color) {
        fillColor = new float[3];
        fillColor[0] = (float) (color >> 16 & 255) / 255.0F;
        fillColor[1] = (float) (color >> 8 & 255) / 255.0F;
        fillColor[2] = (float) (color & 255) / 255.0F;
    }

    /**
     * Only index 13 carries the offset to the shader, as scalePos[3].y; buildPass overwrites
     * indices 0 and 1 anyway.
     */
    public final void setBaseOffset(float yOffset) {
        if (baseMatrix == null) {
            baseMatrix = new float[16];
        }

        for (int i = 0; i < 16; i++) {
            baseMatrix[i] = 0.0F;
        }

        baseMatrix[0] = 1.0F;
        baseMatrix[1] = 1.0F;
        baseMatrix[13] = yOffset;
    }

    /**
     * The extra arrays only alias entries of the owning arrays, so they are dropped without
     * deleting anything; the owning arrays delete every GL object they hold.
     */
    private void releaseFramebuffers() {
        if (extraFrameBuffers != null) {
            extraFrameBuffers = null;
        }
        if (extraFrameTextures != null) {
            extraFrameTextures = null;
        }
        if (frameTextures != null) {
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            frameTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    /**
     * Rebuilds a full set of requiredBuffers RGBA framebuffers sized to the output. With an
     * unknown output size or a count of 0, the arrays stay null.
     */
    private void createFramebuffers(int requiredBuffers) {
        releaseFramebuffers();
        if (requiredBuffers > 0 && outputWidth > 0 && outputHeight > 0) {
            try {
                frameBuffers = new int[requiredBuffers];
                frameTextures = new int[requiredBuffers];

                for (int i = 0; i < requiredBuffers; i++) {
                    frameBuffers[i] = -1;
                    frameTextures[i] = -1;
                    GLES20.glGenFramebuffers(1, frameBuffers, i);
                    GLES20.glGenTextures(1, frameTextures, i);
                    // GL constants: 3553 = GL_TEXTURE_2D, 6408 = GL_RGBA, 5121 = GL_UNSIGNED_BYTE.
                    // The texture contents stay undefined until something is drawn into them.
                    GLES20.glBindTexture(3553, frameTextures[i]);
                    GLES20.glTexImage2D(3553, 0, 6408, outputWidth, outputHeight, 0,
                            6408, 5121, null);
                    // Linear min/mag filtering (9729) and clamp-to-edge wrapping (33071).
                    GLES20.glTexParameterf(3553, 10240, 9729.0F);
                    GLES20.glTexParameterf(3553, 10241, 9729.0F);
                    GLES20.glTexParameterf(3553, 10242, 33071.0F);
                    GLES20.glTexParameterf(3553, 10243, 33071.0F);
                    // 36160 = GL_FRAMEBUFFER and 36064 = GL_COLOR_ATTACHMENT0; each texture
                    // becomes the colour target of the framebuffer with the same index.
                    GLES20.glBindFramebuffer(36160, frameBuffers[i]);
                    GLES20.glFramebufferTexture2D(36160, 36064, 3553, frameTextures[i], 0);
                    // Default bindings are restored so later code does not draw into or sample the
                    // new objects by accident.
                    GLES20.glBindTexture(3553, 0);
                    GLES20.glBindFramebuffer(36160, 0);
                }
            } catch (Exception e) {
                // Failures are only printed; the arrays may then hold -1 for slots that were not
                // created.
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Render pipeline entry point (supports multi-stage pipeline).
     */
    public final void drawBlend(int outputFbo, int srcTextureId, FloatBuffer texVertices, FloatBuffer texCoords) {
        // Negative outputs become framebuffer 0 for the final stage, while currentFbo keeps the
        // raw value for the non-pipeline path.
        targetFbo = outputFbo;
        if (targetFbo < 0) {
            targetFbo = 0;
        }
        currentFbo = outputFbo;
        // Modes 0 and 1 ignore every pipeline field and draw directly through onDraw.
        if (renderMode != 2) {
            onDraw(srcTextureId, texVertices, texCoords);
            return;
        }
        GLES20.glUseProgram(glProgId);
        // Queued texture uploads run here, after the program is bound, so this frame's stages see
        // the new ids.
        runPendingOnDrawTasks();
        GLES20.glGetError();
        if (!initialized) {
            return;
        }
        // Progress and textureFlipped are saved because the stages below overwrite them; both are
        // restored before returning.
        float previousProgress = progress;
        boolean previousFlipped = textureFlipped;
        boolean primaryFlipped = textureFlipped;
        int secondTextureId = -1;
        if (secondImages != null && secondImages.size() > 0) {
            secondTextureId = secondImages.get(0).textureId;
        }

        int passCount;
        int maxLayers;
        int primaryIndex;
        ThemeConfig primaryCfg;
        // Determine layers from primary config.
        if (primaryRes != null && primaryRes.tag != null) {
            // Slot counting: each present stage needs one output slot, plus extra slots for the
            // largest bufferCount among the primary, secondary and transition configs. Example:
            // bufferCounts 2, 3 and 4 give 3 buffers, then 5, then 6.
            primaryCfg = (ThemeConfig) primaryRes.tag;
            if (primaryCfg.bufferCount > 0) {
                passCount = primaryCfg.bufferCount + 1;
                maxLayers = primaryCfg.bufferCount;
            } else {
                passCount = 1;
                maxLayers = 0;
            }
            primaryIndex = 0;
        } else {
            primaryCfg = null;
            primaryIndex = -1;
            passCount = 0;
            maxLayers = 0;
        }

        ThemeConfig secondaryCfg;
        int secondaryIndex;
        if (secondaryRes != null && secondaryRes.tag != null) {
            secondaryCfg = (ThemeConfig) secondaryRes.tag;
            ++passCount;
            if (secondaryCfg.bufferCount > 0 && secondaryCfg.bufferCount > maxLayers) {
                passCount += secondaryCfg.bufferCount - maxLayers;
                maxLayers = secondaryCfg.bufferCount;
            }
            secondaryIndex = primaryIndex + 1;
        } else {
            secondaryCfg = null;
            secondaryIndex = -1;
        }

        int transIndex;
        ThemeConfig transConfig;
        // Determine layers from transition effect.
        if (primaryRes != null && primaryRes.transition != null
                && primaryRes.transition.themeConfig != null
                && (transConfig = (ThemeConfig) primaryRes.transition.themeConfig).bufferCount > 0
                && transConfig.bufferCount > maxLayers) {
            // transIndex equals the number of stage outputs, so it names the first extra slot.
            // That slot is what blends address as input 100, the id given to the final input
            // below.
            if (primaryIndex >= 0 && secondaryIndex >= 0) {
                transIndex = 2;
            } else if (primaryIndex < 0 && secondaryIndex < 0) {
                transIndex = 0;
            } else {
                transIndex = 1;
            }
            passCount += transConfig.bufferCount - maxLayers;
        } else {
            transIndex = -1;
        }

        // Allocate intermediate buffers when required.
        if (frameBuffers == null || frameBuffers.length < passCount) {
            // Buffers are only grown, never shrunk. createFramebuffers needs a non-zero output
            // size for frameBuffers to exist in the lines below.
            createFramebuffers(passCount);
        }

        // Configure texture bindings for each layer.
        int usedBuffers;
        int mainTextureId;
        // The primary stage's output texture becomes the main input of the final stage; without a
        // primary stage, the caller's texture is used.
        if (primaryIndex >= 0 && primaryIndex < frameBuffers.length) {
            mainTextureId = frameTextures[primaryIndex];
            usedBuffers = 1;
        } else {
            mainTextureId = srcTextureId;
            usedBuffers = 0;
        }

        if (secondaryIndex >= 0 && secondaryIndex < frameBuffers.length) {
            secondTextureId = frameTextures[secondaryIndex];
            ++usedBuffers;
        }

        int transInputTextureId;
        if (transIndex >= 0 && transIndex < frameBuffers.length) {
            transInputTextureId = frameTextures[transIndex];
        } else {
            transInputTextureId = -1;
        }

        // Slots after the stage outputs become the extra buffers that layers address as 100, 101
        // and so on.
        if (frameBuffers != null && usedBuffers < frameBuffers.length) {
            extraFrameBuffers = new int[frameBuffers.length - usedBuffers];
            extraFrameTextures = new int[frameBuffers.length - usedBuffers];

            for (int i5 = usedBuffers; i5 < frameBuffers.length; i5++) {
                extraFrameBuffers[i5 - usedBuffers] = frameBuffers[i5];
                extraFrameTextures[i5 - usedBuffers] = frameTextures[i5];
            }

        } else {
            extraFrameBuffers = null;
            extraFrameTextures = null;
        }

        TransRes transObjRes = null;
        if (primaryRes != null) {
            transObjRes = primaryRes.transition;
        }

        // When a transition exists but has no config of its own, stages are drawn with
        // customProgram. setupProgram switches back to glProgId before the final config draw or at
        // the end.
        boolean switchedProgram = false;
        if (transObjRes != null && transObjRes.themeConfig == null && (primaryCfg != null ||
                secondaryCfg != null)) {
            setupProgram(customProgram);
            switchedProgram = true;
        }

        // The primary stage renders into slot primaryIndex at progress 1 with an identity
        // transform, so its effect is fully applied before the transition uses it.
        if (primaryCfg != null && primaryIndex >= 0 && primaryIndex < frameBuffers.length) {
            currentFbo = frameBuffers[primaryIndex];
            GLES20.glBindFramebuffer(36160, currentFbo);
            progress = 1.0F;
            images = firstImages;
            config = primaryCfg;
            setTransform(1.0F, 1.0F, 1.0F, new PointF(0.0F, 0.0F),
                    new PointF(0.0F, 0.0F), new PointF(0.0F, 0.0F));
            drawLayers(srcTextureId, texVertices, texCoords);
            // Its output now lives in a framebuffer, so the final stage samples it with flipped
            // coordinates.
            primaryFlipped = true;
        }

        boolean finalAdded = false;
        boolean secondFlipped = false;
        // The secondary stage renders into its slot at progress 0. Its source is the secondary
        // image with id -1, drawn with the full quad, if one exists; otherwise it is the caller's
        // texture and buffers.
        if (secondaryCfg != null && secondaryIndex >= 0 && secondaryIndex < frameBuffers.length) {
            currentFbo = frameBuffers[secondaryIndex];
            GLES20.glBindFramebuffer(36160, currentFbo);
            progress = 0.0F;
            images = secondImages;
            config = secondaryCfg;
            int firstIndex = srcTextureId;
            if (secondImages != null && secondImages.size() > 0) {

                Iterator secondImageIter = secondImages.iterator();

                while (secondImageIter.hasNext()) {
                    ThemeImage si = (ThemeImage) secondImageIter.next();
                    if (si.id == -1) {
                        firstIndex = si.textureId;
                        break;
                    }
                }

            }

            setTransform(1.0F, 1.0F, 1.0F, new PointF(0.0F, 0.0F), new PointF(0.0F, 0.0F), new PointF(0.0F, 0.0F));
            // The source is treated as unflipped while this stage draws.
            textureFlipped = false;
            if (firstIndex == srcTextureId) {
                drawLayers(srcTextureId, texVertices, texCoords);
            } else {
                drawLayers(firstIndex, quadVertices, defaultTexCoords);
            }

            textureFlipped = previousFlipped;
            secondFlipped = true;
        }

        // Final stage: its config reads the restored progress, targetFbo is bound, and an input
        // list is assembled.
        images = finalImages;
        config = finalConfig;
        currentFbo = targetFbo;
        GLES20.glBindFramebuffer(36160, currentFbo);
        progress = previousProgress;
        List<ThemeImage> finalInputs = new ArrayList<>();
        // With a transition buffer, id 100 points at its texture; otherwise finalImages go first.
        // The secondary output then follows as id -2, and finalImages are appended afterwards if
        // not added yet.
        if (transInputTextureId != -1) {
            ThemeImage finalInput = new ThemeImage();
            finalInput.id = 100;
            finalInput.textureId = transInputTextureId;
            finalInput.flipped = true;
            finalInputs.add(finalInput);
        } else if (finalImages != null && finalImages.size() > 0) {
            finalInputs.addAll(finalImages);
            finalAdded = true;
        }

        if (secondTextureId != -1) {
            ThemeImage finalInput = new ThemeImage();
            finalInput.id = -2;
            finalInput.textureId = secondTextureId;
            finalInput.flipped = secondFlipped;
            finalInputs.add(finalInput);
        }

        if (!finalAdded && finalImages != null && finalImages.size() > 0) {
            finalInputs.addAll(finalImages);
        }

        images = finalInputs;
        if (finalConfig != null) {
            if (switchedProgram) {
                setupProgram(glProgId);
            }

            // With both resources, the first image uses the primary's endPoint and scaleY when
            // visible, otherwise its startPoint and scaleX. The second image uses the transition
            // layer's scales and offsets when it has one, else the secondary's scaleX and
            // startPoint held still.
            if (primaryRes != null && secondaryRes != null) {
                if (transObjRes != null && transObjRes.hasLayer) {
                    if (primaryRes.visible) {
                        setTransform(primaryRes.scaleY, transObjRes.layerStartScale, transObjRes.layerEndScale,
                                primaryRes.endPoint, transObjRes.layerStartOffset, transObjRes.layerEndOffset);
                    } else {
                        setTransform(primaryRes.scaleX, transObjRes.layerStartScale, transObjRes.layerEndScale,
                                primaryRes.startPoint, transObjRes.layerStartOffset, transObjRes.layerEndOffset);
                    }
                } else if (primaryRes.visible) {
                    setTransform(primaryRes.scaleY, secondaryRes.scaleX, secondaryRes.scaleX,
                            primaryRes.endPoint, secondaryRes.startPoint, secondaryRes.startPoint);
                } else {
                    setTransform(primaryRes.scaleX, secondaryRes.scaleX, secondaryRes.scaleX,
                            primaryRes.startPoint, secondaryRes.startPoint, secondaryRes.startPoint);
                }
            } else {
                VideoImageRes imgRes = primaryRes;
                if (imgRes != null) {
                    setTransform(imgRes.scaleY, 1.0F, 1.0F, new PointF(0.0F, 0.0F),
                            new PointF(0.0F, 0.0F), new PointF(0.0F, 0.0F));
                }

            }

            // When the primary stage ran, the main texture is a framebuffer texture, so it is
            // drawn with flipped coordinates.
            textureFlipped = primaryFlipped;
            if (primaryFlipped) {
                drawLayers(mainTextureId, quadVertices, normalTexCoords);
            } else {
                drawLayers(mainTextureId, quadVertices, defaultTexCoords);
            }

            textureFlipped = previousFlipped;
            return;
        }

        // Without a final config the main texture is only copied to the target; a -1 main texture
        // falls back to the caller's texture and buffers.
        textureFlipped = primaryFlipped;
        if (mainTextureId != -1) {
            if (primaryFlipped) {
                drawQuad(mainTextureId, quadVertices, normalTexCoords, null);
            } else {
                drawQuad(mainTextureId, quadVertices, defaultTexCoords, null);
            }
        } else {
            drawQuad(srcTextureId, texVertices, texCoords, null);
        }

        if (switchedProgram) {
            setupProgram(glProgId);
        }
        textureFlipped = previousFlipped;
    }

    /**
     * Render entry point using currently bound textures.
     */
    @Override
    public final void onDraw(int srcTextureId, FloatBuffer texVertices, FloatBuffer texCoords) {
        // Queued uploads run before drawing; an uninitialized filter draws nothing.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        GLES20.glGetError();
        if (initialized) {
            if (renderMode == 1) {
                drawSingle(srcTextureId, texVertices, texCoords);
            } else {
                drawLayers(srcTextureId, texVertices, texCoords);
            }

        }
    }

    /**
     * Runs each layer of the config's first group in order, building a RenderPass for it and
     * drawing it, by pass type, into currentFbo or an extra framebuffer. The first drawn layer may
     * also copy the input as a base. Without a config or layers, the input is copied unchanged.
     */
    private void drawLayers(int srcTextureId, FloatBuffer texVertices, FloatBuffer texCoords) {
        FloatBuffer vertices = texVertices;
        FloatBuffer coords = texCoords;
        if (config != null) {
            // Extra buffers are created here only when too few exist, and doing so rebuilds the
            // whole frameBuffers set. In the pipeline, drawBlend sizes the extras from the
            // primary, secondary and transition bufferCount values.
            if (config.bufferCount > 0 && (extraFrameBuffers == null || config.bufferCount > extraFrameBuffers.length)) {
                createFramebuffers(config.bufferCount);
                if (frameBuffers != null && frameBuffers.length > 0) {
                    extraFrameBuffers = new int[frameBuffers.length];
                    extraFrameTextures = new int[frameBuffers.length];

                    for (int i = 0; i < frameBuffers.length; i++) {
                        extraFrameBuffers[i] = frameBuffers[i];
                        extraFrameTextures[i] = frameTextures[i];
                    }

                }

            }

            ThemeGroup themeGroup = null;
            if (config.data != null && config.data.groups != null && config.data.groups.size() > 0) {
                // Only the first group is drawn.
                themeGroup = (ThemeGroup) config.data.groups.get(0);
            }

            if (themeGroup != null && themeGroup.layers != null && themeGroup.layers.size() > 0) {
                int tid = srcTextureId;
                FloatBuffer currentVertices = vertices;
                FloatBuffer currentCoords = coords;
                boolean alternate = false;

                for (int i = 0; i < themeGroup.layers.size(); i++) {
                    ThemeLayer layer = (ThemeLayer) themeGroup.layers.get(i);
                    if (layer != null) {
                        // An inputIndex of 100 or more reads that extra buffer with the full quad
                        // and flipped coordinates; otherwise the layer reads the caller's texture
                        // and buffers.
                        if (extraFrameBuffers != null && layer.inputIndex >= 100 && layer.inputIndex - 100
                                < extraFrameTextures.length && extraFrameTextures[layer.inputIndex - 100] != -1) {
                            tid = extraFrameTextures[layer.inputIndex - 100];
                            currentVertices = quadVertices;
                            currentCoords = normalTexCoords;
                        } else {
                            tid = srcTextureId;
                            currentVertices = vertices;
                            currentCoords = coords;
                        }

                        // The caller's own buffers are passed, so buildPass can reuse them when
                        // the blend reads the current input.
                        RenderPass pass = buildPass(config.data, layer, tid, texVertices, texCoords, progress);
                        if (pass.textures == null) {
                            continue;
                        }

                        // flags 1 marks the layer as drawing over existing content, so the base
                        // copy below is skipped.
                        if (layer.flags == 1) {
                            alternate = true;

                        }
                        // An outputIndex of 100 or more sends the pass to that extra buffer;
                        // otherwise it goes to currentFbo.
                        if (extraFrameBuffers != null && layer.outputIndex >= 100 &&
                                layer.outputIndex - 100 < extraFrameBuffers.length && extraFrameBuffers[layer.outputIndex - 100] != -1) {
                            GLES20.glBindFramebuffer(36160, extraFrameBuffers[layer.outputIndex - 100]);
                        } else {
                            GLES20.glBindFramebuffer(36160, currentFbo);
                        }

                        if (pass.type == 0) {
                            drawQuad(tid, currentVertices, currentCoords, null);

                        } else if (pass.type == 6) {
                            if (pass.color == null || pass.color.length != 4) {
                                continue;
                            }
                            // 16640 clears colour and depth with the previous clear colour, then
                            // 16384 clears colour again with the pass colour. A pass without a
                            // 4-value colour is skipped.
                            GLES20.glClear(16640);
                            GLES20.glClearColor(pass.color[0], pass.color[1], pass.color[2], pass.color[3]);
                            GLES20.glClear(16384);

                        } else if (pass.type > 2 && pass.type != 7) {
                            // Types 3, 4, 5 and 8 go through the three-input shader setup below;
                            // type 9 reaches the last inner branch.
                            boolean endBaded = false;
                            boolean secondBad = false;
                            // Types 3 to 5 do not enable blending in this branch. Textures go to
                            // unit 0 (33984) as input 1, unit 3 (33987) as input 2 and unit 4
                            // (33988) as input 3.
                            if (pass.type > 2 && pass.type < 8) {
                                if (pass.clearColor != null) {
                                    GLES20.glClearColor(pass.clearColor[0], pass.clearColor[1], pass.clearColor[2],
                                            pass.clearColor[3]);
                                    GLES20.glClear(16384);

                                }
                                GLES20.glUniform1f(mixCoefLocation, pass.alpha);
                                GLES20.glUniform1f(blendModeLocation, (float) pass.type * 1.0F);
                                if (pass.color != null && pass.color.length == 4) {
                                    GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{pass.color[0],
                                            pass.color[1], pass.color[2], pass.color[3]}));
                                }

                                if (pass.matrix != null) {
                                    GLES20.glUniformMatrix4fv(scalePosLocation, 1, false, pass.matrix, 0);
                                }

                                GLES20.glGetError();
                                if (tid != -1) {
                                    GLES20.glActiveTexture(33984);
                                    GLES20.glBindTexture(3553, tid);
                                    GLES20.glUniform1i(glUniformTexture, 0);
                                }
                                GLES20.glActiveTexture(33987);
                                // Input 2 falls back to the first image of the list, then to the
                                // layer input. The image's flip flag picks flipped coordinates
                                // only when the pass supplies none.
                                if (pass.textures.size() > 0 && pass.textures.get(0) != -1) {
                                    GLES20.glBindTexture(3553, pass.textures.get(0));
                                } else if (images != null && images.size() > 0 && images.get(0).textureId != -1) {
                                    endBaded = images.get(0).flipped;
                                    GLES20.glBindTexture(3553, images.get(0).textureId);
                                } else {
                                    GLES20.glBindTexture(3553, tid);
                                }
                                GLES20.glUniform1i(glUniformTexture2, 3);

                                GLES20.glActiveTexture(33988);
                                if (pass.textures.size() > 1 && pass.textures.get(1) != -1) {
                                    GLES20.glBindTexture(3553, pass.textures.get(1));
                                } else if (images != null && images.size() > 1 && images.get(1).textureId != -1) {
                                    secondBad = images.get(1).flipped;
                                    GLES20.glBindTexture(3553, images.get(1).textureId);

                                } else if (pass.type == 5 && images != null && images.size() > 0) {
                                    // Type 5 without a second texture reuses the first image as
                                    // the overlay.
                                    secondBad = images.get(0).flipped;
                                    GLES20.glBindTexture(3553, images.get(0).textureId);

                                } else {
                                    GLES20.glBindTexture(3553, tid);
                                }
                                GLES20.glUniform1i(glUniformTexture3, 4);
                                GLES20.glGetError();

                                FloatBuffer end_texbuffer = defaultTexCoords;
                                if (pass.texCoords.size() > 0) {
                                    end_texbuffer = pass.texCoords.get(0);
                                    end_texbuffer.position(0);
                                } else {
                                    defaultTexCoords.position(0);
                                    if (endBaded) {
                                        end_texbuffer = normalTexCoords;
                                        end_texbuffer.position(0);

                                    }
                                }

                                GLES20.glVertexAttribPointer(glAttribTextureCoordinate2, 2, 5126, false, 0, end_texbuffer);
                                GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate2);
                                GLES20.glGetError();

                                FloatBuffer second_texbuffer = defaultTexCoords;
                                if (pass.texCoords.size() > 1) {
                                    second_texbuffer = pass.texCoords.get(1);
                                    second_texbuffer.position(0);

                                } else {
                                    defaultTexCoords.position(0);
                                    if (secondBad) {
                                        second_texbuffer = normalTexCoords;
                                        second_texbuffer.position(0);

                                    }
                                }

                                GLES20.glVertexAttribPointer(glAttribTextureCoordinate3, 2, 5126, false, 0, second_texbuffer);
                                GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate3);
                                GLES20.glGetError();

                                currentVertices.position(0);
                                GLES20.glVertexAttribPointer(glAttribPosition, 2, 5126, false, 0, currentVertices);
                                GLES20.glEnableVertexAttribArray(glAttribPosition);

                                currentCoords.position(0);
                                GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, 5126, false, 0, currentCoords);
                                GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
                                GLES20.glGetError();

                                // 5 = GL_TRIANGLE_STRIP with four vertices, the layer's quad;
                                // shape vertices are not used in this branch.
                                GLES20.glDrawArrays(5, 0, 4);

                                GLES20.glGetError();
                                GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate2);
                                GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate3);
                                GLES20.glDisableVertexAttribArray(glAttribPosition);
                                GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
                            } else if (pass.type == 8) {
                                if (pass.clearColor != null) {
                                    GLES20.glClearColor(pass.clearColor[0], pass.clearColor[1], pass.clearColor[2],
                                            pass.clearColor[3]);
                                    GLES20.glClear(16384);

                                }
                                // 3042 = GL_BLEND. Type 8 blends with the pass factors, or with
                                // premultiplied-alpha blending when none are set.
                                GLES20.glEnable(3042);
                                if (pass.blendFactors != null) {
                                    GLES20.glBlendFunc(pass.blendFactors[0], pass.blendFactors[1]);
                                } else {
                                    GLES20.glBlendFunc(1, 771);
                                }

                                GLES20.glUniform1f(mixCoefLocation, pass.alpha);
                                GLES20.glUniform1f(blendModeLocation, (float) pass.type * 1.0F);
                                if (pass.color != null && pass.color.length == 4) {
                                    GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{pass.color[0],
                                            pass.color[1], pass.color[2], pass.color[3]}));
                                }

                                if (pass.matrix != null) {
                                    GLES20.glUniformMatrix4fv(scalePosLocation, 1, false, pass.matrix, 0);
                                }
                                GLES20.glGetError();
                                if (tid != -1) {
                                    GLES20.glActiveTexture(33984);
                                    GLES20.glBindTexture(3553, tid);
                                    GLES20.glUniform1i(glUniformTexture, 0);
                                }

                                GLES20.glActiveTexture(33987);
                                if (pass.textures.size() > 0 && pass.textures.get(0) != -1) {
                                    GLES20.glBindTexture(3553, pass.textures.get(0));
                                } else if (images != null && images.size() > 0 && images.get(0).textureId != -1) {
                                    endBaded = images.get(0).flipped;
                                    GLES20.glBindTexture(3553, images.get(0).textureId);
                                } else {
                                    GLES20.glBindTexture(3553, tid);
                                }

                                GLES20.glUniform1i(glUniformTexture2, 3);
                                GLES20.glActiveTexture(33988);
                                if (pass.textures.size() > 1 && pass.textures.get(1) != -1) {
                                    GLES20.glBindTexture(3553, pass.textures.get(1));
                                } else if (images != null && images.size() > 1 && images.get(1).textureId != -1) {
                                    secondBad = images.get(1).flipped;
                                    GLES20.glBindTexture(3553, images.get(1).textureId);
                                } else {
                                    GLES20.glBindTexture(3553, tid);
                                }

                                GLES20.glUniform1i(glUniformTexture3, 4);
                                GLES20.glGetError();

                                FloatBuffer end_texbuffer = defaultTexCoords;
                                if (pass.texCoords.size() > 0) {
                                    end_texbuffer = pass.texCoords.get(0);
                                    end_texbuffer.position(0);
                                } else {
                                    defaultTexCoords.position(0);
                                    if (endBaded) {
                                        end_texbuffer = normalTexCoords;
                                        end_texbuffer.position(0);

                                    }
                                }

                                GLES20.glVertexAttribPointer(glAttribTextureCoordinate2, 2, 5126, false, 0, end_texbuffer);
                                GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate2);
                                GLES20.glGetError();

                                FloatBuffer second_texbuffer = defaultTexCoords;
                                if (pass.texCoords.size() > 1) {
                                    second_texbuffer = pass.texCoords.get(1);
                                    second_texbuffer.position(0);

                                } else {
                                    defaultTexCoords.position(0);
                                    if (secondBad) {
                                        second_texbuffer = normalTexCoords;
                                        second_texbuffer.position(0);

                                    }
                                }

                                GLES20.glVertexAttribPointer(glAttribTextureCoordinate3, 2, 5126, false, 0, second_texbuffer);
                                GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate3);
                                GLES20.glGetError();

                                // Pass vertices use the shape's own attribute layout.
                                // "TRIANGLE_STRIP" draws the shape's range; anything else draws
                                // four vertices as GL_TRIANGLES (4).
                                if (pass.vertices != null && pass.vertices.size() > 0) {
                                    FloatBuffer vertices_buffer = pass.vertices.get(0);
                                    vertices_buffer.position(0);
                                    GLES20.glVertexAttribPointer(glAttribPosition, pass.vertexSize, 5126, pass.normalized,
                                            pass.stride, vertices_buffer);
                                } else {
                                    currentVertices.position(0);
                                    GLES20.glVertexAttribPointer(glAttribPosition, 2, 5126, false, 0, currentVertices);
                                }
                                GLES20.glEnableVertexAttribArray(glAttribPosition);

                                currentCoords.position(0);
                                GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, 5126, false, 0, currentCoords);
                                GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
                                GLES20.glGetError();

                                if (pass.vertices != null && pass.vertices.size() > 0) {
                                    if ("TRIANGLE_STRIP".equals(pass.drawMode)) {
                                        GLES20.glDrawArrays(5, pass.drawFirst, pass.drawCount);
                                    } else {
                                        GLES20.glDrawArrays(4, 0, 4);
                                    }

                                } else {
                                    GLES20.glDrawArrays(5, 0, 4);
                                }

                                GLES20.glGetError();
                                GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate2);
                                GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate3);
                                GLES20.glDisableVertexAttribArray(glAttribPosition);
                                GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
                            } else {
                                if (pass.type < 9) {
                                    continue;
                                }
                                // Shape passes copy the input first unless a layer has already
                                // drawn or a clear colour is set.
                                if (!alternate && pass.clearColor == null) {
                                    drawQuad(tid, currentVertices, currentCoords, null);

                                }

                                if (pass.clearColor != null) {
                                    GLES20.glClearColor(pass.clearColor[0], pass.clearColor[1], pass.clearColor[2],
                                            pass.clearColor[3]);
                                    GLES20.glClear(16384);

                                }
                                GLES20.glEnable(3042);
                                if (pass.blendFactors != null) {
                                    GLES20.glBlendFunc(pass.blendFactors[0], pass.blendFactors[1]);
                                } else {
                                    GLES20.glBlendFunc(1, 0);
                                }

                                // All three samplers read the layer input here, so the shape's
                                // shader branch only uses newColor and mixCOEF.
                                bindInputs(tid, currentCoords);
                                GLES20.glUniform1f(mixCoefLocation, pass.alpha);
                                GLES20.glUniform1f(blendModeLocation, (float) pass.type * 1.0F);
                                if (pass.color != null && pass.color.length == 4) {
                                    GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{pass.color[0],
                                            pass.color[1], pass.color[2], pass.color[3]}));
                                }

                                // 3 = GL_LINE_STRIP, 5 = GL_TRIANGLE_STRIP, 0 = GL_POINTS
                                int drawType = 3;
                                if ("LINE_STRIP".equals(pass.drawMode)) {
                                    GLES20.glLineWidth(pass.lineWidth);
                                } else {
                                    drawType = "TRIANGLE_STRIP".equals(pass.drawMode) ? 5 : 0;
                                }

                                // Shape geometry is drawn only when the pass has vertices.
                                if (pass.vertices != null && pass.vertices.size() > 0) {
                                    FloatBuffer vertices_buffer = pass.vertices.get(0);
                                    vertices_buffer.position(0);
                                    GLES20.glVertexAttribPointer(glAttribPosition, pass.vertexSize, 5126, pass.normalized,
                                            pass.stride, vertices_buffer);
                                    GLES20.glEnableVertexAttribArray(glAttribPosition);
                                    defaultTexCoords.position(0);
                                    GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, 5126, false, 0, defaultTexCoords);
                                    GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
                                    GLES20.glGetError();
                                    GLES20.glDrawArrays(drawType, pass.drawFirst, pass.drawCount);
                                    GLES20.glGetError();
                                    GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate2);
                                    GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate3);
                                    GLES20.glDisableVertexAttribArray(glAttribPosition);
                                    GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
                                    GLES20.glDisable(3042);
                                }
                            }
                        } else {
                            // For types 1, 2 and 7, the first drawn layer gets two base draws
                            // through the zoom branch: first with the pass colour and matrix, then
                            // plainly, reusing the uniforms just set. Type 7 skips the first draw.
                            if (!alternate && pass.type != 7 && pass.clearColor == null) {
                                drawQuad(tid, currentVertices, currentCoords, pass);

                            }

                            if (!alternate && pass.clearColor == null) {
                                drawQuad(tid, currentVertices, currentCoords, null);

                            }

                            if (pass.clearColor != null) {
                                GLES20.glClearColor(pass.clearColor[0], pass.clearColor[1], pass.clearColor[2],
                                        pass.clearColor[3]);
                                GLES20.glClear(16384);
                            }
                            // Type 7 uses the tint branch (1) when it has a colour and the
                            // premultiplied branch (2) when it does not.
                            if (pass.type < 0) {
                                GLES20.glUniform1f(blendModeLocation, 0.0F);
                            } else {
                                float b_type = (float) pass.type * 1.0F;
                                if (pass.type == 7) {
                                    b_type = pass.color != null ? 1.0F : 2.0F;
                                }

                                GLES20.glUniform1f(blendModeLocation, b_type);
                            }
                            GLES20.glUniform1f(mixCoefLocation, pass.alpha);

                            if (pass.color != null && pass.color.length == 4) {
                                //Set a newColor
                                GLES20.glUniform4fv(newColorLocation, 1,
                                        FloatBuffer.wrap(new float[]{pass.color[0],pass.color[1],pass.color[2],pass.color[3]}));
                            }
                            if (pass.matrix != null) {
                                GLES20.glUniformMatrix4fv(scalePosLocation, 1, false, pass.matrix, 0);
                            }
                            GLES20.glEnable(3042);
                            bindInputs(tid, currentCoords);

                            // Each texture that is not -1 is drawn with the vertices and
                            // coordinates at the same index, defaulting to the full quad. For
                            // particle passes each index is one particle, with its own strength as
                            // mixCOEF.
                            for (int j = 0; j < pass.textures.size(); j++) {
                                if (pass.textures.get(j) != -1) {
                                    if (pass.strengths != null && j < pass.strengths.size()) {
                                        GLES20.glUniform1f(mixCoefLocation, pass.strengths.get(j));

                                    }
                                    if (pass.blendFactors != null) {
                                        GLES20.glBlendFunc(pass.blendFactors[0], pass.blendFactors[1]);
                                    } else {
                                        GLES20.glBlendFunc(1, 771);
                                    }
                                    FloatBuffer particleVertices = quadVertices;
                                    if (j < pass.vertices.size()) {
                                        particleVertices = pass.vertices.get(j);
                                    }

                                    particleVertices.position(0);
                                    GLES20.glVertexAttribPointer(glAttribPosition, 2, 5126, false, 0, particleVertices);
                                    GLES20.glEnableVertexAttribArray(glAttribPosition);
                                    FloatBuffer texCoords1 = defaultTexCoords;
                                    if (j < pass.texCoords.size()) {
                                        texCoords1 = pass.texCoords.get(j);
                                    }

                                    texCoords1.position(0);
                                    GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, 5126, false, 0, texCoords1);
                                    GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
                                    GLES20.glActiveTexture(33984);
                                    GLES20.glBindTexture(3553, pass.textures.get(j));
                                    GLES20.glUniform1i(glUniformTexture, 0);
                                    GLES20.glDrawArrays(5, 0, 4);
                                    GLES20.glDisableVertexAttribArray(glAttribPosition);
                                    GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
                                    GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate2);
                                    GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate3);

                                }
                            }
                            GLES20.glDisable(3042);
                        }

                        // Only the first drawn layer may add a base copy; later layers draw over
                        // its result.
                        alternate = true;
                    }
                }

                // If every layer was skipped, the input is still copied so the target is not left
                // undrawn.
                if (!alternate) {
                    drawQuad(tid, currentVertices, currentCoords, null);

                }

                GLES20.glBindTexture(3553, 0);
                return;
            }

            // A config without layers copies the input unchanged.
            drawQuad(srcTextureId, vertices, coords, null);
            GLES20.glBindTexture(3553, 0);
            return;
        }

        drawQuad(srcTextureId, vertices, coords, null);
        GLES20.glBindTexture(3553, 0);
    }

    private final void drawSingle(int srcTextureId, FloatBuffer texVertices, FloatBuffer texCoords) {
        // A null layer gives a pass holding only the matrix and, in mode 1, the fill colour or
        // opaque black; drawQuad's zoom branch applies both.
        RenderPass pass = buildPass(null, null, srcTextureId, texVertices, texCoords, progress);
        drawQuad(srcTextureId, texVertices, texCoords, pass);
        GLES20.glBindTexture(3553, 0);
    }

    /**
     * Binds the input to units 0, 3 and 4 and feeds the same coordinates to attributes 2 and 3, so
     * branches that sample inputs 2 or 3 read the input itself. A tid of -1 leaves the current
     * bindings.
     */
    private final void bindInputs(int tid, FloatBuffer coords) {
        if (tid != -1) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, tid);
            GLES20.glUniform1i(glUniformTexture, 0);

            GLES20.glActiveTexture(33987);
            GLES20.glBindTexture(3553, tid);
            GLES20.glUniform1i(glUniformTexture2, 3);

            GLES20.glActiveTexture(33988);
            GLES20.glBindTexture(3553, tid);
            GLES20.glUniform1i(glUniformTexture3, 4);

        }
        coords.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate2, 2, 5126, false, 0, coords);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate2);

        coords.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate3, 2, 5126, false, 0, coords);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate3);


    }

    /**
     * Forces mixCOEF 1 and blendMode 0, the zoom branch. With a null pass, newColor and scalePos
     * keep whatever the last pass uploaded, so the previous zoom and fill colour still apply.
     */
    private final void drawQuad(int tid, FloatBuffer vertices, FloatBuffer coords, RenderPass pass) {
        GLES20.glUniform1f(mixCoefLocation, 1.0F);
        GLES20.glUniform1f(blendModeLocation, 0.0F);
        if (pass != null && pass.color != null) {
            if (pass.color.length == 4) {
                GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{pass.color[0],
                        pass.color[1], pass.color[2], pass.color[3]}));
            }
        }
        if (pass != null && pass.matrix != null) {
            GLES20.glUniformMatrix4fv(scalePosLocation, 1, false, pass.matrix, 0);
        }
        bindInputs(tid, coords);
        if (tid != -1) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, tid);
            GLES20.glUniform1i(glUniformTexture, 0);

        }

        GLES20.glGetError();
        vertices.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, 5126, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(glAttribPosition);

        coords.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, 5126, false, 0, coords);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);

        GLES20.glGetError();
        // Draws the four-vertex strip, then disables all four attributes so the next draw enables
        // only what it sets.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate2);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate3);

    }

    /**
     * Empty override, so nothing runs in this hook before draws.
     */
    @Override
    public final void onDrawArraysPre() {
    }

    // Maps theme blend factor indices to GL blend constants
    private static int toGlBlend(int value) {
        // Theme indices 0..10 map in order to GL_ZERO, GL_ONE, GL_SRC_COLOR (768),
        // GL_ONE_MINUS_SRC_COLOR, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_DST_ALPHA,
        // GL_ONE_MINUS_DST_ALPHA, GL_DST_COLOR, GL_ONE_MINUS_DST_COLOR and GL_SRC_ALPHA_SATURATE
        // (776). Any other value gives GL_ONE. Example: 5 gives 771.
        if (value == 0) {
            return 0;
        } else if (value == 1) {
            return 1;
        } else if (value == 2) {
            return 768;
        } else if (value == 3) {
            return 769;
        } else if (value == 4) {
            return 770;
        } else if (value == 5) {
            return 771;
        } else if (value == 6) {
            return 772;
        } else if (value == 7) {
            return 773;
        } else if (value == 8) {
            return 774;
        } else if (value == 9) {
            return 775;
        } else {
            return value == 10 ? 776 : 1;
        }
    }

    /**
     * One draw, described by buildPass or emitParticles and carried out by drawLayers, drawSingle
     * or drawQuad.
     */
    final class RenderPass {
        /**
         * Stays -1 until buildPass picks a type.
         */
        int type = -1;
        float[] color;
        /**
         * When set, the target is cleared with it before drawing and the base copy is skipped.
         */
        float[] clearColor;
        /**
         * Becomes mixCOEF; particle passes override it per texture through strengths.
         */
        float alpha;
        int[] blendFactors;
        /**
         * Uploaded as the scalePos mat4; buildPass sets the meaning of each index.
         */
        float[] matrix;
        List<FloatBuffer> vertices;
        /**
         * In the three-input path, index 0 holds input 2's coordinates and index 1 input 3's.
         */
        List<FloatBuffer> texCoords;
        List<Integer> textures;
        /**
         * Per-texture mixCOEF values, set only by emitParticles.
         */
        List<Float> strengths;
        int flags;
        /**
         * Compared as strings in drawLayers: "TRIANGLE_STRIP" and "LINE_STRIP" are recognised, and
         * other values draw points or triangles.
         */
        String drawMode;
        int drawFirst;
        int drawCount;
        int componentCount;
        int vertexSize;
        boolean normalized;
        int stride;
        int lineWidth;

        /**
         * The defaults describe a four-vertex 2D triangle strip with tightly packed floats.
         */
        RenderPass() {
            alpha = 1.0F;
            flags = 0;
            drawMode = "TRIANGLE_STRIP";
            drawFirst = 0;
            drawCount = 4;
            componentCount = 2;
            vertexSize = 2;
            normalized = false;
            stride = 0;
            lineWidth = 1;
        }
    }

    /**
     * One moving sprite of a particle layer; its values persist across frames in the particles
     * list.
     */
    final class Particle {
        /**
         * Holds the GL texture id of a randomly chosen image, or -1 when there is none.
         */
        int textureIndex;
        int variant;
        float x;
        float y;
        float scale;
        float rotation;
        /**
         * Direction of travel, in whole degrees.
         */
        int angle;
        float alpha;
        /**
         * Per-frame steps added to position, rotation and alpha.
         */
        float velX;
        float velY;
        float rotationVel;
        float alphaVel;

        Particle() {
            textureIndex = -1;
            variant = 0;
            x = 0.0F;
            y = 0.0F;
            scale = 1.0F;
            rotation = 0.0F;
            angle = 0;
            alpha = 1.0F;
            velX = 0.0F;
            velY = 0.0F;
            rotationVel = 0.0F;
            alphaVel = 0.0F;
        }
    }
}
