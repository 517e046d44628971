package app.analytics;

import android.content.Context;

public abstract class PathUtils {
    /**
     * split drops trailing empty parts, so "a/b/" gives "b", and "" gives "".
     */
    public static String lastPathSegment(String path) {
        String paths[] = path.split("/");
        String lastPath = paths[paths.length - 1];
        return lastPath;

    }

    public static String getEntityType(String navPath, Context context) {
        String paths[] = navPath.split("/");
        // Needs at least two segments, else ArrayIndexOutOfBoundsException; "/x/y" compares "x".
        String type = paths[paths.length - 2];
        if (context.getResources().getString(2131951726).equals(type)) {
            return "channel";
        }
        if (context.getResources().getString(2131951728).equals(type)) {
            return "radio";
        }
        if (context.getResources().getString(2131951733).equals(type)) {
            return "user";
        }

        return null;
    }
}
