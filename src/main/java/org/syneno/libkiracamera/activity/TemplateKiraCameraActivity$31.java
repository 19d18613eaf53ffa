/*
 * Handles the camera's capture callbacks. onBytes gets each raw preview frame and drives the star
 * overlay. onFrame gets a finished capture as int pixels and passes it to a background thread.
 * Both methods read and write the outer activity's fields directly, so rotation, frame-skip and
 * blink state carry over from one frame to the next. The filter source is built lazily on the
 * first eligible frame; after that, each frame only feeds it star points.
 */
package org.syneno.libkiracamera.activity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.syneno.libkiracamera.Border.BorderConfig;
import org.syneno.libkiracamera.render.CameraCapture;
import org.syneno.libkiracamera.util.HighlightDetector;
import org.syneno.libkiracamera.watermark.overlay.BeautyFilterSource;

final class TemplateKiraCameraActivity$31 implements CameraCapture.CaptureListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$31(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onBytes(byte[] data) {
    if (data != null) {
      float previewWidth = this.this$0.cameraPreview.previewWidth;
      float previewHeight = this.this$0.cameraPreview.previewHeight;
      // A zero start time marks the start of a new turn: the clock is seeded and the angle begins
      // at 0.
      if (this.this$0.rotateStartTime == 0L) {
        this.this$0.rotateStartTime = System.currentTimeMillis();
        this.this$0.rotateNowTime = System.currentTimeMillis();
        this.this$0.rotateAngle = 0;
      } else {
        this.this$0.rotateNowTime = System.currentTimeMillis();
        // The angle grows with elapsed time, one full turn per rotationSpeed * 6000 ms; e.g.
        // rotationSpeed 1 with 3000 ms elapsed gives 3000 / 6000 * 360 = 180 degrees, truncated to
        // int.
        this.this$0.rotateAngle = (int) ((this.this$0.rotateNowTime - this.this$0.rotateStartTime) / (this.this$0.rotationSpeed * 6000.0F) * 360.0F);
        // Past a full turn the angle drops to 0 and the start time is cleared, so the next frame
        // reseeds the clock through the branch above.
        if (this.this$0.rotateAngle > 360) {
          this.this$0.rotateAngle = 0;
          this.this$0.rotateStartTime = 0L;
        }
      }
      // All star work, including detection and setStarPoints, is skipped for any frame where
      // starSwitchView.isNotFull() is false.
      if (this.this$0.starSwitchView.isNotFull()) {

        // Built once. The filter source is created, given the five star bitmaps and inserted into
        // the chain by rebuildFilterChain, and setStarPoints below relies on it being non-null.
        if (this.this$0.beautyFilterSource == null) {
          this.this$0.beautyFilterSource = new BeautyFilterSource("varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform lowp float mixCOEF;\nuniform lowp float isOrigin;\nuniform lowp float isRenderColor;\nuniform lowp vec4 colorRGBTexture;\nvoid main(){\n    highp vec4 abc = texture2D(inputImageTexture, textureCoordinate);\n    if(isOrigin > 0.5){\n        gl_FragColor = abc;\n    }else{\n\n//           gl_FragColor = vec4();\n//           vec4 mixColor =  vec4(mix(colorRGBTexture.rgb,abc.rgb,abc.a)*abc.a*mixCOEF,abc.a*mixCOEF);\n//           gl_FragColor = mixColor;\n//            gl_FragColor = vec4(abc.rgb*abc.a*mixCOEF,abc.a*mixCOEF);\n//            gl_FragColor = vec4(abc.rgb,abc.a*mixCOEF);\n//            if(isRenderColor > 0.0){\n            gl_FragColor = vec4(abc.rgb,abc.a*mixCOEF);\n//            }\n\n//           gl_FragColor = vec4(colorRGBTexture.rgb*abc.a*mixCOEF,abc.a*mixCOEF);\n     }\n}");
          this.this$0.beautyFilterSource.setFrameBufferInput(false);
          // 设置星星贴纸
          this.this$0.beautyFilterSource.setNormalStar(this.this$0.starNormalBitmap);
          this.this$0.beautyFilterSource.setYellowStar(this.this$0.starYellowBitmap);
          this.this$0.beautyFilterSource.setRedStar(this.this$0.starRedBitmap);
          this.this$0.beautyFilterSource.setGreenStar(this.this$0.starGreenBitmap);
          this.this$0.beautyFilterSource.setBlueStar(this.this$0.starBlueBitmap);

          // 更新滤镜链
          this.this$0.rebuildFilterChain();
        }

        // 检测高亮点
        List highLightPoints = new ArrayList<>();
        // processingSkip alternates between 0 and 1, so detection runs only on every other frame
        // and skipped frames still pass the empty list to setStarPoints. Detection reads the
        // static thresholds and minDistance that the slider listener writes.
        if (this.this$0.processingSkip == 0) {
          this.this$0.processingSkip = 1;

          // 跳帧
          highLightPoints = HighlightDetector.detectHighlightsYuv((int) previewWidth, (int) previewHeight, data, HighlightDetector.thresholdHigh,
              HighlightDetector.thresholdLow, HighlightDetector.scaleFactor, HighlightDetector.minDistance,
              this.this$0.isFrontCamera, this.this$0.isFrontRotated90);

          // 设置星星闪烁强度
          this.this$0.strengthChanged = 0;
          // Blink: on a detection frame at least 250 ms after the last change, mixCoef flips and
          // strengthChanged is 1 for that frame only; every other frame leaves it 0.
          if (System.currentTimeMillis() - this.this$0.lastStrengthChangeTime > 250L) {
            this.this$0.lastStrengthChangeTime = System.currentTimeMillis();
            this.this$0.strengthChanged = 1;
            // Any value other than exactly 0.8 switches to 0.8, so the coefficient alternates
            // between 0.8 and 1.0.
            if (this.this$0.beautyFilterSource.mixCoef == 0.8F) {
              this.this$0.beautyFilterSource.setMixCoef(1.0F);
            } else {
              this.this$0.beautyFilterSource.setMixCoef(0.8F);
            }
          }
        } else {
          this.this$0.strengthChanged = 0;
          this.this$0.processingSkip = 0;
        }

        // 渲染
        this.this$0.beautyFilterSource.setStarPoints(highLightPoints, this.this$0.starNormalBitmap.getHeight() / this.this$0.starNormalBitmap.getWidth(), previewHeight, previewWidth, this.this$0.rotateAngle);
      }
    }
  }

  @Override
  public final void onFrame(int[] pixels, int width, int height) {
    Log.d("LibStickerCamera", "capture bitmap done");

    // 恢复flash模式
    if (this.this$0.isFlashRequested) {
      // The torch turned on before capture when flash was requested is switched back off once the
      // frame has arrived.
      this.this$0.flashMode = "off";
      this.this$0.cameraPreview.setFlashMode(this.this$0.flashMode);
    }

    // The captured frame's width and height are kept on the activity in frameCounter and
    // frameLimit.
    this.this$0.frameCounter = width;
    this.this$0.frameLimit = height;

    // With a border style, each capture is queued in previewBuffers and counted in collageCount
    // before worker $31$1 starts; without one, the pixels go straight to worker $31$2. Both run on
    // new threads, so this callback returns at once.
    if (this.this$0.borderStyle != BorderConfig.BorderType.NONE) {
      // 加入缓冲池
      this.this$0.previewBuffers.add(pixels);

      this.this$0.collageCount++;
      Log.i("lucap", "now currentPhotoNum：" + this.this$0.collageCount);

      new Thread(new TemplateKiraCameraActivity$31$1(this)).start();
    } else {
      new Thread(new TemplateKiraCameraActivity$31$2(this, pixels, width, height)).start();
    }
  }
}
