/*
 * Maps elapsed time onto cubic curves that run from 0 at time 0 to duration at totalDuration; a
 * slows toward the end, and b speeds up and then slows.
 */
package it.sephiroth.android.library.a;

public final class a_2 implements b_2{
   public a_2() {
      super();
   }

   @Override
   public final double a(double time, double duration, double totalDuration) {
      double val = time / totalDuration - 1.;
      return (val * (val * val) + 1.) * duration + 0.;
   }

   @Override
   public final double b(double time, double duration, double totalDuration) {
      double val2;
      double val = time / (totalDuration / 2.);
      if(val < 1.) {
         val2 = duration / 2. * (val * (val * val));
      }
      else {
         // In the second half, time equal to totalDuration makes val 0, so the result is
         // duration/2 times 2, which is duration.
         val -= 2.;
         val2 = duration / 2. * (val * (val * val) + 2.);
      }

      return val2 + 0.;
   }
}
