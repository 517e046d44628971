/*
 * Maps small int codes from StringKeys to Android string resource ids and resolves them through a
 * Context; an instance also carries a PageWindow and a User profile. The map is filled once, when
 * the class loads.
 */
package app.data;

import android.content.Context;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.User;

import java.util.HashMap;
import java.util.Map;

public class ResourceLookup {

    /**
     * Raw Map built with double-brace initialization; the keys are boxed Integer codes and the
     * values are R.string ids.
     */
    private static final Map resourceIds = new HashMap() {{
        put(StringKeys.keyOne, R.string.item_episode_details_nav_desc);
        put(StringKeys.keyTwo, R.string.error_media_not_found);
        put(StringKeys.keyThree, R.string.subscription_settings);
        put(StringKeys.keyFour, R.string.error_channel_not_found);
        put(StringKeys.keyFive, R.string.reactivating_service);
        put(StringKeys.keySix, R.string.loading_channel);
        put(StringKeys.keySeven, R.string.bottom_header_all_episodes);
    }};

    public static abstract class StringKeys {
        /**
         * The map is keyed by the values these fields hold when the class loads.
         */
        public static int keyOne = 1;
        public static int keyTwo = 2;
        public static int keyThree = 3;
        public static int keyFour = 4;
        public static int keyFive = 5;
        public static int keySix = 6;
        public static int keySeven = 7;
    }

    private PageWindow pageWindow;
    private User profile;

    public static String resolveString(int stringCode, Context context) {
        // Unknown codes return null instead of throwing. For example, keyThree (3) resolves to the
        // subscription_settings text, and 8 gives null.
        if (!resourceIds.containsKey(stringCode)) return null;
        int resourceId = (int) resourceIds.get(stringCode);
        return context.getResources().getString(resourceId);
    }

    public PageWindow getPageWindow() {
        return pageWindow;
    }

    public User getProfile() {
        return profile;
    }

    public void setPageWindow(PageWindow window) {
        pageWindow = window;
    }

    public void setProfile(User user) {
        profile = user;
    }
}
