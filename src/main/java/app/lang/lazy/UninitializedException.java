/*
 * Unchecked exception with no members, built only through the default constructor.
 */
package app.lang.lazy;

public class UninitializedException extends RuntimeException {
}
