package ads.identifier;

/**
 * Default {@link Callbacks} held by {@link ServiceHolder}.
 */
final class NoOpCallbacks implements Callbacks {

  /**
   * Holds no state. ServiceHolder starts with one of these, so its field is not null at startup.
   */
  public NoOpCallbacks() {}
}
