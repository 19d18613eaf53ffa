/*
 * Base for emitters that keep a ring of 40 particles of 8 floats each. A subclass sets its
 * per-particle values and calls commit, which picks the next slot, has writeParticle fill it and
 * copies it to the VertexBuffer. bindAttributes lays out seven attributes one after another using
 * the subclass's attributeSizes, and draw renders the filled count as points.
 */
package org.cynefen.lib.filter.gpu.particle.system.objects;

import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.particle.system.data.VertexBuffer;

public abstract class ParticleEmitter {
   protected final float[] data;
   protected final VertexBuffer vertices;
   protected final int capacity;
   protected final int floatsPerParticle;
   protected final int byteStride;
   protected int count;
   private int writeIndex;
   protected int viewportWidth;
   protected int viewportHeight;

   public ParticleEmitter() {
      this.capacity = 40;
      this.floatsPerParticle = 8;
      this.byteStride = this.floatsPerParticle * 4;
      // 320 = capacity 40 × 8 floats per particle.
      this.data = new float[320];
      this.vertices = new VertexBuffer(this.data);
   }

   /**
    * Receives the float offset of the slot, not the particle number.
    */
   protected abstract void writeParticle(int index);

   protected final void commit() {
      int offset = this.writeIndex * this.floatsPerParticle;
      ++this.writeIndex;
      if(this.count < this.capacity) {
         ++this.count;
      }

      if(this.writeIndex == this.capacity) {
         this.writeIndex = 0;
      }

      this.writeParticle(offset);
      this.vertices.writeFloats(this.data, offset, this.floatsPerParticle);
   }

   public abstract void emit(int count, float time);

   public final void draw() {
      GLES20.glDrawArrays(GLES20.GL_POINTS, 0, this.count);
   }

   /**
    * Each attribute starts where the previous one ends; for example, sizes {1,1,1,1,1,2,1} give
    * float offsets 0, 1, 2, 3, 4, 5 and 7. The sizes have to add up to floatsPerParticle to agree
    * with byteStride.
    */
   public final void bindAttributes(int[] locations) {
      int[] sizes = this.attributeSizes();
      if(locations.length != 7) {
         throw new IllegalArgumentException("locations\' length must be equals counts\' length");
      } else {
         int offset = 0;

         for(int i = 0; i < locations.length; ++i) {
            this.vertices.setAttribute(offset, locations[i], sizes[i], this.byteStride);
            offset += sizes[i];
         }

      }
   }

   protected abstract int[] attributeSizes();

   /**
    * Stores the viewport so subclasses can scale particles by it.
    */
   public final void setSize(int width, int height) {
      if(this.viewportWidth != width || this.viewportHeight != height) {
         this.viewportWidth = width;
         this.viewportHeight = height;
      }

   }
}
