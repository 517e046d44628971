/*
 * Stateless singleton marker; the private constructor leaves INSTANCE as its only instance.
 */
package app.lang.lazy;

public final class EmptyMarker {
    public static final EmptyMarker INSTANCE = new EmptyMarker();

    private EmptyMarker() {
    }
}
