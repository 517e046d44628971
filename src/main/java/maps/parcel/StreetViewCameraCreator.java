/*
 * Rebuilds a StreetViewPanoramaCamera from a Parcel. Id 2 is the zoom, 3 the tilt and 4 the
 * bearing, and any other id goes to b_2.A.
 */
package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import o4.b_2;

public final class StreetViewCameraCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int n = b_2.B(p);
        float f = 0.0f;
        float f2 = 0.0f;
        float f3 = 0.0f;
        while (p.dataPosition() < n) {
            int n2 = b_2.t(p);
            switch (b_2.l(n2)) {
                case 2: {
                    f = b_2.r(p, n2);
                    break;
                }
                case 3: {
                    f2 = b_2.r(p, n2);
                    break;
                }
                case 4: {
                    f3 = b_2.r(p, n2);
                    break;
                }
                default: {
                    b_2.A(p, n2);
                }
            }
        }
        b_2.k(p, n);
        // Each value absent from the parcel stays 0.0f, so an empty field list yields a camera
        // with all three values 0.
        return new StreetViewPanoramaCamera(f, f2, f3);
    }

    @Override
    public final Object[] newArray(int n) {
        return new StreetViewPanoramaCamera[n];
    }
}
