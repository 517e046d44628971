package com.obnonex.www.obnonex;

import androidx.fragment.app.Fragment;

/**
 * The subscribers of the channel whose id (a string) comes under EXTRA_USER_ID.
 */
public class SubscriberProfileListActivity extends ProfileListHostActivity {
    public static final String EXTRA_USER_ID = "channel_id";
    public static final String ARG_ID = EXTRA_USER_ID;

    @Override
    protected Fragment createListFragment() {
        return new ProfileListFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.subscribers;
    }
}
