/*
 * Two lookup tables keyed by the Android package name of a UPI app, plus the key vpa for a UPI ID
 * typed by hand. One map gives a display label and the other a drawable resource. LinkedHashMap
 * keeps insertion order, so iteration yields PhonePe, GPay, Paytm, then vpa.
 */
package app.phonepe;

import java.util.LinkedHashMap;
import java.util.Map;
import com.obnonex.www.obnonex.R;

public abstract class UpiAppMaps {

    /**
     * Both maps hold the same four keys in the same order.
     */
    public static Map<String, String> appNames = new LinkedHashMap<String, String>() {{
        put(
                "com.phonepe.app",
                "PhonePe"
        );
        put(
                "com.google.android.apps.nbu.paisa.user",
                "GPay"
        );
        put(
                "net.one97.paytm",
                "Paytm"
        );
        put(
                "vpa",
                "Add New UPI ID"
        );
    }};

    public static Map<String, Integer> appIcons = new LinkedHashMap<String, Integer>() {{
        put(
                "com.phonepe.app",
               R.drawable.upi_app_phonepe
        );
        put(
                "com.google.android.apps.nbu.paisa.user",
                R.drawable.upi_app_google_pay
        );
        put(
                "net.one97.paytm",
                R.drawable.upi_app_paytm
        );
        put(
                "vpa",
              R.drawable.upi_app_vpa
        );
    }};
}
