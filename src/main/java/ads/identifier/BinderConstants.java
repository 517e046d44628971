/*
 * Holds one int constant, RESULT_OK, set to zero in a static initializer.
 */
package ads.identifier;

public abstract class BinderConstants {
  public static final int RESULT_OK;

  static {
    RESULT_OK = 0;
  }
}
