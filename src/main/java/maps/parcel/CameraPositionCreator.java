/*
 * Rebuilds a CameraPosition from a Parcel. It loops until the data position reaches the limit
 * returned by b_2.B, and sends each field to a slot according to the id from b_2.l. Ids other than
 * 2 to 5 go to b_2.A.
 */
package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import o4.b_2;

public final class CameraPositionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int n = b_2.B(p);
        LatLng latLng = null;
        float f = 0.0f;
        float f2 = 0.0f;
        float f3 = 0.0f;
        while (p.dataPosition() < n) {
            int n2 = b_2.t(p);
            switch (b_2.l(n2)) {
                case 2: {
                    latLng = (LatLng)b_2.e(p, n2, LatLng.CREATOR);
                    break;
                }
                case 3: {
                    f3 = b_2.r(p, n2);
                    break;
                }
                case 4: {
                    f2 = b_2.r(p, n2);
                    break;
                }
                case 5: {
                    f = b_2.r(p, n2);
                    break;
                }
                default: {
                    b_2.A(p, n2);
                }
            }
        }
        b_2.k(p, n);
        // Id 2 is the target, 3 the zoom, 4 the tilt and 5 the bearing. A missing id keeps its
        // default, so a parcel with only ids 2 and 3 gives tilt 0 and bearing 0.
        return new CameraPosition(latLng, f3, f2, f);
    }

    @Override
    public final Object[] newArray(int n) {
        // Returns an empty array of the requested size, as Parcelable.Creator requires.
        return new CameraPosition[n];
    }
}
