/*
 * Settings screen with rows for notification preferences, subscription details, help and account
 * privacy, plus a logout button. Most row taps first send an AppEventLogger event carrying the
 * button label and the simple class names of the host activity and this fragment, then start the
 * matching activity. Help goes straight to the feedback email, and logout hands off to
 * LogoutManager. Between onResume and onPause the fragment is registered on the user preferences
 * file. Its loader callbacks build a cursor over downloaded tracks and forward the result to
 * onCursorLoaded.
 */
package com.obnonex.www.obnonex;

import app.profile.LogoutManager;
import app.profile.UserProfile;
import app.analytics.AppEventLogger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks {

    /**
     * The column is qualified with its table name; onCreateLoader passes it as the only projected
     * column.
     */
    private static String[] projection = {
            "Downloaded_Track_v3._id"
    };

    /**
     * These labels go into the "button" parameter of the analytics events so each row can be told
     * apart.
     */
    private final String notificationLabel = "Notification Preferences";
    private final String subscriptionLabel = "Subscription";
    private final String logoutLabel = "Log Out";
    private final String privacyLabel = "Account & Privacy";

    private View logoutButton;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        logoutButton = rootView.findViewById(R.id.button_logout);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> eventParameters = new HashMap<>();
                eventParameters.put("button", SettingsFragment.this.logoutLabel);
                // getActivity() is used directly, so these handlers expect the fragment to be
                // attached when a row is tapped.
                eventParameters.put("activity", getActivity().getClass().getSimpleName());
                eventParameters.put(
                        "fragment",
                        SettingsFragment.class.getSimpleName()
                );
                AppEventLogger.sendAppEvent(
                        getContext(), 2,
                        2, eventParameters
                );
                // Signing out, and whatever screen follows, is left to LogoutManager.
                LogoutManager.sendLogoutRequest(getContext());
            }
        });

        rootView.findViewById(R.id.button_notification).setOnClickListener(
                v -> openNotificationPreferences(v)
        );

        rootView.findViewById(R.id.button_subscription).setOnClickListener(
                v -> openSubscription(v)
        );

        // Hide subscription row for non subscriber
        if (UserProfile.getSavedSubscription(getContext()) == null) {
            rootView.findViewById(R.id.button_subscription).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.button_help).setOnClickListener(
                v -> openHelp(v)
        );

        rootView.findViewById(R.id.button_privacy).setOnClickListener(
                v -> openAccountPrivacy(v)
        );

        return rootView;
    }

    private void openNotificationPreferences(View view) {
        Map<String, Object> eventParameters = new HashMap<>();
        eventParameters.put("button", SettingsFragment.this.notificationLabel);
        eventParameters.put("activity", getActivity().getClass().getSimpleName());
        eventParameters.put("fragment", SettingsFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(
                getContext(), 2,
                2, eventParameters
        );
        Intent intent = new Intent(getContext(), NotificationPreferencesActivity.class);
        // CLEAR_TOP reuses an existing preferences activity in the task by closing the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openSubscription(View view) {
        Map<String, Object> eventParameters = new HashMap<>();
        eventParameters.put("button", SettingsFragment.this.subscriptionLabel);
        eventParameters.put("activity", getActivity().getClass().getSimpleName());
        eventParameters.put("fragment", SettingsFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(
                getContext(), 2,
                2, eventParameters
        );
        Intent intent = new Intent(getContext(), SubscriptionDetailActivity.class);
        startActivity(intent);
    }

    private void openHelp(View view) {
        // Unlike the other rows, help sends no AppEventLogger event and opens the same feedback
        // email as the FAQ footer.
        AppUtils.sendFeedbackEmail(getContext());
    }

    private void openAccountPrivacy(View view) {
        Map<String, Object> eventParameters = new HashMap<>();
        eventParameters.put("button", privacyLabel);
        eventParameters.put("activity", getActivity().getClass().getSimpleName());
        eventParameters.put("fragment", SettingsFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(
                getContext(), 2,
                2, eventParameters
        );
        // Log analytics event
        Bundle params = new Bundle();
        // This row also logs a click through AnalyticsEvents, with the screen name, in addition to
        // the AppEventLogger event.
        params.putString("screen_name", "more_options_screen");
        AnalyticsEvents.logClickWithParams(getContext(), "Account & Privacy", params);
        // Open privacy
        Intent intent = new Intent(getContext(), AccountPrivacyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // The file name must match the one used in onResume, so the listener that was registered
        // is the one removed.
        SharedPreferences prefs = getContext().getSharedPreferences(
                "com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE
        );
        // Unregistering on pause limits change callbacks to the time the fragment is in the
        // foreground.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getContext().getSharedPreferences(
                "com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE
        );
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    public void onCursorLoaded(Loader loader, Cursor tracks) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Loader is used as a raw type, so the result arrives as Object and is cast to the Cursor
        // that onCreateLoader's CursorLoader produces.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Queries the downloaded-track content URI with no selection, arguments or sort order.
        Uri downloadsUri = ObnonexContract.DownloadedTrack.CONTENT_URI;
        return new CursorLoader(
                getContext(), downloadsUri, projection, null, null, null
        );
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
