/*
 * Extends the 50-slot particle buffer with a second vertex array that holds two random values in
 * 0..3 per particle. These are written in step with the base ring and bound as one extra
 * 2-component attribute.
 */
package org.cynefen.lib.filter.gpu.particle.system.objects;

import android.opengl.GLES20;

import java.util.Random;

import org.cynefen.lib.filter.gpu.particle.system.data.VertexBuffer;
import org.cynefen.lib.filter.gpu.particle.ParticleProgram;
import org.cynefen.lib.filter.gpu.particle.VertexAttributes;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Position;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Velocity;

public final class TwinkleBuffer extends ParticleBuffer {
   private final Random random = new Random();
   private final float[] twinkleData = new float[100];
   private final VertexBuffer vertices2;
   private int twinkleWriteIndex;

   public TwinkleBuffer() {
      super(50);
      this.vertices2 = new VertexBuffer(this.twinkleData);
   }

   @Override
   public final void addParticle(Position position, int color, Velocity velocity, float lifespan, float size) {
      super.addParticle(position, color, velocity, lifespan, size);
      int offset = this.twinkleWriteIndex * 2;
      ++this.twinkleWriteIndex;
      // This index wraps at the same capacity as the base writeIndex, and both advance once per
      // addParticle, so pair k belongs to particle k.
      if(this.twinkleWriteIndex == this.capacity) {
         this.twinkleWriteIndex = 0;
      }

      this.twinkleData[offset++] = (float)this.random.nextInt(4);
      this.twinkleData[offset] = (float)this.random.nextInt(4);
      // offset is one past the start of the pair, so offset - 1 copies both values.
      this.vertices2.writeFloats(this.twinkleData, offset - 1, 2);
   }

   @Override
   public final void bindAttributes(VertexAttributes attr) {
      super.bindAttributes(attr);
      // attr has to be a ParticleProgram to supply locationAttribute; the 8-byte stride is two
      // floats.
      this.vertices2.setAttribute(0, ((ParticleProgram)attr).locationAttribute, 2, 8);
   }

   @Override
   public final void unbindAttributes(VertexAttributes attr) {
      super.unbindAttributes(attr);
      GLES20.glDisableVertexAttribArray(((ParticleProgram)attr).locationAttribute);
   }
}
