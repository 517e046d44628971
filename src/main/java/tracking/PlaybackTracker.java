package tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers where the latest play started: the track id and the screen (or service) that started
 * it. MediaPlayerService records itself when a queue's last track starts under playlist auto play.
 */
public abstract class PlaybackTracker {
    public static final String PLAY_SOURCE_KEY = "play_source";
    public static final String PLAY_SOURCE_TRACK_ID_KEY = "play_source_track_id";

    public static void startTracking(Context context, int trackId, String source) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(PLAY_SOURCE_TRACK_ID_KEY, trackId)
                .putString(PLAY_SOURCE_KEY, source)
                .apply();
    }
}
