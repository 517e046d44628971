package app.profile;

import app.track.TrackAction;

import S.O_2;

import android.widget.ImageButton;

/**
 * Lets callers drive a profile screen's messages, button bindings, loading state and selected tab.
 */
public interface ProfileView {
    O_2 getBinding();
    void showMessage(int message, String tag, int duration);
    void bindButton(ImageButton button, TrackAction action);
    void setLoading(int visibility);
    void setTabIndex(int index);
}
