/*
 * Rebuilds a c_2 from a Parcel. Only id 2 is read, as an int through b_2.v, and any other id goes
 * to b_2.A.
 */
package maps.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import N4.c_2;

import o4.b_2;

public final class IntWrapperCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int n = b_2.B(parcel);
        int n2 = 0;
        while (parcel.dataPosition() < n) {
            int n3 = b_2.t(parcel);
            if (b_2.l(n3) != 2) {
                b_2.A(parcel, n3);
                continue;
            }
            n2 = b_2.v(parcel, n3);
        }
        b_2.k(parcel, n);
        // Without an id 2 field the wrapped value stays 0.
        return new c_2(n2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new c_2[n];
    }
}
