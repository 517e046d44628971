/*
 * Declares a value holder that reports its value and whether it is set.
 */
package Qa;

public interface i_2 {
    Object getValue();

    boolean isInitialized();
}
