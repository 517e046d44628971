/*
 * Base for Binder proxies. It keeps the remote IBinder and an interface descriptor, creates
 * request parcels stamped with that descriptor, and runs transactions that rethrow errors reported
 * by the service.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxyBase implements IInterface {

  private final IBinder binder;
  private final String descriptor;

  protected BinderProxyBase(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  protected final Parcel newRequestParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  /**
   * The request is always recycled. On success the caller owns the reply and must recycle it; on
   * any exception the reply is recycled before the rethrow. Flags 0 makes the call wait for the
   * reply, and readException rethrows an error the service wrote.
   */
  protected final Parcel transactForResult(int transactionCode, Parcel request)
      throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(transactionCode, request, reply, 0);
      reply.readException();
      return reply;
    } catch (RuntimeException | RemoteException e) {
      reply.recycle();
      throw e;
    } finally {
      request.recycle();
    }
  }
}
