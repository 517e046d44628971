package com.obnonex.www.obnonex;

import androidx.fragment.app.Fragment;

/**
 * The users who liked the track whose id (a long) comes under TRACK_ID.
 */
public class ReactionProfileListActivity extends ProfileListHostActivity {
    public static final String TRACK_ID = "track_id";
    public static final String EXTRA_TRACK_ID = TRACK_ID;
    public static final String ID_KEY = TRACK_ID;
    public static final String key = TRACK_ID;

    @Override
    protected Fragment createListFragment() {
        return new ReactionProfileFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.reactions;
    }
}
