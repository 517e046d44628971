/*
 * Unchecked wrapper that carries a RemoteException as its cause.
 */
package maps.parcel;

import android.os.RemoteException;

public final class RemoteWrapperException extends RuntimeException {
    public RemoteWrapperException(RemoteException remoteException) {
        super(remoteException);
    }
}
