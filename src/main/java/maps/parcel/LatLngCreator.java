/*
 * Rebuilds a LatLng from a Parcel. Id 2 is the latitude and id 3 the longitude, both read as
 * doubles, and any other id goes to b_2.A.
 */
package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import o4.b_2;

public final class LatLngCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int n = b_2.B(p);
        double d = 0.0;
        double d2 = 0.0;
        while (p.dataPosition() < n) {
            int n2 = b_2.t(p);
            switch (b_2.l(n2)) {
                case 2: {
                    d = b_2.p(p, n2);
                    break;
                }
                case 3: {
                    d2 = b_2.p(p, n2);
                    break;
                }
                default: {
                    b_2.A(p, n2);
                }
            }
        }
        b_2.k(p, n);
        // Missing ids leave 0.0, so a parcel with only id 2 gives a longitude of 0.
        return new LatLng(d, d2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new LatLng[n];
    }
}
