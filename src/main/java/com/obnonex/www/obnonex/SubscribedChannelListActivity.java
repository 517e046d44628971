/*
 * Shows, in a three-column grid, the channels the user given by the user_id extra is subscribed
 * to. The fetch starts in onStart, so it repeats each time the screen becomes visible, and onStop
 * cancels requests still pending. On success the spinner is hidden, the list shown and the parsed
 * channels handed to the adapter; on failure the spinner is hidden and a toast shown.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import base.BaseActivity;

import app.channels.SubscribedChannels;

public class SubscribedChannelListActivity extends BaseActivity {
    /**
     * Intent extra key that callers must set to a long user id.
     */
    public static String USER_ID_EXTRA = "user_id";

    /**
     * Number of grid columns.
     */
    private static int SPAN_COUNT = 3;

    private ChannelListAdapter adapter;
    private ProgressBar progressBar;

    private void showChannels(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        RecyclerView viewList = (RecyclerView) findViewById(R.id.channel_view_list);
        viewList.setVisibility(View.VISIBLE);
        // The adapter takes the whole parsed list in one call.
        adapter.setChannels(SubscribedChannels.parseSubscribedChannels(response));
    }

    private void showError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        final int id = R.string.channels_read_error_message;
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
        Log.e(SubscribedChannelListActivity.class.getName(), error.toString());
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_view_list);
        progressBar = findViewById(R.id.progress_circular);
        RecyclerView viewList = (RecyclerView) findViewById(R.id.channel_view_list);
        GridLayoutManager gridLayout =
                new GridLayoutManager(this, SPAN_COUNT);
        viewList.setLayoutManager(gridLayout);
        adapter = new ChannelListAdapter(this);
        viewList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        // getLong returns 0 when the key is absent from the extras.
        long userId = extras.getLong(USER_ID_EXTRA);
        SubscribedChannels.fetchSubscribedChannels(
            this, userId, response -> {
                showChannels((JSONObject) response);
            }, error -> {
                showError(error);
            }
        );
    }

    @Override
    public void onStop() {
        // Cancels pending requests so their callbacks do not reach the views after the screen has
        // stopped.
        SubscribedChannels.cancelRequests(this);
        super.onStop();
    }
}
