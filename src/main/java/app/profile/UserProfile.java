package app.profile;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The signed-in user's saved profile. Only the subscription check the track data needs is here; the
 * rest of the profile (user, language, referral) belongs to the sign-in work.
 */
public class UserProfile {
    public static final String endTimestampKey = "end_timestamp";

    /**
     * Subscribed while the saved subscription end (seconds) lies in the future.
     */
    public static boolean isSubscribed(Context context) {
        long end = PreferenceManager.getDefaultSharedPreferences(context).getLong(endTimestampKey, 0);
        return end > System.currentTimeMillis() / 1000;
    }
}
