// Stand-in for androidx.room:room-rxjava2 (EmptyResultSetException), which the registry does not
// serve: the error a Single query gives when no row matches.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
