/*
 * Maps placement names to the integer ids stored with user events, and builds event ids by hashing
 * an event's fields together with the device's Android id.
 */
package app.tracking;

import android.content.Context;

import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.SessionStore;

import java.util.HashMap;
import java.util.Map;

public abstract class PlacementEvents {
    /**
     * Names not listed here have no id; the ids used are 1 and 5 through 19.
     */
    public static final Map PLACEMENT_IDS = new HashMap<String, Integer>() {{
        put("home_feed", 1);
        put("new_channel_list", 5);
        put("category_channel_list", 6);
        put("continue_listening_list", 7);
        put("daily_shows_list", 8);
        put("free_shows_list", 9);
        put("pager_list", 10);
        put("channel_page", 11);
        put("explore", 12);
        put("explore_channel_list", 13);
        put("search_list", 14);
        put("stories_and_podcast", 15);
        put("top_user_list", 16);
        put("downloads", 17);
        put("top_shows_today_list", 18);
        put("short_video_list", 19);
    }};

    /**
     * Hashes in the current time, so calls made at different milliseconds give different ids. The
     * leading 2 matches the click event type.
     */
    public static String buildEventWithCurrentTime(
            int entityType,
            String entityId,
            int position,
            String placement,
            Context context) {
        return AppUtils.md5Hash(2, entityType, entityId, position, placement,
                AppUtils.getAndroidId(context), System.currentTimeMillis());
    }

    /**
     * Hashes in the session id instead of the time, so the same item, position and placement keep
     * one id within a session. The leading 1 matches the view event type.
     */
    public static String buildEventWithSessionId(
            int entityType,
            String entityId,
            int position,
            String placement,
            Context context) {
        return AppUtils.md5Hash(1, entityType, entityId, position, placement,
                AppUtils.getAndroidId(context), SessionStore.getSessionId(context));
    }
}
