/*
 * Entry screen for premium. Subscribed users are sent to UserActivity with their saved id, and
 * this activity finishes. Everyone else gets PremiumFragment, with the optional channel_id passed
 * through as an argument. Application setup, purchase-package loading and a ShelfLayoutController
 * are then started.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AppEventLogger;

import app.payment.PurchasePackagesLoader;

import app.profile.UserProfile;

import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.ShelfLayoutController;

import base.BaseActivity;

import startup.ApplicationInitializer;

public class PremiumActivity extends BaseActivity {

    private final float scaleFactor = 10000;
    private String channelId;

    /**
     * Routes the on-screen back button through onBackPressed so both exits are logged the same
     * way.
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The back event is sent to both loggers after the default back handling, and finish
        // closes the screen.
        super.onBackPressed();
        AppEventLogger.sendButtonEvent(getApplicationContext(), "premium_activity_back_button");
        AnalyticsEvents.logClick(getApplicationContext(), "premium_activity_back_button");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserProfile.isSubscribed(getApplicationContext())) {
            Intent userIntent = new Intent(this, UserActivity.class);
            userIntent.putExtra("user_id", UserProfile.getSavedUserId(getApplicationContext()));
            startActivity(userIntent);
            finish();
        } else {
            setContentView(R.layout.premium_activity);
            // Stays null unless the intent carries channel_id; the fragment argument is set either
            // way, so it may hold null.
            channelId = null;
            findViewById(R.id.button_back).setOnClickListener(this::onBackClick);

            if (getIntent().hasExtra("channel_id"))
                channelId = getIntent().getExtras().getString("channel_id", null);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment =  new PremiumFragment();
            Bundle args = new Bundle();
            args.putString("channel_id", channelId);
            fragment.setArguments(args);
            // Replaces whatever is in the container, so opening the screen again never stacks a
            // second PremiumFragment.
            transaction.replace(R.id.fragment_container, fragment, fragment.getTag());
            transaction.commit();
            ApplicationInitializer.initialize(getApplication());
            PurchasePackagesLoader.loadPurchasePackages(this);
            new ShelfLayoutController(this);

        }
    }
}
