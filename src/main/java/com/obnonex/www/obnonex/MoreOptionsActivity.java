/*
 * Shows the more-options screen by hosting MoreOptionsFragment inside activity_more_options.
 * Restored instances are left to the fragment manager.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;

import base.BaseActivity;

public class MoreOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);


        // A new MoreOptionsFragment is placed into R.id.container on first creation only.
        if (savedInstanceState == null) {
            MoreOptionsFragment moreOptionsFragment = new MoreOptionsFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                            moreOptionsFragment
                    ).commit();
        }

    }
}
