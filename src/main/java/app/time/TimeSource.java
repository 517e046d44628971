/*
 * Reads a monotonic clock as nanoseconds elapsed since this class loaded, using System.nanoTime.
 * It turns readings into time marks and differences through TimeMark and TimeMath at nanosecond
 * scale.
 */
package app.time;

public final class TimeSource {
   public static final TimeSource INSTANCE = new TimeSource();
   /**
    * Captured at class initialization, so readings start near zero.
    */
   private static final long START_NANOS = System.nanoTime();

   private TimeSource() {}

   private final long elapsedNanos() {
      return System.nanoTime() - START_NANOS;
   }

   public final long diff(long one, long two) {
      return TimeMath.differenceBetween(one, two, TimeScale.NANOSECONDS);
   }

   public final long elapsedSince(long timeMark) {
      return TimeMath.elapsedBetween(elapsedNanos(), timeMark, TimeScale.NANOSECONDS);
   }

   public long currentReading() {
      return TimeMark.Factory.of(elapsedNanos());
   }

   @Override
   public String toString() {
      return "TimeSource(System.nanoTime())";
   }
}
