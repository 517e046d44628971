/*
 * Builds an options screen showing storage usage, the number of downloaded tracks, a rating bar
 * with two follow-up dialogs, chat and invite buttons, and sign-in and logout links. The download
 * count comes from a CursorLoader on the downloaded-tracks content URI, started in
 * onActivityCreated; its cursor only supplies a row count for downloadCountView. The login links
 * follow the user preferences file. The change listener is registered in onResume and removed in
 * onPause, and each change re-runs updateLoginViews. The same preferences file stores the chosen
 * rating.
 */
package com.obnonex.www.obnonex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import app.analytics.AppEventLogger;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.downloader.DownloadConfig;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.CountFormatter;
import com.obnonex.www.obnonex.util.ShareHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *
 * Fragment showing more options for the user such as share,
 * offline listening etc.
 */

public class MoreOptionsFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener ,LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only the id column is requested because the cursor is used just for its row count; the
     * column name is qualified with its table name.
     */
    private static String[] downloadedTracksProjection = {
            "Downloaded_Track_v3._id"                   // 0
    };

    private TextView signinView;
    private TextView logoutView;

    private TextView downloadCountView;

    /**
     * Used both as the preferences key for the stored rating and as the "button" value in the
     * analytics event.
     */
    private static String ratingKey = "rating";

    private static String inviteKey = "invite_friends";

    private static int fiveStarRating = 5;

    /**
     * Loader id passed to initLoader; onCreateLoader builds the same loader whatever id it
     * receives.
     */
    private static int loaderId = 0;

    /**
     * Added to the window's y offset in pixels. With bottom gravity this lifts the dialog above
     * the bottom edge of the screen.
     */
    private static int dialogOffsetY = 200;


    /**
     * Expects a dialog already returned by create(), so that getWindow gives a window whose
     * attributes can be changed before it is shown.
     */
    private void  positionDialog(androidx.appcompat.app.AlertDialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wp = window.getAttributes();
        wp.gravity = Gravity.BOTTOM;
        // Offset the dialog from the bottom of the screen
        wp.y += dialogOffsetY;

        window.setAttributes(wp);
    }

    private void showStorageUsage(View fragmentView) {


        // Show the storage usage in the progress bar
        StatFs statFs = new StatFs(getContext().getFilesDir().getPath());
        long availableBytes = statFs.getAvailableBytes();
        // Uses decimal megabytes and truncates: 1,500,000,000 available bytes gives 1500.
        int freeSpaceInMB = (int) (availableBytes/(1000 * 1000));

        DownloadConfig downloadConfig = DownloadConfig.getInstance(getContext());
        // Adds the sizes of the primary and secondary download storage, then converts the total to
        // decimal MB the same way as free space.
        int offlineAudioSize = (int) ((AppUtils.getSizeOf
                (downloadConfig.getPrimaryStorage()) + AppUtils.getSizeOf(downloadConfig
                .getSecondaryStorage()))/(1000 * 1000));

        TextView usedStorageText = (TextView) fragmentView.findViewById(R.id
                .used_storage);
        // Values above 1000 MB are shown in whole GB by integer division. For example, 1500 shows
        // as "1 GB Used" and 2999 as "2 GB Used", while exactly 1000 stays "1000 MB Used".
        int displayUsage = (offlineAudioSize > 1000) ? (offlineAudioSize / 1000) : offlineAudioSize;
        String usageUnit = (offlineAudioSize > 1000) ? "GB" : "MB";
        usedStorageText.setText(String.format(Locale.ENGLISH, "%d %s Used", displayUsage, usageUnit));

        TextView freeStorageText = (TextView) fragmentView.findViewById(R.id.free_storage);
        displayUsage = (freeSpaceInMB > 1000) ? (freeSpaceInMB / 1000) : freeSpaceInMB;
        usageUnit = (freeSpaceInMB > 1000) ? "GB" : "MB";
        freeStorageText.setText(String.format(Locale.ENGLISH, "%d %s Free", displayUsage, usageUnit));

        ProgressBar progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);
        // The max is set first so the progress is not clamped to the default max
        progressBar.setMax(offlineAudioSize + freeSpaceInMB);
        // The bar shows offline audio as a share of offline audio plus free space. For example,
        // 500 MB used and 1500 MB free fill it to 25%.
        progressBar.setProgress(offlineAudioSize);

    }

    /**
     * Exactly one of the sign-in and logout links is visible at a time, depending on the login
     * state.
     */
    private void updateLoginViews() {
        if (UserProfile.isLoggedIn(getContext())) {
            signinView.setVisibility(View.GONE);
            logoutView.setVisibility(View.VISIBLE);
        } else {
            signinView.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Mode 0 is MODE_PRIVATE. The file name must match the one used in onResume, or the
        // listener would be removed from a different preferences object.
        SharedPreferences sharedPreferences =
                getContext().getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register for changes to user preferences to update
        // the login views dynamically
        SharedPreferences sharedPreferences =
                getContext().getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        // Registered only while the fragment is resumed, so login changes made elsewhere refresh
        // the links when the user returns.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_more_options,
                container,
                false);

        // Makes this layout's toolbar the activity's support action bar each time the view is
        // created, which is where the options menu appears.
        androidx.appcompat.widget.Toolbar toolbar =
                (androidx.appcompat.widget.Toolbar) fragmentView
                        .findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity())
                .setSupportActionBar(toolbar);

        downloadCountView = (TextView) fragmentView.findViewById(R.id.num_of_downloaded_audio);

        showStorageUsage(fragmentView);

        // The downloads row, the progress bar and the storage info text all share this listener to
        // open OfflineActivity. CLEAR_TOP brings back an existing instance by clearing the
        // activities above it.
        View.OnClickListener openOfflineListener = v -> {
            Intent intent = new Intent(getContext(), OfflineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        };

        fragmentView.findViewById(R.id.downloads).setOnClickListener(openOfflineListener);
        fragmentView.findViewById(R.id.progress_bar).setOnClickListener(openOfflineListener);
        fragmentView.findViewById(R.id.storage_usage_info).setOnClickListener(openOfflineListener);

        // Create the 5 star dialog
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(getContext(),
                        R.style.AlertDialogTheme);

        alertDialogBuilder.setTitle(getResources()
                .getString(R.string.rate_us));

        androidx.appcompat.app.AlertDialog fiveStarDialog =
                alertDialogBuilder
                .setPositiveButton(getResources()
                        .getString(R.string
                                .yes), (dialogInterface, i) -> {
                    String packageName = getContext().getPackageName();
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW
                                , Uri.parse("market://details?id=" +
                                packageName)));
                    } catch (ActivityNotFoundException ae) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse
                                        ("http://play.google.com/store/apps/details?id="
                                                + packageName)));
                    }

                }).setNegativeButton(getResources()
                        .getString(R.string.later), (dialogInterface, i)
                        -> {
                    dialogInterface.dismiss();

                }).create();

        positionDialog(fiveStarDialog);

        // Create the feedback send dialog
        alertDialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(getContext(),
                        R.style.AlertDialogTheme);

        alertDialogBuilder.setTitle(getResources()
                .getString(R.string.give_feedback));

        // The feedback dialog's Yes button opens the same profile link from a string resource as
        // the chat button below.
        androidx.appcompat.app.AlertDialog feedbackDialog = alertDialogBuilder
                .setPositiveButton(getResources()
                        .getString(R.string
                                .yes), (dialogInterface, i) -> {

                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.whats_app_buisness_profile))));
                }).setNegativeButton(getResources()
                        .getString(R.string.later), (dialogInterface, i)
                        -> {
                    dialogInterface.dismiss();

                }).create();

        positionDialog(feedbackDialog);

        SharedPreferences prefs =
                getContext().getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        RatingBar ratingBar = (RatingBar) fragmentView.findViewById(R.id.rating);
        // The saved rating is restored before the change listener is attached, so restoring it
        // neither shows a dialog nor sends an event. Nothing stored means 0.
        ratingBar.setRating(prefs.getInt(ratingKey, 0));

        // Set ratings listener to show 5 star dialog on 5 star ratings
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            // The rating is truncated before it is stored and compared, so 4.5 is saved as 4. Only
            // exactly 5 shows the store dialog; every other value shows the feedback dialog.
            prefs.edit().putInt(ratingKey, (int) rating).apply();
            if ((int)rating == fiveStarRating) {
                fiveStarDialog.show();
            } else {
                feedbackDialog.show();
            }

            Map<String, Object> eventData = new HashMap<>();
            eventData.put("button", ratingKey);
            eventData.put("fragment", MoreOptionsFragment.class.getSimpleName());
            AppEventLogger.sendAppEvent(getContext(),
                    2,
                    2,
                    eventData);

        });

        // Open the WhatsApp business profile chat
        View galaxyShareButton = fragmentView
                .findViewById(R.id.chat);
        galaxyShareButton
                .setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.whats_app_buisness_profile)))));

        // Handling the Invite button click
        View inviteButton = fragmentView.findViewById(R.id.invite);
        inviteButton.setOnClickListener(view -> {
            Intent shareIntent = new Intent
                    (Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent
                            .EXTRA_SUBJECT,
                    getContext().getResources()
                            .getString(R.string
                                    .share_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getContext()
                            .getResources()
                            .getString(R.string
                                    .share_app_message));

            // Limits the share to the package named in a string resource. If that app is not
            // installed, startActivity throws, and the catch clears the package and hands the
            // general intent to ShareHelper.
            shareIntent.setPackage(getResources()
                    .getString(R.string
                            .whatsapp_package_name));

            try {
                startActivity(shareIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                shareIntent.setPackage(null);
                ShareHelper shareHelper =
                        new ShareHelper(getContext());
                shareHelper
                        .share(shareIntent);
            }

            Map<String, Object> eventData = new HashMap<>();
            eventData.put("button", inviteKey);
            eventData.put("fragment", MoreOptionsFragment.class.getSimpleName());
            AppEventLogger.sendAppEvent(getContext(),
                    2,
                    2,
                    eventData);
        });

        signinView = (TextView) fragmentView.findViewById(R.id.signin);
        logoutView = (TextView) fragmentView.findViewById(R.id.logout);

        // Sets the starting state; later changes arrive through onSharedPreferenceChanged.
        updateLoginViews();


        // Both listeners get this fragment, so they can work with it when a link is tapped.
        signinView.setOnClickListener(new SignInClickListener(this));
        logoutView.setOnClickListener(new LogoutClickListener(this));

        return fragmentView;
    }

    /**
     * Nothing needs clearing because no cursor is kept: the count is copied into the text view
     * right away.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The row count is the number of downloaded tracks, shown for example as "(3 Audios)".
        // With zero rows the view becomes INVISIBLE, which keeps its space in the layout.
        if (data.getCount() > 0) {
            downloadCountView.setText(String.format("(%s Audios)", data.getCount()));
            downloadCountView.setVisibility(View.VISIBLE);
        } else {
            downloadCountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started after the view exists, since onLoadFinished writes to downloadCountView, which
        // is set in onCreateView.
        getLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.whatsapp_share:
                // Handled here and reported as consumed; every other item goes to the superclass.
                CountFormatter.shareOnWhatsApp(getContext());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu items would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort order is given, so every downloaded-track row is counted.
        return new CursorLoader(getContext(),
                ObnonexContract.DownloadedTrack.CONTENT_URI,
                downloadedTracksProjection,
                null,
                null,
                null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Runs for any key that changes in the file, including the rating, not just login keys;
        // the refresh does no harm for other keys.
        updateLoginViews();
    }
}
