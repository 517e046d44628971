/*
 * Collects a channel request from four text fields and submits it when the save action is chosen.
 * The contact number is checked first and must be exactly 10 characters. Then the link must be
 * non-empty and a valid URL. The first failed check shows a toast and leaves the screen open. On
 * success, the fields are packed into a JSON object, handed to ChannelRequests.requestChannel, and
 * the activity finishes.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import base.BaseActivity;
import com.obnonex.www.obnonex.user.ChannelRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestChannelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_channel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.request_channel_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.save:
                String channel_name = ((EditText) findViewById(R.id.channel_name))
                        .getText().toString();
                String contact_no = ((EditText) findViewById(R.id.contact_no))
                        .getText().toString();
                String channel_description = ((EditText) findViewById(R.id.channel_description))
                        .getText().toString();
                String link = ((EditText) findViewById(R.id.link)).getText().toString();

                // A number of any other length, e.g. 9 characters, is rejected before the link is
                // checked.
                if (contact_no.length() != 10) {
                    Toast.makeText(getApplicationContext(), getString(R.string.incorrect_contact),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(link) || !URLUtil.isValidUrl(link)) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_reference_url,
                            Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject newChannelObject = new JSONObject();
                    // If a put fails, the error is only logged, and the request still goes out
                    // with the keys put before the failure.
                    try {
                        newChannelObject.put("channel_name", channel_name);
                        newChannelObject.put("contact_number", contact_no);
                        newChannelObject.put("description", channel_description);
                        newChannelObject.put("reference_url", link);
                    } catch (JSONException e) {
                        Log.d(RequestChannelActivity.class.getSimpleName(), e.toString());
                    }

                    ChannelRequests.requestChannel(getApplicationContext(), newChannelObject);

                    finish();
                }

                // Returns true whether or not validation passed, so the save item is consumed
                // either way.
                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        // Items other than save and home fall through to the base class.
        return super.onOptionsItemSelected(item);
    }
}
