/*
 * Builds batches of particles around a shared direction, origin, colour and size, randomising each
 * value per particle, and writes them into a ParticleBuffer. The public fields can be changed
 * between emit calls, and the two setters set the jitter width for each position axis and each
 * colour channel. The rotation scratch arrays are reused for every particle.
 */
package org.cynefen.lib.filter.gpu.particle.system.objects;

import android.graphics.Color;
import android.opengl.Matrix;

import java.util.Random;

import org.cynefen.lib.filter.gpu.geometry.Vectors.Position;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Velocity;

public final class ParticleSpawner {
   private final Random random = new Random();
   private float[] rotationMatrix = new float[16];
   /**
    * The fourth component stays 0, so multiplying by the rotation matrix adds no translation.
    */
   private float[] baseDirection = new float[4];
   private float[] rotatedDirection = new float[4];
   public Velocity direction;
   public Position origin;
   public int color;
   public float baseSize;
   public float sizeJitter;
   public float speedSpread;
   public float angleSpread;
   private float positionJitterX;
   private float positionJitterY;
   private float positionJitterZ;
   private float colorJitterR;
   private float colorJitterG;
   private float colorJitterB;

   public ParticleSpawner(Position origin, Velocity direction, int color, float angleSpread, float speedSpread, float size) {
      this.positionJitterX = 0.0F;
      this.positionJitterY = 0.0F;
      this.positionJitterZ = 0.0F;
      // By default each colour channel varies by ±127.5, the size by ±10 and the position not at
      // all.
      this.colorJitterR = 255.0F;
      this.colorJitterG = 255.0F;
      this.colorJitterB = 255.0F;
      this.sizeJitter = 20.0F;
      this.origin = origin;
      this.direction = direction;
      this.color = color;
      this.angleSpread = angleSpread;
      this.speedSpread = speedSpread;
      // The direction is copied once, so later changes to the direction field do not change the
      // emitted velocities.
      this.baseDirection[0] = direction.x;
      this.baseDirection[1] = direction.y;
      this.baseDirection[2] = direction.z;
      this.baseSize = size;
   }

   public final void setPositionJitter(float x, float y, float z) {
      this.positionJitterX = x;
      this.positionJitterY = y;
      this.positionJitterZ = z;
   }

   public final void setColorJitter(float r, float g, float b) {
      this.colorJitterR = r;
      this.colorJitterG = g;
      this.colorJitterB = b;
   }

   public final void emit(ParticleBuffer buffer, float time, int count) {
      for(int i = 0; i < count; ++i) {
         // Each Euler angle is uniform in ±angleSpread / 2 degrees; for example, 90 gives ±45.
         Matrix.setRotateEulerM(this.rotationMatrix, 0, (this.random.nextFloat() - 0.5F) * this.angleSpread, (this.random.nextFloat() - 0.5F) * this.angleSpread, (this.random.nextFloat() - 0.5F) * this.angleSpread);
         Matrix.multiplyMV(this.rotatedDirection, 0, this.rotationMatrix, 0, this.baseDirection, 0);
         // The rotated direction is scaled by a speed in [1, 1 + speedSpread).
         float speed = this.random.nextFloat() * this.speedSpread + 1.0F;
         Velocity velocity = new Velocity(this.rotatedDirection[0] * speed, this.rotatedDirection[1] * speed, this.rotatedDirection[2] * speed);
         // A null origin becomes (0, 0, 0) and stays set for later particles.
         if(this.origin == null) {
            this.origin = new Position(0.0F, 0.0F, 0.0F);
         }

         // The offset on each axis is uniform in ±jitter / 2.
         Position position = new Position(this.origin.x + (this.random.nextFloat() - 0.5F) * this.positionJitterX, this.origin.y + (this.random.nextFloat() - 0.5F) * this.positionJitterY, this.origin.z + (this.random.nextFloat() - 0.5F) * this.positionJitterZ);
         int red = Color.red(this.color);
         int green = Color.green(this.color);
         int blue = Color.blue(this.color);
         int newRed = red + (int)((this.random.nextFloat() - 0.5F) * this.colorJitterR);
         int newGreen = green + (int)((this.random.nextFloat() - 0.5F) * this.colorJitterG);
         int newBlue = blue + (int)((this.random.nextFloat() - 0.5F) * this.colorJitterB);
         // Channels outside 0..255 are shifted by 255 rather than clamped; for example, 300
         // becomes 45 and -20 becomes 235.
         if(newRed < 0) {
            newRed += 255;
         } else if(newRed > 255) {
            newRed -= 255;
         }

         if(newGreen < 0) {
            newGreen += 255;
         } else if(newGreen > 255) {
            newGreen -= 255;
         }

         if(newBlue < 0) {
            newBlue += 255;
         } else if(newBlue > 255) {
            newBlue -= 255;
         }

         // The size offset is truncated to a whole number, and the result is floored at 10.
         float particleSize = this.baseSize + (float)((int)((this.random.nextFloat() - 0.5F) * this.sizeJitter));
         if(particleSize < 10.0F) {
            particleSize = 10.0F;
         }

         int argb = Color.argb(255, newRed, newGreen, newBlue);
         // time - 0.02 is passed as the lifespan argument.
         buffer.addParticle(position, argb, velocity, time - 0.02F, particleSize);
      }

   }
}
