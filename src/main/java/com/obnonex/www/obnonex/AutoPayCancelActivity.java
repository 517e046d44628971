package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.MenuItem;

import base.BaseActivity;

/**
 * The autopay cancel screen: hosts FeedbackFragment, which asks for a reason and then confirms the
 * cancellation.
 */
public class AutoPayCancelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_pay_cancel);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FeedbackFragment())
                    .commit();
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
