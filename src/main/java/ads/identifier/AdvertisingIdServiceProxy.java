/*
 * Client side of the advertising-ID Binder service. Each call builds a request parcel stamped with
 * the interface token, sends it under a fixed transaction code, reads one value from the reply and
 * then recycles the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder proxy for {@link AdvertisingIdService}. Each method marshals its arguments
 * into a {@link Parcel}, transacts via {@link #transactForResult(int, Parcel)}, and decodes the
 * reply.
 */
public final class AdvertisingIdServiceProxy extends BinderProxyBase implements AdvertisingIdService {

  AdvertisingIdServiceProxy(IBinder binder) {
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean isAdTrackingLimited() throws RemoteException {
    // Transaction code 6 carries no arguments. The reply holds one int, read as true when it is
    // nonzero. The reply is recycled here because transactForResult leaves it to the caller.
    Parcel reply = transactForResult(6, newRequestParcel());
    boolean limited = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return limited;
  }

  @Override
  public final boolean setAdTrackingLimited(boolean limited) throws RemoteException {
    Parcel request = newRequestParcel();
    int limitedValue = ParcelUtils.FALSE_VALUE;
    request.writeInt(1);
    Parcel reply = transactForResult(2, request);
    boolean result = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final String getAdvertisingId() throws RemoteException {
    // Transaction code 1 replies with a single string, which is null if the service wrote a null
    // string.
    Parcel reply = transactForResult(1, newRequestParcel());
    String adId = reply.readString();
    reply.recycle();
    return adId;
  }
}
