/*
 * Rebuilds an a_2 from a Parcel by reading two floats. Id 2 becomes the first constructor argument
 * and id 3 the second, and any other id goes to b_2.A.
 */
package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.a_2;

import o4.b_2;

public final class FloatPairCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int n = b_2.B(parcel);
        float f = 0.0f;
        float f2 = 0.0f;
        while (parcel.dataPosition() < n) {
            int n2 = b_2.t(parcel);
            int n3 = b_2.l(n2);
            if (n3 != 2) {
                if (n3 != 3) {
                    b_2.A(parcel, n2);
                    continue;
                }
                f2 = b_2.r(parcel, n2);
                continue;
            }
            f = b_2.r(parcel, n2);
        }
        b_2.k(parcel, n);
        // A field missing from the parcel stays 0.0f, so a parcel with only id 3 gives a_2(0.0f,
        // value).
        return new a_2(f, f2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new a_2[n];
    }
}
