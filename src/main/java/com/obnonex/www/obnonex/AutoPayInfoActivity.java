/*
 * Shows auto-pay details, with the saved subscription's end date in the main text, and a cancel
 * button. The button logs an analytics event and then opens AutoPayCancelActivity. Up simply
 * finishes.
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

public class AutoPayInfoActivity extends BaseActivity {

    private void onCancelClicked(View view){
        Map<String, String> event = new HashMap<>();
        event.put("button", "cancel_auto_pay");
        event.put("activity", AutoPayInfoActivity.class.getSimpleName());
        // Logs the button and screen name before starting the cancel flow.
        AppEventLogger.sendAppEvent(this, 2, 2, event);
        // No flags are set, so the cancel screen stacks on top of this one.
        Intent autoCancelActivity = new Intent(this, AutoPayCancelActivity.class);
        startActivity(autoCancelActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_info);

        TextView cancel_tv = findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this::onCancelClicked);
        try {
            // Without a saved subscription, the text stays as laid out; a missing or non-numeric
            // end timestamp is logged instead of shown.
            if (UserProfile.getSavedSubscription(this) != null) {
                TextView main_text_tv = findViewById(R.id.main_text_tv);
                main_text_tv.setText(getResources().getString(R.string.auto_pay_info_main_text,
                        AppUtils.formatDate(UserProfile.getSavedSubscription(this).getLong(UserProfile.endTimestampKey))));
            }
        } catch (JSONException e) {
            Log.e(AutoPayInfoActivity.class.getName(), e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
