/*
 * Runs the app's main screen, a three-tab host (home feed, explore, profile or sign-in prompt).
 * onCreate records launch data and deferred or dynamic deep links, and sends signed-out users to
 * LoginActivity unless the intent asks to skip login. Otherwise it builds the tabs, plays a splash
 * animation and handles notification permission. Each tab swaps a fragment inside main_container
 * by hiding the visible one and showing its own, and a tab history drives Back. visibleFragmentTag
 * and systemBarHeight are shared by the tab, inset and restore code and survive recreation through
 * the saved-state bundle. An in-app update check starts in onStart, is rechecked in onResume, and
 * its install listener is removed in onStop.
 */
package com.obnonex.www.obnonex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AppEventLogger;
import app.profile.CurrentUserSync;
import app.profile.UserProfile;
import startup.LaunchSetup;
import app.tracking.ImpressionTracker;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppPrefs;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.DeepLinkHandler;
import com.obnonex.www.obnonex.util.UserTracking;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import base.BaseActivity;

public class MainActivity extends BaseActivity
        implements TabLayout.OnTabSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {

    final int updateRequestCode = 1;
    // Need to be stored
    private String visibleFragmentTag;
    /**
     * Top status-bar inset in pixels, set by onApplyWindowInsets and used by selectTab to offset
     * non-home tabs; it stays 0 until the first insets pass unless it was restored from the saved
     * bundle.
     */
    int systemBarHeight;
    /**
     * Stack of tabs with the most recent on top, each tab at most once, read by onBackPressed. It
     * is not saved, so after recreation it starts again from the restored tab.
     */
    private Deque tabHistory = new ArrayDeque<TabLayout.Tab>();
    ActivityResultLauncher<String> permissionLauncher;
    /**
     * Looked up by id after setContentView and may be null, so every use checks it first.
     */
    private StickyMediaPlayerFragment stickyPlayer;


    private AppUpdateManager appUpdateManager;
    /**
     * Set by startUpdateCheck to 1 when the version is invalid, otherwise 0, and reused when an
     * update flow is resumed in handleUpdateResult.
     */
    private int updateType;
    InstallStateUpdatedListener installListener =
            new InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState installState) {
                    handleState((InstallState) installState);
                }

                public void handleState(InstallState state) {
                    // On status 4 the listener passes itself to unregisterListener(), as onStop does. It was passed
                    // to registerListener() when the flow started.
                    if (state.installStatus() == 11) {
                        // Shows the restart snackbar; tapping its action calls completeUpdate on
                        // the same manager.
                        showUpdateSnackbar();
                    } else if (state.installStatus() == 4) {
                        if (appUpdateManager != null) {
                            appUpdateManager.unregisterListener(installListener);
                        }
                    }
                }
            };


    private TabLayout.Tab homeTab;
    private TabLayout.Tab exploreTab;
    private TabLayout.Tab meTab;



    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // Type 0 also needs clientVersionStalenessDays() to be non-null and at least 30. For example, type 0 with 29
        // starts nothing, and the snackbar appears only if installStatus() is 11.
        if (appUpdateInfo.updateAvailability() == 2
                && appUpdateInfo.isUpdateTypeAllowed(updateType)
                && (updateType == 1
                || (appUpdateInfo.clientVersionStalenessDays() != null
                && appUpdateInfo.clientVersionStalenessDays().intValue() >= 30
                && updateType == 0))) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType,
                        this, 1);
                // Registered after the flow starts so that install-state changes from a flexible
                // download reach handleState; onStop and status 4 remove it again.
                appUpdateManager.registerListener(installListener);
            } catch (IntentSender.SendIntentException e) {
                Log.e(MainActivity.class.getName(), e.toString());
            }
        } else if (appUpdateInfo.installStatus() == 11) {
            showUpdateSnackbar();
        }
    }

    private void handleDynamicLink(PendingDynamicLinkData data) {
        if (data == null) {
            return;
        }
        // The link is only stored and logged here; routing it into the app is done by
        // handleLaunchLink after the login gate.
        Uri deepLink = data.getLink();

        if (deepLink != null) {
            // Log app open event
            AppPrefs.setFirebaseDeepLink(this, deepLink.toString());
            Bundle firebaseAnalyticsBundle = new Bundle();
            firebaseAnalyticsBundle.putString("network", "firebase");
            firebaseAnalyticsBundle.putString("deeplink", deepLink.toString());
            FirebaseAnalytics.getInstance(getBaseContext())
                    .logEvent("deeplink_first_open", firebaseAnalyticsBundle);
        }
    }



    private static void logDynamicLinkFailure(Exception e) {
        Log.w(LoginActivity.class.getSimpleName(),
                "getDynamicLink:onFailure",
                e);
    }

    /**
     * Fed by the second getDynamicLink call in onCreate, which runs only for signed-in users or
     * when skip_login is set, and hands the link to DeepLinkHandler.
     */
    private void handleLaunchLink(PendingDynamicLinkData data) {
        if (data != null) {
            DeepLinkHandler.handleDeepLink(this,
                    data.getLink());
        }
    }



    private static void logLaunchLinkFailure(Exception e) {
        Log.w(MainActivity.class.getSimpleName(),
                "getDynamicLink:onFailure",
                e);
    }



    private WindowInsetsCompat onApplyWindowInsets(MotionLayout rl, View v, WindowInsetsCompat insets) {
        // Stored for selectTab, which applies it as the top margin for every tab except HOME.
        systemBarHeight = insets.getInsets(
                WindowInsetsCompat.Type.statusBars()).top;
        int bottomInset = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars()).bottom;
        // Pushes the tab host up by the navigation-bar height so content is not drawn under the
        // gesture or button bar.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rl.getLayoutParams();
        mlp.bottomMargin = bottomInset;
        rl.setLayoutParams(mlp);

        // The sticky player cover is offset only while the home feed is visible or before any tab
        // has been shown, matching what selectTab does for HOME.
        if (visibleFragmentTag == null
                || visibleFragmentTag.equals(HomeFeedFragment.class.getName())) {
            if (stickyPlayer != null) {
                stickyPlayer.setCoverTopMargin(systemBarHeight);
            }
        }
        // Consuming the insets stops them being dispatched further to child views.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Runs on every resume while an update manager exists. A download finished in the background
     * shows the restart snackbar, and availability 3 resumes the flow with the updateType chosen
     * earlier.
     */
    private void handleUpdateResult(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == 11) {
            showUpdateSnackbar();
        } else if (appUpdateInfo.updateAvailability() == 3) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        updateType,
                        this,
                        1);
                appUpdateManager.registerListener(installListener);
            } catch (IntentSender.SendIntentException e) {
                Log.e(MainActivity.class.getName(), e.toString());
            }
        }
    }

    /**
     * Invoked when the user selects the Snackbar action.
     */
    private void onUpdateSnackbarClick(View view) {
        // appUpdateManager is non-null here because the snackbar is only shown from callbacks of
        // that manager.
        appUpdateManager.completeUpdate();
    }

    private void openAppSettings(DialogInterface dialog, int id) {
        Intent intent = new Intent();
        // Opens this app's system details page, identified by a package: URI, so the user can turn
        // notifications on by hand after repeated denials.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void requestNotificationPermissionFromDialog(DialogInterface dialog,
                                                         int id) {
        requestPostNotifications();
    }

    /**
     * Result callback of permissionLauncher. A denial bumps a stored counter: if the returned
     * count is above 1 the user is offered the settings screen, otherwise the in-app prompt offers
     * to ask again. A grant clears the counter.
     */
    private void handleNotificationPermission(Boolean isGranted) {
        if (!isGranted) {
            if (AppPrefs.incrementNotificationPermissionDenied(this) > 1) {
                // From the second counted denial on, the dialog opens system settings instead of
                // relaunching the request.
                new AlertDialog.Builder(this, R.style.MaterialDialog)
                        .setTitle(R.string.notification_permissions_request_title)
                        .setMessage(R.string.notification_permissions_request_message_2)
                        .setPositiveButton(R.string.notification_permissions_request_open_settings,
                                this::openAppSettings)
                        .setNegativeButton(R.string.no, null)
                        .show();
            } else {
                // Log blocked notification impression
                Bundle bundle = new Bundle();
                bundle.putString("type", "blocked");
                FirebaseAnalytics.getInstance(this).logEvent("notification",
                        bundle);
                // Its positive button calls requestPostNotifications again, which relaunches the
                // system prompt while the permission is still missing.
                new AlertDialog.Builder(this, R.style.MaterialDialog)
                        .setTitle(R.string.notification_permissions_request_title)
                        .setMessage(R.string.notification_permissions_request_message)
                        .setPositiveButton(R.string.notification_permissions_request_allow,
                                this::requestNotificationPermissionFromDialog)
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        } else {
            // Log allowed notification impression
            Bundle bundle = new Bundle();
            bundle.putString("type", "allow");
            FirebaseAnalytics.getInstance(this).logEvent("notification",
                    bundle);
            // Notifications for this app are turned on
            AppPrefs.clearNotificationPermissionDenied(this);
        }
    }

    /**
     * Called when the splash animation ends, or directly when skip_splash_screen is true. It swaps
     * the splash images for the main layout and leaves fullscreen so the system bars are drawn.
     */
    private void hideSplashScreen() {
        ConstraintLayout cl = findViewById(R.id.main_layout);
        ImageView imageView = findViewById(R.id.image_obnonex_login_screen);
        ImageView linedImageView = findViewById(R.id.image_obnonex_login_screen_lined);
        imageView.setVisibility(View.GONE);
        linedImageView.setVisibility(View.GONE);
        cl.setVisibility(View.VISIBLE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // POST_NOTIFICATIONS exists only from Android 13, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPostNotifications();
        }
    }

    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(
                        findViewById(R.id.main_layout),
                        getResources().getString(R.string.update_ready),
                        -2)
                .setAction(
                        getResources().getString(R.string.restart),
                        this::onUpdateSnackbarClick);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccentAlt));
        snackbar.show();
    }

    private void registerPermissionLauncher() {
        // registerForActivityResult must run before the activity is started, which is why onCreate
        // calls this; when it is not called the launcher stays null and requestPostNotifications
        // does nothing.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::handleNotificationPermission
        );
    }

    private void requestPostNotifications() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            // The launcher is null when onCreate skipped registration, for example for users
            // routed to the tracking-permission request, or after onDestroy.
            if (permissionLauncher != null) {
                // Launch system permission popup directly
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }



    /**
     * Logs firebase analytics selection event.
     *
     * @param eventId User tab selection event id
     */
    private void logTabSelection(String eventId) {
        // eventId is the tab tag's toString, the enum constant name such as "EXPLORE", and it is
        // sent to both the app event logger and Firebase click logging.
        Map attributes = new HashMap();
        attributes.put("button", eventId);
        attributes.put("activity", this.getClass().getSimpleName());
        AppEventLogger.sendAppEvent(this, 2, 2, attributes);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "home_screen");
        AnalyticsEvents.logClickWithParams(getBaseContext(), eventId, bundle);
    }

    private void startSplashAnimation() {

        ImageView imageView = findViewById(R.id.image_obnonex_login_screen);
        ImageView linedImageView = findViewById(R.id.image_obnonex_login_screen_lined);
        imageView.setVisibility(View.VISIBLE);
        linedImageView.setVisibility(View.VISIBLE);
        // The cast assumes the splash image's drawable is an AnimatedVectorDrawable; the end
        // callback is what moves the app past the splash.
        AnimatedVectorDrawable drawable =
                (AnimatedVectorDrawable) imageView.getDrawable();
        drawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                hideSplashScreen();
            }
        });
        drawable.start();

    }

    public void startUpdateCheck() {
        // Returns early, leaving appUpdateManager null, unless the version is invalid or below the
        // minimum; onResume and onStop then skip all update work.
        if (!AppUtils.isInvalidAppVersion() && !AppUtils.isBelowMinAppVersion()) {
            // Don't do anything if app version is valid
            return;
        }
        // Check for app update
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask =
                appUpdateManager.getAppUpdateInfo();
        // An invalid version picks type 1; below-minimum alone picks type 0, which
        // handleUpdateInfo also gates on 30 days of staleness.
        updateType =
                AppUtils.isInvalidAppVersion()
                        ? 1 : 0;
        appUpdateInfoTask.addOnSuccessListener(this::handleUpdateInfo);
    }

    /**
     * Tab tags; CHANNELS is never attached to a tab and has no case in selectTab, so it would
     * leave fragment null and return early.
     */
    enum Tab {
        HOME,
        CHANNELS,
        EXPLORE,
        ME;
    }

    /**
     * Shows the fragment for the tab's tag and records it as visible and most recent. Fragments
     * are looked up by class-name tag, so each is created at most once and afterwards hidden or
     * shown, never replaced.
     */
    synchronized void selectTab(TabLayout.Tab tab) {
        final Tab item = (Tab) tab.getTag();

        if (item == null) {
            return;
        }

        Fragment fragment = null;
        View mainContainer = findViewById(R.id.main_container);
        MotionLayout motionLayout = findViewById(R.id.main_layout);
        CoordinatorLayout.LayoutParams clp =
                (CoordinatorLayout.LayoutParams) motionLayout.getLayoutParams();
        // Example: with systemBarHeight 63, HOME gets top margin 0, a status bar colour of 0 and a
        // sticky cover margin of 63; EXPLORE and ME get top margin 63, a black status bar and a
        // cover margin of 0.
        clp.topMargin = (item == Tab.HOME ? 0 : systemBarHeight);
        int color = (item == Tab.HOME
                ? 0
                : getResources().getColor(R.color.colorBlack));

        switch (item) {
            case HOME:
                fragment = getSupportFragmentManager().findFragmentByTag(HomeFeedFragment.class.getName());
                if (fragment == null) {
                    fragment = new HomeFeedFragment();
                }
                break;
            case EXPLORE:
                fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
                if (fragment == null) {
                    fragment = new HomeFragment();
                }
                break;
            case ME:
                // The ME tab shows the profile when signed in and the sign-in prompt otherwise;
                // onSharedPreferenceChanged re-runs this once login completes.
                if (UserProfile.isLoggedIn(getApplicationContext())) {
                    fragment = getSupportFragmentManager().findFragmentByTag(UserProfileFragment.class.getName());
                    if (fragment == null) {
                        fragment = new UserProfileFragment();
                    }
                } else {
                    fragment = getSupportFragmentManager().findFragmentByTag(AuthPromptFragment.class.getName());
                    if (fragment == null) {
                        fragment = new AuthPromptFragment();
                    }
                }
                break;
        }
        if (fragment == null) {
            return;
        }
        getWindow().setStatusBarColor(color);
        motionLayout.setLayoutParams(clp);
        if (stickyPlayer != null) {
            stickyPlayer.setCoverTopMargin(item == Tab.HOME ? systemBarHeight : 0);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Adding with the class name as tag is what lets the findFragmentByTag calls above find it
        // next time.
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.main_container, fragment, fragment.getClass().getName());
        }

        // visibleFragmentTag may be null on the first call, or restored after recreation, so the
        // hide step is skipped or applied to the fragment the FragmentManager restored.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(visibleFragmentTag);
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.show(fragment).commit();

        // Store current tab
        visibleFragmentTag = fragment.getClass().getName();
        // Removing before pushing keeps one entry per tab. Example: selecting Home, Explore, Me,
        // Explore leaves Explore, Me, Home from the top.
        if (tabHistory.contains(tab)) {
            tabHistory.remove(tab);
        }
        tabHistory.push(tab);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab);
        // Nothing is logged for tabs without a tag, which selectTab also ignores.
        if (tab.getTag() != null) {
            // Log click
            logTabSelection(tab.getTag().toString());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reset colour if reselecting the HOME tab
        if ((Tab) tab.getTag() == Tab.HOME) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorSurface));
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded sticky player takes Back first and is collapsed instead of changing tabs.
        if (stickyPlayer != null && stickyPlayer.isPlayerFullyExpanded()) {
            stickyPlayer.collapsePlayer();
        } else if (tabHistory.size() > 1) {
            // Drops the current tab and selects the previous one. select() fires onTabSelected,
            // which calls selectTab and moves that tab to the top, so the stack shrinks by one
            // each time. With one tab left, Back falls through to the default behaviour.
            tabHistory.pop();
            ((TabLayout.Tab) tabHistory.peek()).select();
        } else {
            super.onBackPressed();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPrefs.trackUsageDays(getApplicationContext());
        CurrentUserSync.fetchCurrentUser(this);

        // Check for deferred deep links
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData linkData) {
                        if (linkData != null && linkData.getTargetUri() != null) {
                            AppPrefs.setFacebookDeepLink(MainActivity.this, linkData.getTargetUri().toString());

                            Map attributes = new HashMap();
                            attributes.put("network", "facebook");
                            attributes.put("api", "deferred_deep_link");
                            attributes.put("deeplink", linkData.getTargetUri().toString());
                            AppEventLogger.sendAppEvent(MainActivity.this, 5, 4, attributes);

                            Bundle bundle = new Bundle();
                            bundle.putString("network", "facebook");
                            bundle.putString("deeplink", linkData.getTargetUri().toString());
                            FirebaseAnalytics.getInstance(getBaseContext())
                                    .logEvent("deeplink_first_open", bundle);
                        }
                    }
                }
        );

        // This first call only stores and logs the link; a second call after the login gate
        // dispatches it.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, this::handleDynamicLink)
                .addOnFailureListener(this, MainActivity::logDynamicLinkFailure);

        // Unless the intent carries skip_login true, signed-out users go to LoginActivity. The
        // return keeps the rest of onCreate, including setContentView, from running on the
        // finished activity.
        if (!UserProfile.isLoggedIn(this)
                && !(getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean("skip_login"))) {
            AppUtils.fetchInstallReferrer(this);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        AppPrefs.incrementAppLaunchCount(this);

        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, this::handleLaunchLink)
                .addOnFailureListener(this, MainActivity::logLaunchLinkFailure);
        // Intent data is routed separately from dynamic links; onNewIntent does the same for
        // intents delivered later.
        DeepLinkHandler.handleDeepLink(this, getIntent().getData());
        LaunchSetup.prepare(this);
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_main);

        TabLayout tabLayout = findViewById(R.id.main_tabs);
        View mainContainer = findViewById(R.id.main_container);
        MotionLayout motionLayout = findViewById(R.id.main_layout);
        stickyPlayer = (StickyMediaPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.sticky_player_fragment);
        ViewCompat.setOnApplyWindowInsetsListener(
                mainContainer, (v, insets) -> onApplyWindowInsets(motionLayout, v, insets));

        // Set the Tab layout
        homeTab = tabLayout.newTab().setCustomView(R.layout.tab_home).setTag(Tab.HOME);
        // The first tab added becomes selected without a listener call, since the listener is
        // attached later; selectTab(homeTab) below shows its fragment on a fresh start.
        tabLayout.addTab(homeTab);
        exploreTab =
                tabLayout.newTab().setCustomView(R.layout.tab_explore).setTag(Tab.EXPLORE);
        tabLayout.addTab(exploreTab);
        meTab = tabLayout.newTab().setCustomView(R.layout.tab_me).setTag(Tab.ME);
        tabLayout.addTab(meTab);
        tabLayout.addOnTabSelectedListener(this);
        Animation slideIn = new AlphaAnimation(1.0f, 0.30f);
        slideIn.setDuration(500);
        slideIn.setRepeatCount(Animation.INFINITE);
        slideIn.setRepeatMode(Animation.REVERSE);
        // Lets content draw behind the system bars, so the inset listener and selectTab's margins
        // handle spacing by hand.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // After recreation the FragmentManager restores the fragments and onRestoreInstanceState
        // picks the tab.
        if (savedInstanceState == null) {
            selectTab(homeTab);
        }

        // Users for whom isUsUser is true get the tracking-permission request and no notification
        // launcher, so the request in hideSplashScreen has no effect for them.
        if (UserTracking.isUsUser()) {
            UserTracking.requestTrackingPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                registerPermissionLauncher();
            }
        }

        if (getIntent() != null &&
                getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("channel_id") != null) {
                String channelId = getIntent().getExtras().getString("channel_id");
                Intent intent1 = new Intent(this, ChannelActivity.class);
                intent1.putExtra("channel_id", channelId);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The channel screen opens from the channel_id extra only for subscribed users;
                // others stay on the main screen.
                if (UserProfile.isSubscribed(this)) {
                    startActivity(intent1);
                }
            }
            boolean hasSplashScreen = getIntent().getBooleanExtra("skip_splash_screen",
                    false);
            // Despite its name, hasSplashScreen being true skips the animation and reveals the
            // main layout at once.
            if (hasSplashScreen) {
                hideSplashScreen();
            } else {
                startSplashAnimation();
            }
        } else {
            // An intent without extras always plays the splash.
            startSplashAnimation();
        }

        String videoUrl = FirebaseRemoteConfig.getInstance()
                .getString("trial_explainer_video_url");
        // Preload video url
        if (!AppUtils.isVideoCached(this, videoUrl)) {
            AppUtils.cacheVideoInBackground(this, videoUrl);
        }
    }

    @Override
    public void onDestroy() {
        // Flush events
        ImpressionTracker.flushEvents(getBaseContext());
        // Dropping the launcher makes any later requestPostNotifications call do nothing.
        permissionLauncher = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DeepLinkHandler.handleDeepLink(this, intent.getData());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered in onPause and registered in onResume on the same prefs file, so login
        // changes are only handled while the activity is in the foreground.
        getSharedPreferences("com.obnonex.www.obnonex.user.prefs",
                Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onStart, so this overwrites whatever tag and height
        // existed before the tab is picked below.
        visibleFragmentTag = savedInstanceState.getString("VisibleFragmentTag");
        systemBarHeight = savedInstanceState.getInt("system_bar_height");

        if (visibleFragmentTag == null || visibleFragmentTag.equals(HomeFeedFragment.class.getName())) {
            // HOME is already the selected tab after onCreate, so select() would count as a
            // reselect; selectTab is called directly instead.
            selectTab(homeTab);
        } else if (visibleFragmentTag.equals(UserProfileFragment.class.getName())
                || visibleFragmentTag.equals(AuthPromptFragment.class.getName())) {
            // Selecting a non-selected tab fires onTabSelected, which runs selectTab and hides the
            // fragment under the restored tag.
            meTab.select();
        } else if (visibleFragmentTag.equals(HomeFragment.class.getName())) {
            exploreTab.select();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Add listener for sharedpref updates
        getSharedPreferences("com.obnonex.www.obnonex.user.prefs",
                Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        // Check if app update has finished downloading
        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(this::handleUpdateResult);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("VisibleFragmentTag", visibleFragmentTag);
        savedInstanceState.putInt("system_bar_height", systemBarHeight);
    }

    /**
     * Any change to the user prefs file triggers this, but it acts only when the sign-in prompt is
     * showing and the user is now logged in; calling selectTab(meTab) then swaps in the profile
     * fragment.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Switch to user profile on login
        if (visibleFragmentTag != null &&
                visibleFragmentTag.equals(AuthPromptFragment.class.getName())) {
            if (UserProfile.isLoggedIn(getApplicationContext())) {
                selectTab(meTab);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the version check and update query repeat each time the activity
        // becomes visible again.
        startUpdateCheck();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister listener
        if (appUpdateManager != null) {
            // Paired with the listener handed to registerListener() when an update flow starts.
            appUpdateManager.unregisterListener(installListener);
        }
    }

}
