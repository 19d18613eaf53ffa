/*
 * Stores particles for point drawing in a ring of capacity slots of 11 floats each: position xyz,
 * colour rgb in 0..1, velocity xyz, the value passed as lifespan, and size. addParticle fills a
 * slot in the Java array and copies it to the VertexBuffer. bindAttributes points five GL
 * attributes into the interleaved data, draw renders count points, and unbindAttributes disables
 * the same five.
 */
package org.cynefen.lib.filter.gpu.particle.system.objects;

import android.graphics.Color;
import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.particle.system.data.VertexBuffer;
import org.cynefen.lib.filter.gpu.particle.VertexAttributes;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Position;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Velocity;

public class ParticleBuffer {
   protected final int capacity;
   private final float[] data;
   private final VertexBuffer vertices;
   private int writeIndex;
   private int count;

   public ParticleBuffer(int capacity) {
      this.data = new float[capacity * 11];
      this.vertices = new VertexBuffer(this.data);
      this.capacity = capacity;
   }

   /**
    * The slot is taken before writeIndex advances. count stops at capacity while writeIndex wraps
    * to 0, so with a capacity of 50 the 51st particle overwrites slot 0 and all 50 slots are still
    * drawn.
    */
   public void addParticle(Position origin, int color, Velocity velocity, float lifespan, float size) {
      int offset = this.writeIndex * 11;
      ++this.writeIndex;
      if(this.count < this.capacity) {
         ++this.count;
      }

      if(this.writeIndex == this.capacity) {
         this.writeIndex = 0;
      }

      this.data[offset++] = origin.x;
      this.data[offset++] = origin.y;
      this.data[offset++] = origin.z;
      // Channels are scaled to 0..1; for example, 255 becomes 1.0.
      this.data[offset++] = (float)Color.red(color) / 255.0F;
      this.data[offset++] = (float)Color.green(color) / 255.0F;
      this.data[offset++] = (float)Color.blue(color) / 255.0F;
      this.data[offset++] = velocity.x;
      this.data[offset++] = velocity.y;
      this.data[offset++] = velocity.z;
      this.data[offset++] = lifespan;
      this.data[offset] = size;
      // offset has moved 10 past the slot start, so offset - 10 copies exactly this particle's 11
      // floats.
      this.vertices.writeFloats(this.data, offset - 10, 11);
   }

   public void bindAttributes(VertexAttributes attributes) {
      // The 44-byte stride is 11 floats × 4 bytes. The float offsets 0, 3, 6, 9 and 10 follow the
      // slot layout, and the value passed as lifespan feeds particleStartTimeLocation.
      this.vertices.setAttribute(0, attributes.positionLocation, 3, 44);
      this.vertices.setAttribute(3, attributes.colorLocation, 3, 44);
      this.vertices.setAttribute(6, attributes.directionLocation, 3, 44);
      this.vertices.setAttribute(9, attributes.particleStartTimeLocation, 1, 44);
      this.vertices.setAttribute(10, attributes.pointSizeLocation, 1, 44);
   }

   public final void draw() {
      GLES20.glDrawArrays(GLES20.GL_POINTS, 0, this.count);
   }

   public void unbindAttributes(VertexAttributes attributes) {
      if(this.vertices != null) {
         GLES20.glDisableVertexAttribArray(attributes.positionLocation);
         GLES20.glDisableVertexAttribArray(attributes.colorLocation);
         GLES20.glDisableVertexAttribArray(attributes.directionLocation);
         GLES20.glDisableVertexAttribArray(attributes.particleStartTimeLocation);
         GLES20.glDisableVertexAttribArray(attributes.pointSizeLocation);
      }

   }
}
