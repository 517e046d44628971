/*
 * Declares the three remote calls of the advertising-ID Binder service; each can throw
 * RemoteException when the transaction fails.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for com.google.android.gms.ads.identifier.internal.IAdvertisingIdService.
 */
public interface AdvertisingIdService extends IInterface {

  String getAdvertisingId() throws RemoteException;

  boolean setAdTrackingLimited(boolean limited) throws RemoteException;

  boolean isAdTrackingLimited() throws RemoteException;
}
