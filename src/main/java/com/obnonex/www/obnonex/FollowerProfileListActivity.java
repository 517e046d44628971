package com.obnonex.www.obnonex;

import androidx.fragment.app.Fragment;

/**
 * The followers of the user whose id comes under USER_ID.
 */
public class FollowerProfileListActivity extends ProfileListHostActivity {
    public static final String USER_ID = "user_id";
    public static final String EXTRA_USER_ID = USER_ID;

    @Override
    protected Fragment createListFragment() {
        return new FollowerListFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.followers;
    }
}
