/*
 * Holds static lookup tables and bit tests for language ids and config values. The three
 * LinkedHashMaps use the same integer keys 1 to 14, put in the same order (1, 2, 3, 10, 9, 4,
 * ...). Iterating any of them therefore gives the languages in the same order. They differ only in
 * the text stored: native script, English name or short code.
 */
package app.channels;

import android.util.Log;

import app.data.ScheduleSummary;


import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class Languages {
    /**
     * Keys are boxed Integers, so a lookup must pass an int or Integer, because a Long key would
     * not match.
     */
    public static Map nativeNames =
            new LinkedHashMap() {{
                put(1, "हिंदी");
                put(2, "English (IN)");
                put(3, "اردو");
                put(10, "বাংলা");
                put(9, "मराठी");
                put(4, "తెలుగు");
                put(5, "தமிழ்");
                put(6, "ಕನ್ನಡ");
                put(7, "മലയാളം");
                put(8, "ਪੰਜਾਬੀ");
                put(11, "ગુજરાતી");
                put(12, "\u0b13\u0b21\u0b3c\u0b3f\u0b06");
                put(13, "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be");
                put(14, "English");
            }};

    public static String getNativeName(int language_id) {
        // Returns null for an id that is not in the map, such as 15.
        return (String) nativeNames.get(language_id);
    }

    public static Map englishNames =
            new LinkedHashMap() {{
                put(1, "Hindi");
                put(2, "English (IN)");
                put(3, "Urdu");
                put(10, "Bangla");
                put(9, "Marathi");
                put(4, "Telugu");
                put(5, "Tamil");
                put(6, "Kannada");
                put(7, "Malayalam");
                put(8, "Punjabi");
                put(11, "Gujarati");
                put(12, "Odia");
                put(13, "Assamese");
                put(14, "English");
            }};

    /**
     * Ids 2 and 14 both map to "En", so a code does not identify a single id.
     */
    public static Map shortCodes =
            new LinkedHashMap() {{
                put(1, "Hi");
                put(2, "En");
                put(3, "Ur");
                put(10, "Bn");
                put(9, "Mr");
                put(4, "Te");
                put(5, "Ta");
                put(6, "Kn");
                put(7, "Ml");
                put(8, "Pa");
                put(11, "Gu");
                put(12, "Or");
                put(13, "As");
                put(14, "En");
            }};

    public static String parseFirstValue(ScheduleSummary schedule_summary) {
        String res = null;
        try {
            // Expects the schedule's raw data to be a JSON array and returns its first element as
            // a string. If the data is not an array, or the array is empty, JSONException is
            // thrown, logged at debug level, and the method returns null.
            JSONArray array = new JSONArray(schedule_summary.getSchedule().getRawData());
            res = array.getString(0);
        } catch (JSONException ex) {
            Log.d(Languages.class.getSimpleName(), ex.toString());
        }
        return res;
    }

    // config manipulation
    public static boolean hasFlagBit12(int config) {
        // Tests bit 12, whose value is 4096: config 4096 or 4097 gives true, and 4095 gives false.
        int temp = config & (1 << 12);
        return temp > 0;
    }

    public static boolean isLowBitsTwoOrThree(int config) {
        // Keeps only the two lowest bits: 6 gives 2 and 7 gives 3, both true, while 5 gives 1,
        // which is false.
        int temp = config & 0x03;
        return temp == 2 || temp == 3;
    }

    public static boolean isLowBitsOne(long exclude_mask) {
        // Applies the same two-bit mask to a long: 5 gives 1, which is true, and 3 gives 3, which
        // is false.
        return (exclude_mask & 0x03) == 1;
    }

    public static abstract class ScheduleKeys {
        public static String scheduleKey = "schedule";
        public static String hoursKey = "hours";
        public static String weekdaysKey = "weekdays";
    }
}
