/*
 * Splits slash-separated paths to read their last segment, or maps the second-to-last segment onto
 * an entity type by comparing it with the app-link host string resources.
 */
package app.analytics;

import android.content.Context;
import com.obnonex.www.obnonex.R;

public abstract class PathUtils {
    public static String lastPathSegment(String path) {
        // String.split drops trailing empty strings, so "a/b/" yields "b", while "/" yields an
        // empty array and the index below throws.
        String paths[] = path.split("/");
        String lastPath = paths[paths.length - 1];
        return lastPath;

    }

    public static String getEntityType(String navPath, Context context) {
        String paths[] = navPath.split("/");
        // A path with fewer than two segments throws here. For "x/h/7" the segment checked is "h",
        // and a segment with no match returns null.
        String type = paths[paths.length - 2];
        if (context.getResources().getString(R.string.app_link_channel_host).equals(type)) {
            return "channel";
        }
        if (context.getResources().getString(R.string.app_link_radio_host).equals(type)) {
            return "radio";
        }
        if (context.getResources().getString(R.string.app_link_user_host).equals(type)) {
            return "user";
        }

        return null;
    }
}
