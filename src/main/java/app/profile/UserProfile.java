/*
 * Every helper reads or writes the single private SharedPreferences file named by prefsName, using
 * the key constants below. Writes use apply. The subscription and referral are stored as JSON text
 * and parsed back through readJson, which turns missing or unreadable text into null. Per-game
 * values are stored under keys built from the format constants and a game id.
 */
package app.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import comments.BitFlags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as kept in the user prefs file: profile, subscription, language, referral and
 * the recording defaults. Only static helpers; never instantiated.
 */
public abstract class UserProfile {
    /**
     * All saved user data lives under this file name, so changing it leaves the values saved
     * earlier unread.
     */
    public static String prefsName = "com.obnonex.www.obnonex.user.prefs";

    public static String idKey = "id";
    public static String pictureKey = "picture";
    public static String firstNameKey = "first_name";
    public static String lastNameKey = "last_name";
    public static String genderKey = "gender";
    public static String bioKey = "bio";
    public static String languageKey = "language";
    public static String categoryKey = "category";
    public static String channelIdKey = "channel_id";
    public static String subscriptionKey = "subscription";
    public static String endTimestampKey = "end_timestamp";
    public static String referralKey = "referral";
    public static String referralCodeKey = "referral_code";
    public static String signupReferralCodeKey = "signup_referral_code";
    public static String upcomingPremiumTrackIdKey = "upcoming_premium_track_id";
    public static String attributedKey = "attributed";
    public static String timezoneOffsetKey = "timezone_offset";

    /**
     * Each format takes the game id through %s; for a game id of 7 the keys are score_7,
     * game_score_7 and game_rank_7.
     */
    public static String SCORE_KEY_FORMAT = "score_%s";
    public static String GAME_SCORE_KEY_FORMAT = "game_score_%s";
    public static String GAME_RANK_KEY_FORMAT = "game_rank_%s";

    /**
     * These values are returned when no language or category has been saved.
     */
    public static int defaultLanguage = 0;
    public static int defaultCategory = 0;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, long id, String picture, String firstName, String lastName,
                                String gender, String bio) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getSaved call already sees the new values.
        prefs(context).edit()
                .putLong(idKey, id)
                .putString(pictureKey, picture)
                .putString(firstNameKey, firstName)
                .putString(lastNameKey, lastName)
                .putString(genderKey, gender)
                .putString(bioKey, bio)
                .apply();
    }

    /** The signed-in user's id, or 0 when nobody is signed in. */
    public static long getSavedUserId(Context context) {
        return prefs(context).getLong(idKey, 0);
    }

    public static boolean isLoggedIn(Context context) {
        // An id of 0 counts as signed out, because it is also the default returned when no id is
        // saved.
        return getSavedUserId(context) != 0;
    }

    public static String getSavedPicture(Context context) {
        return prefs(context).getString(pictureKey, null);
    }

    public static String getSavedFirstName(Context context) {
        return prefs(context).getString(firstNameKey, null);
    }

    public static String getSavedLastName(Context context) {
        return prefs(context).getString(lastNameKey, null);
    }

    public static String getSavedGender(Context context) {
        return prefs(context).getString(genderKey, null);
    }

    public static String getSavedBio(Context context) {
        return prefs(context).getString(bioKey, null);
    }

    /** "First Last", or "" when no name is saved. */
    public static String getUserName(Context context) {
        String first = getSavedFirstName(context);
        String last = getSavedLastName(context);
        // Missing parts become empty before the join and trim. First name Ana with no last name
        // gives "Ana " and then "Ana"; with neither name saved, " " trims to "".
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    public static int getScore(Context context, Object gameId) {
        // A game with no saved value yields 0.
        return prefs(context).getInt(String.format(SCORE_KEY_FORMAT, gameId), 0);
    }

    public static int getGameScore(Context context, Object gameId) {
        return prefs(context).getInt(String.format(GAME_SCORE_KEY_FORMAT, gameId), 0);
    }

    public static int getGameRank(Context context, Object gameId) {
        return prefs(context).getInt(String.format(GAME_RANK_KEY_FORMAT, gameId), 0);
    }

    public static void saveLanguage(Context context, int language) {
        prefs(context).edit().putInt(languageKey, language).apply();
    }

    public static int getSavedLanguage(Context context) {
        return prefs(context).getInt(languageKey, defaultLanguage);
    }

    public static int getSavedCategory(Context context) {
        return prefs(context).getInt(categoryKey, defaultCategory);
    }

    public static String getSavedChannelId(Context context) {
        return prefs(context).getString(channelIdKey, null);
    }

    public static void saveSubscription(Context context, JSONObject subscription) {
        prefs(context).edit().putString(subscriptionKey, subscription.toString()).apply();
    }

    /** The saved subscription, or null when there is none (or it can't be read). */
    public static JSONObject getSavedSubscription(Context context) {
        return readJson(prefs(context).getString(subscriptionKey, null));
    }

    public static void clearSavedSubscription(Context context) {
        prefs(context).edit().remove(subscriptionKey).apply();
    }

    /** Subscribed while a subscription is saved whose end (seconds since the epoch) is still ahead. */
    public static boolean isSubscribed(Context context) {
        JSONObject subscription = getSavedSubscription(context);
        // The end time is multiplied by 1000 to compare with milliseconds; an end of 100 becomes
        // 100000 ms. A missing end reads as 0, so the check is false.
        return subscription != null
                && subscription.optLong(endTimestampKey, 0) * 1000 > System.currentTimeMillis();
    }

    public static void saveReferral(Context context, String referral) {
        // The referral is stored as raw text. Text that is not valid JSON is logged and read back
        // as null by getSavedReferral.
        prefs(context).edit().putString(referralKey, referral).apply();
    }

    public static JSONObject getSavedReferral(Context context) {
        return readJson(prefs(context).getString(referralKey, null));
    }

    public static void clearSavedReferral(Context context) {
        prefs(context).edit().remove(referralKey).apply();
    }

    /** The code of the saved referral, or null without one. */
    public static String getSavedReferralCode(Context context) {
        JSONObject referral = getSavedReferral(context);
        // The has check gives null for a missing code, where optString alone would return an empty
        // string.
        return referral == null || !referral.has(referralCodeKey) ? null : referral.optString(referralCodeKey);
    }

    public static void saveSignupReferralCode(Context context, String code) {
        prefs(context).edit().putString(signupReferralCodeKey, code).apply();
    }

    public static String getSavedSignupReferralCode(Context context) {
        return prefs(context).getString(signupReferralCodeKey, null);
    }

    public static void saveUpcomingPremiumTrackId(Context context, long trackId) {
        prefs(context).edit().putLong(upcomingPremiumTrackIdKey, trackId).apply();
    }

    /** The user's flags allow uploads. */
    public static boolean hasFlag(int flags) {
        return BitFlags.hasFlag(flags);
    }

    /** Forgets the user and everything saved for them. */
    public static void clearSavedPrefs(Context context) {
        // clear removes every key in the file, including the language, subscription, referral,
        // signup code and game scores, not only the profile fields.
        prefs(context).edit().clear().apply();
    }

    public static void logout(Context context) {
        // This logout only clears local data; LogoutManager calls it once the server has
        // confirmed.
        clearSavedPrefs(context);
    }

    private static JSONObject readJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.e(UserProfile.class.getSimpleName(), e.toString());
            return null;
        }
    }
}
