/*
 * Keeps a native-order direct float buffer that mirrors a particle float array and points GL
 * vertex attributes into it; offsets are counted in floats and strides in bytes.
 */
package org.cynefen.lib.filter.gpu.particle.system.data;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VertexBuffer {
   private final FloatBuffer buffer;

   public VertexBuffer(float[] data) {
      this.buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(data);
   }

   public final void setAttribute(int offset, int index, int size, int stride) {
      // glVertexAttribPointer takes the buffer's current position as the attribute start, so the
      // offset is set first and the position is reset to 0 for the next caller.
      this.buffer.position(offset);
      GLES20.glVertexAttribPointer(index, size, GLES20.GL_FLOAT, false, stride, this.buffer);
      GLES20.glEnableVertexAttribArray(index);
      this.buffer.position(0);
   }

   /**
    * Copies floatData[startOffset, startOffset + count) to the same indices in the buffer, so the
    * array and the buffer keep identical layouts.
    */
   public final void writeFloats(float[] floatData, int startOffset, int count) {
      this.buffer.position(startOffset);
      this.buffer.put(floatData, startOffset, count);
      this.buffer.position(0);
   }
}
