/*
 * Client side of binder calls to the interface named in the constructor. Each method takes a
 * Parcel from u1, writes its arguments with the G4.c_2 helpers and sends the parcel with a fixed
 * integer code through B2, or through y2 when a reply must be read. Arguments are written in
 * parameter order, and Parcel data is read back in the order it was written. So changing the write
 * order or a code changes what the other side receives.
 */
package maps.fragment;

import M4.c_2;
import M4.g_2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public final class MapFragmentDelegate extends G4.a_2 implements c_2 {
   MapFragmentDelegate(IBinder binder) {
      super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
   }

   @Override
   public final void A() throws RemoteException {
      this.B2(16, this.u1());
   }

   @Override
   public final void L8(u4.b_2 wrapper, GoogleMapOptions options, Bundle bundle) throws RemoteException {
      Parcel parcel = this.u1();
      // Arguments are written in the order wrapper, options, bundle; the reading side depends on
      // this order.
      G4.c_2.a(parcel, wrapper);
      G4.c_2.b(parcel, options);
      G4.c_2.b(parcel, bundle);
      this.B2(2, parcel);
   }

   @Override
   public final void N() throws RemoteException {
      this.B2(7, this.u1());
   }

   @Override
   public final void O(Bundle bundle) throws RemoteException {
      Parcel parcel = this.u1();
      G4.c_2.b(parcel, bundle);
      this.B2(3, parcel);
   }

   @Override
   public final void S(Bundle bundle) throws RemoteException {
      Parcel parcel = this.u1();
      G4.c_2.b(parcel, bundle);
      // y2 returns the reply parcel. A leading non-zero int means a bundle follows, and it is read
      // into the caller's bundle in place; a zero leaves that bundle unchanged.
      parcel = this.y2(10, parcel);
      if (parcel.readInt() != 0) {
         bundle.readFromParcel(parcel);
      }

      parcel.recycle();
   }

   @Override
   public final void f7(g_2 callback) throws RemoteException {
      Parcel parcel = this.u1();
      G4.c_2.a(parcel, callback);
      this.B2(12, parcel);
   }

   @Override
   public final void k() throws RemoteException {
      this.B2(15, this.u1());
   }

   @Override
   public final void onDestroy() throws RemoteException {
      this.B2(8, this.u1());
   }

   @Override
   public final void onLowMemory() throws RemoteException {
      this.B2(9, this.u1());
   }

   @Override
   public final void onPause() throws RemoteException {
      this.B2(6, this.u1());
   }

   @Override
   public final void onResume() throws RemoteException {
      this.B2(5, this.u1());
   }

   @Override
   public final u4.b_2 r0(u4.b_2 wrapper, u4.b_2 parent, Bundle bundle) throws RemoteException {
      Parcel parcel = this.u1();
      G4.c_2.a(parcel, wrapper);
      G4.c_2.a(parcel, parent);
      G4.c_2.b(parcel, bundle);
      parcel = this.y2(4, parcel);
      // The reply carries a binder, which is wrapped through u4.b_2.a_2.y2 before the parcel is
      // recycled. The wrapper parameter is reused to hold the result.
      wrapper = u4.b_2.a_2.y2(parcel.readStrongBinder());
      parcel.recycle();
      return wrapper;
   }
}
