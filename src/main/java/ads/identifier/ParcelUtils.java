package ads.identifier;

import android.os.Parcel;

/**
 * Parcel helper for boolean fields, which parcels store as ints.
 */
public abstract class ParcelUtils {

  public static final int FALSE_VALUE;

  static {
    FALSE_VALUE = 0;
    ParcelUtils.class.getClassLoader();
  }

  /**
   * Any nonzero int reads as true. Only 0 reads as false.
   */
  public static boolean readBoolean(Parcel parcel) {
    return parcel.readInt() != 0;
  }
}
