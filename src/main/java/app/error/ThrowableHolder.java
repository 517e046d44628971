/*
 * Abstract base whose subclasses expose a wrapped Throwable through a protected getter.
 */
package app.error;

public abstract class ThrowableHolder {

    protected ThrowableHolder() {
    }

    protected abstract Throwable getThrowable();
}
