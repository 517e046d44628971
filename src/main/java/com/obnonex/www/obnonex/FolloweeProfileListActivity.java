package com.obnonex.www.obnonex;

import androidx.fragment.app.Fragment;

/**
 * The users followed by the user whose id comes under EXTRA_USER_ID.
 */
public class FolloweeProfileListActivity extends ProfileListHostActivity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String USER_ID = EXTRA_USER_ID;

    @Override
    protected Fragment createListFragment() {
        return new ListHostFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.following;
    }
}
