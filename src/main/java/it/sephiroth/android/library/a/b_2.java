package it.sephiroth.android.library.a;

/**
 * An easing curve: the value reached at time, of a change of duration spread over totalDuration.
 * a eases out, b eases in and out.
 */
public interface b_2 {
   /**
    * time and totalDuration share one unit; duration is the change completed at totalDuration.
    */
   double a(double time, double duration, double totalDuration);

   double b(double time, double duration, double totalDuration);
}
