package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.MenuItem;

import base.BaseActivity;

/**
 * Browse channels by category: hosts ChannelGridFragment, which sets its own toolbar with an up
 * arrow when it sits here.
 */
public class ExploreChannelsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ChannelGridFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
