/*
 * Confirms that auto-pay was cancelled, filling the main text with the saved subscription's end
 * date. Every way out leads to SubscriptionDetailActivity: the continue button, back and Up. With
 * CLEAR_TOP and SINGLE_TOP, an existing detail screen in the task is brought forward, and the
 * screens above it are dropped, instead of a second copy being stacked.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.analytics.AppEventLogger;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import base.BaseActivity;

public class AutoPayCancelledActivity extends BaseActivity {

    private void onContinueClicked(View view){
        Map<String, String> event = new HashMap<>();
        event.put("button", "continue");
        event.put("activity", AutoPayCancelledActivity.class.getSimpleName());
        // Records which button was pressed and on which screen, before navigating.
        AppEventLogger.sendAppEvent(this, 2, 2, event);
        Intent subDetailActivity = new Intent(this, SubscriptionDetailActivity.class);
        subDetailActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(subDetailActivity);
    }

    private void openSubscriptionDetail(){
        Intent subDetailActivity = new Intent(this, SubscriptionDetailActivity.class);
        subDetailActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(subDetailActivity);
    }

    @Override
    public void onBackPressed() {
        // Starts the detail screen and finishes this one before the default back handling runs.
        openSubscriptionDetail();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_pay_cancelled);
        TextView continue_tv = findViewById(R.id.continue_tv);
        continue_tv.setOnClickListener(this::onContinueClicked);
        try {
            // Without a saved subscription, the layout's default text stays.
            if (UserProfile.getSavedSubscription(this) != null) {
                TextView main_text_tv = findViewById(R.id.main_text_tv);
                main_text_tv.setText(getResources().getString(R.string.auto_pay_cancelled_main_text,
                        AppUtils.formatDate(UserProfile.getSavedSubscription(this).getLong(UserProfile.endTimestampKey))));
            }
        } catch (JSONException e) {
            // A missing or non-numeric end timestamp throws JSONException; it is only logged, and
            // the default text stays.
            Log.e(AutoPayCancelledActivity.class.getName(), e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves the same as back, going to the detail screen rather than the previous
                // screen.
                openSubscriptionDetail();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
