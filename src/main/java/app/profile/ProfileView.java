/*
 * Lists what a profile screen exposes to other code: its Player, message display, binding an
 * ImageButton to a TrackAction, a loading-indicator visibility and tab selection.
 */
package app.profile;

import app.track.TrackAction;

import androidx.media3.common.Player;

import android.widget.ImageButton;

public interface ProfileView {
    Player getBinding();
    void showMessage(int message, String tag, int duration);
    void bindButton(ImageButton button, TrackAction action);
    void setLoading(int visibility);
    void setTabIndex(int index);
}
