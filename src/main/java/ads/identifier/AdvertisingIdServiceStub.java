package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder stub for {@link AdvertisingIdService}.
 */
public abstract class AdvertisingIdServiceStub extends BinderStubBase implements AdvertisingIdService {

  /**
   * Wraps a raw {@link IBinder}. Returns the existing interface if the binder is same-process
   * (local), or a new {@link AdvertisingIdServiceProxy} otherwise.
   */
  public static AdvertisingIdService asInterface(IBinder binder) {
    // A null binder yields null rather than a proxy.
    if (binder == null) {
      return null;
    }

    // A same-process binder returns its own implementation, so calls skip parceling. Any other
    // binder is wrapped in a proxy.
    IInterface local =
        binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    if (local instanceof AdvertisingIdService) {
      return (AdvertisingIdService) local;
    }
    return new AdvertisingIdServiceProxy(binder);
  }
}
