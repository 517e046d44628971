package notification;

import android.content.Context;

import com.obnonex.www.obnonex.R;

import java.util.Arrays;
import java.util.List;

/**
 * The notification types a user can switch off. Each type is a bit number in the mask stored under
 * KEY; a set bit means the type is off.
 */
public abstract class NotificationTypes {
    public static final String KEY = "notification_types";

    public static final int NEW_TRACK = 0;
    public static final int COMMENT = 1;
    public static final int FOLLOW = 2;
    public static final int REACTION = 3;
    public static final int OFFERS = 4;

    public static final List<Integer> TYPES = Arrays.asList(NEW_TRACK, COMMENT, FOLLOW, REACTION, OFFERS);

    private static final int[] TITLES = {R.string.notification_type_new_track, R.string.notification_type_comment,
            R.string.notification_type_follow, R.string.notification_type_reaction, R.string.notification_type_offers};
    private static final int[] DESCRIPTIONS = {R.string.notification_type_new_track_desc,
            R.string.notification_type_comment_desc, R.string.notification_type_follow_desc,
            R.string.notification_type_reaction_desc, R.string.notification_type_offers_desc};

    public static String getTitle(Context context, int type) {
        return context.getString(TITLES[type]);
    }

    public static String getDescription(Context context, int type) {
        return context.getString(DESCRIPTIONS[type]);
    }
}
