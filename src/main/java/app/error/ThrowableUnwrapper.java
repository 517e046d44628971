/*
 * Static helper that returns the Throwable held by a ThrowableHolder; it can call the protected
 * getter because both share a package.
 */
package app.error;

public abstract class ThrowableUnwrapper {

    public static Throwable unwrap(ThrowableHolder holder) {
        return holder.getThrowable();
    }
}
