package ads.identifier;

/**
 * Holds the process-wide {@link Callbacks} instance.
 */
public abstract class ServiceHolder {

  /**
   * Volatile, so any write to this field is seen by other threads without locking.
   */
  private static volatile Callbacks instance = new NoOpCallbacks();

  public static void setMode(int mode) {
  }

  public static void reset() {
  }
}
