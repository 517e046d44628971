/*
 * Rebuilds a LatLngBounds from a Parcel. Id 2 becomes the southwest corner and id 3 the northeast
 * corner, each read with LatLng.CREATOR, and any other id goes to b_2.A.
 */
package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import o4.b_2;

public final class LatLngBoundsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int n = b_2.B(p);
        LatLng latLng = null;
        LatLng latLng2 = null;
        while (p.dataPosition() < n) {
            int n2 = b_2.t(p);
            switch (b_2.l(n2)) {
                case 2: {
                    latLng = (LatLng)b_2.e(p, n2, LatLng.CREATOR);
                    break;
                }
                case 3: {
                    latLng2 = (LatLng)b_2.e(p, n2, LatLng.CREATOR);
                    break;
                }
                default: {
                    b_2.A(p, n2);
                }
            }
        }
        b_2.k(p, n);
        // A corner absent from the parcel stays null and is passed to the constructor as null.
        return new LatLngBounds(latLng, latLng2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new LatLngBounds[n];
    }
}
