package com.obnonex.www.obnonex.util;

import android.content.Context;

import java.util.Locale;

/**
 * Hour conversions for the channel schedule picker: 24-hour values to the picker's "01".."12"
 * and "AM"/"PM" labels, and back.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** 0 and 12 give "12", 13 gives "01". */
    public static String formatHour12(int hour) {
        int h = hour % 12;
        return String.format(Locale.ENGLISH, "%02d", h == 0 ? 12 : h);
    }

    public static String getAmPm(Context context, int hour) {
        return hour < 12 ? "AM" : "PM";
    }

    /** "12" "AM" gives 0, "12" "PM" gives 12, "01" "PM" gives 13. */
    public static int to24Hour(Context context, String hour12, String period) {
        int h = Integer.parseInt(hour12.trim()) % 12;
        return "PM".equals(period) ? h + 12 : h;
    }
}
