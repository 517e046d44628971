/*
 * Supplies the media3 Player that adapters attach to card views, along with calls to control
 * playback and report playback events.
 */
package app.feed;

import androidx.media3.common.Player;

public interface PlaybackHost {
    Player getPlayer();
    void setPlaybackState(int state);
    void seekTo(long position);
    void trackEvent(int eventType, String value, int status);
    void setSource(String source);
}
