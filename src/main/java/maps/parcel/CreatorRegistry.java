/*
 * Holds one d_2 built by q_2.m from the first provider given to setCreator; later calls are
 * ignored once one is set.
 */
package maps.parcel;

import G4.d_2;
import n4.q_2;

public abstract class CreatorRegistry {
    private static d_2 creator;

    public static void setCreator(d_2 provider) {
        if (creator == null) {
            creator = q_2.m(provider);
        }
    }
}
