/*
 * Draws falling sparkles: a ParticleSpawner fills a 50-slot TwinkleBuffer and a ParticleProgram
 * draws the buffer as points. onInit builds the program, the start time and the spawner settings
 * once. onTimeUpdate calls onInit again if the program was released, emits 5 particles on the
 * first frame and 5 more every 11 frames, then binds, draws and unbinds the buffer's attributes.
 * onDestroy releases the program, so the next frame rebuilds it.
 */
package org.cynefen.lib.filter.gpu.particle.system;

import android.content.Context;

import java.util.Random;

import org.cynefen.lib.filter.gpu.particle.system.objects.ParticleBuffer;
import org.cynefen.lib.filter.gpu.particle.system.objects.ParticleSpawner;
import org.cynefen.lib.filter.gpu.particle.system.objects.TwinkleBuffer;
import org.cynefen.lib.filter.gpu.particle.ParticleProgram;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Position;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Velocity;

public final class SparkleFilter extends TimedFilter {
   private final ParticleBuffer buffer;
   private ParticleProgram program;
   private ParticleSpawner spawner;
   private float size;
   private Position origin;
   private float spread;
   private final Random random;
   private int count;

   public SparkleFilter(Context context, byte b) {
      super(context);
      this.size = 10.0F;
      this.random = new Random();
      this.count = 50;
      this.buffer = new TwinkleBuffer();
   }

   public SparkleFilter(Context context) {
      this(context, (byte) 0);
   }

   @Override
   public final void onInit() {
      super.onInit();
      if(this.program != null) {
         return;
      }

      // Program creation doubles as the "already set up" flag; onDestroy() nulls it so the next
      // onInit() rebuilds it.
      this.program = new ParticleProgram(this.context);
      if(this.startNanos == -1L) {
         this.startNanos = System.nanoTime();
      }

      // The spawn point is 2 units up, and a spread of 1 gives speeds in [1, 2).
      this.origin = new Position(0.0F, 2.0F, 0.0F);
      this.spread = 1.0F;
      // The point size starts at 20..34 and is scaled by height / 500; for example, 30 at height
      // 1000 becomes 60.
      this.size = (float)(this.random.nextInt(15) + 20);
      this.size = this.size * (float)this.height / 500.0F;
      this.updateSpawner();
   }

   /**
    * On the first call this creates the spawner with a downward velocity (0, -0.5, 0) and colour
    * -1, which is white. Otherwise it pushes the current origin, size and spreads into the
    * existing spawner. In both cases x jitters by ±1 and y by ±2.5, and colour jitter is zero, so
    * the particles stay white.
    */
   private void updateSpawner() {
      if(this.spawner == null) {
         this.spawner = new ParticleSpawner(this.origin, new Velocity(0.0F, -0.5F, 0.0F), -1, 90.0F, this.spread, this.size);
      } else {
         this.spawner.baseSize = this.size;
         this.spawner.origin = this.origin;
         this.spawner.angleSpread = 90.0F;
         this.spawner.speedSpread = this.spread;
      }

      this.spawner.setPositionJitter(2.0F, 5.0F, 0.0F);
      this.spawner.setColorJitter(0.0F, 0.0F, 0.0F);
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      if(this.program != null) {
         this.program.release();
      }

      this.program = null;
   }

   @Override
   protected final void onTimeUpdate(float time) {
      if(this.program == null) {
         this.onInit();
      }

      if(this.firstFrame) {
         this.firstFrame = false;
         // onInit normally creates the spawner; this check covers a first frame that is reached
         // while it is still unset.
         if(this.spawner == null) {
            this.updateSpawner();
         }

         this.spawner.emit(this.buffer, time, 5);
      }

      ++this.frameCount;
      // The counter resets after 11 increments, so a batch of 5 follows every 11 frames. With a
      // capacity of 50, ten batches fill the buffer, and the next batch overwrites the oldest
      // particles.
      if(this.frameCount > 10) {
         this.frameCount = 0;
         this.spawner.emit(this.buffer, time, 5);
      }

      // This uses the same fixed-time substitution as the solar filter: the elapsed difference
      // divided by 1000 when fixedTime is non-negative.
      float frameTime = this.fixedTime >= 0?(float)(this.currentTime - this.fixedTime) / 1000.0F:time;
      this.program.use();
      this.program.drawFrame(this.mvpMatrix, frameTime);
      this.buffer.bindAttributes(this.program);
      this.buffer.draw();
      this.buffer.unbindAttributes(this.program);
   }
}
