/*
 * Unchecked exception that carries only a message string.
 */
package app.lang.lazy;

public final class NotImplementedFailure extends RuntimeException {
    public NotImplementedFailure(String str) {
        super(str);
    }
}
