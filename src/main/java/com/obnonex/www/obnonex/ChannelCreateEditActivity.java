package com.obnonex.www.obnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;
import androidx.lifecycle.LiveData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.channels.ChannelCreator;
import app.channels.ChannelUpdater;
import app.channels.Languages;
import app.data.Schedule;
import base.BaseActivity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

/**
 * Creates a channel, or edits the one named by the "channel_id" extra: name, description, language,
 * category, and the feed settings (publishing schedule or RSS feed) chosen on
 * ChannelPreferenceActivity, which go to the server as the channel's config.
 */
public class ChannelCreateEditActivity extends BaseActivity {
    static final int FEED_SETTINGS_REQUEST = 1;

    private JSONObject config = new JSONObject();
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_create_edit);
        channelId = getIntent().getStringExtra("channel_id");
        findViewById(R.id.feed_settings).setOnClickListener(v -> startActivityForResult(
                feedSettings(), FEED_SETTINGS_REQUEST));
        findViewById(R.id.save).setOnClickListener(v -> save());
        // Editing: the form starts from the stored channel (read once), so save() keeps what is left alone.
        if (channelId != null) {
            LiveData<Schedule> stored = (LiveData) ObnonexDatabase.getInstance(this).getTrackDao2().getLiveByName(channelId);
            stored.observe(this, channel -> {
                if (channel == null) return;
                ((EditText) findViewById(R.id.channel_name)).setText(channel.getSlug());
                ((EditText) findViewById(R.id.channel_description)).setText(channel.getDescription());
                ((EditText) findViewById(R.id.channel_language)).setText(String.valueOf(channel.getVersion()));
                ((EditText) findViewById(R.id.channel_category)).setText(String.valueOf(channel.getDepth()));
                try {
                    if (channel.getScheduleJson() != null) config = new JSONObject(channel.getScheduleJson());
                } catch (JSONException e) {
                    Log.e(ChannelCreateEditActivity.class.getName(), e.toString());
                }
                stored.removeObservers(this);
            });
        }
    }

    /** Feed settings, reopened with the config's choice: its RSS feed, or its schedule's hour and weekdays. */
    private Intent feedSettings() {
        Intent intent = new Intent(this, ChannelPreferenceActivity.class)
                .putExtra("rss_feed_url", config.optString("rss_feed_url", null));
        JSONObject schedule = config.optJSONObject(Languages.ScheduleKeys.scheduleKey);
        JSONArray hours = schedule == null ? null : schedule.optJSONArray(Languages.ScheduleKeys.hoursKey);
        JSONArray days = schedule == null ? null : schedule.optJSONArray(Languages.ScheduleKeys.weekdaysKey);
        if (hours != null && hours.length() > 0 && days != null) {
            ArrayList<Integer> weekdays = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) weekdays.add(days.optInt(i));
            intent.putExtra("hours", hours.optInt(0)).putIntegerArrayListExtra("weekdays", weekdays);
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FEED_SETTINGS_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            if (data.hasExtra("hours")) {
                ArrayList<Integer> weekdays = data.getIntegerArrayListExtra("weekdays");
                // A list of hours, as Schedule reads it; the new choice replaces the other one.
                config.put(Languages.ScheduleKeys.scheduleKey, new JSONObject()
                        .put(Languages.ScheduleKeys.hoursKey, new JSONArray().put(data.getIntExtra("hours", 0)))
                        .put(Languages.ScheduleKeys.weekdaysKey, new JSONArray(weekdays)));
                config.remove("rss_feed_url");
            }
            if (data.hasExtra("rss_feed_url")) {
                config.put("rss_feed_url", data.getStringExtra("rss_feed_url"));
                config.remove(Languages.ScheduleKeys.scheduleKey);
            }
        } catch (JSONException e) {
            Log.e(ChannelCreateEditActivity.class.getName(), e.toString());
        }
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    void save() {
        JSONObject channel = new JSONObject();
        try {
            channel.put("name", text(R.id.channel_name));
            channel.put("description", text(R.id.channel_description));
            channel.put("language", text(R.id.channel_language).isEmpty() ? "1" : text(R.id.channel_language));
            channel.put("category", text(R.id.channel_category).isEmpty() ? "1" : text(R.id.channel_category));
            channel.put("config", config.toString());
        } catch (JSONException e) {
            Log.e(ChannelCreateEditActivity.class.getName(), e.toString());
            return;
        }
        if (channelId == null) {
            ChannelCreator.createChannel(this, channel, null, response -> {
                setResult(Activity.RESULT_OK);
                finish();
            }, error -> Toast.makeText(this, R.string.network_error_message, Toast.LENGTH_SHORT).show());
        } else {
            ChannelUpdater.updateChannel(this, channelId, channel, null, new ChannelUpdater.ChannelUpdateCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }
}
