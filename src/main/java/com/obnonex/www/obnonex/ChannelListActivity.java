package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.MenuItem;

import base.BaseActivity;

/**
 * The channels of one category or one language in a grid. The extras ("title", and "category" or
 * "language", optionally "original") go to ItemGridFragment as its arguments.
 */
public class ChannelListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        setTitle(extras.getString("title", getString(R.string.app_name)));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            ItemGridFragment fragment = new ItemGridFragment();
            fragment.setArguments(new Bundle(extras));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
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
