package com.obnonex.www.obnonex;

import androidx.fragment.app.Fragment;

/**
 * The artists of one entity: its id (a string) under ENTITY_ID and its type under ENTITY_TYPE.
 */
public class ArtistListActivity extends ProfileListHostActivity {
    public static final String ENTITY_ID = "entity_id";
    public static final String ENTITY_TYPE = "entity_type";

    @Override
    protected Fragment createListFragment() {
        return new ArtistListFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.artists;
    }
}
