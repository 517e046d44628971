/*
 * A navigation drawer whose header and sign-in and log-out menu items follow the signed-in user.
 * The constructor reads the current user; after that, the view listens to a private preferences
 * file and redraws the header on every change to any key in it. A user id of 0 means signed out.
 * Otherwise a profile header is added that opens that user's page.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.material.navigation.NavigationView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.UserActivity;

public class ObnonexNavigationView extends NavigationView implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Field initializers run after the superclass constructor, so getContext() is already set and
     * sp exists before the constructor body registers the listener.
     */
    private SharedPreferences sp = getContext().getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);

    public ObnonexNavigationView(Context context) {
        this(context, null);
    }

    public ObnonexNavigationView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        sp.registerOnSharedPreferenceChangeListener(this);

        long userId = Util.getSignedInUserId(getContext());
        setupHeaderView(context, userId);
    }

    private void setupHeaderView(final Context context, final long userId) {
        MenuItem signInMenuItem = getMenu().findItem(R.id.signin);
        MenuItem logOutMenuItem = getMenu().findItem(R.id.logout);

        if (userId == 0) {
            logOutMenuItem.setVisible(false);
            signInMenuItem.setVisible(true);
        } else {
            // The click opens UserActivity for the id captured when the header was built.
            // CLEAR_TOP reuses an instance already in the task by closing the activities above it.
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.nav_header, null);
            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ObnonexNavigationView.this.getContext(), UserActivity.class);
                    intent.putExtra("user_id", userId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            });
            addHeaderView(headerView);
            logOutMenuItem.setVisible(true);
            signInMenuItem.setVisible(false);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        MenuItem signInMenuItem = getMenu().findItem(R.id.signin);
        MenuItem logOutMenuItem = getMenu().findItem(R.id.logout);

        // Any key change lands here, but only the "id" entry decides the state; a positive id
        // means signed in.
        long userId = sharedPreferences.getLong("id", 0);
        if (userId > 0) {
            signInMenuItem.setVisible(false);
            logOutMenuItem.setVisible(true);
            // The old header is removed first, so repeated preference writes don't stack headers.
            if (getHeaderCount() > 0) {
                removeHeaderView(getHeaderView(0));
            }
            setupHeaderView(getContext(), userId);
        } else {
            View headerView = getHeaderView(0);
            removeHeaderView(headerView);
            signInMenuItem.setVisible(true);
            logOutMenuItem.setVisible(false);
        }
    }
}
