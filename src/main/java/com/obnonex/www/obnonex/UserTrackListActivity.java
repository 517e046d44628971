/*
 * Requests a track list once when the screen is created and shows each track's title in a plain
 * one-line list; tapping a row opens UserActivity for that track's user_id. The response's tracks
 * array fills the shared tracks list, and TrackAdapter reads the same list for its count and rows.
 * The progress spinner is hidden whether the request succeeds or fails.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.track.UserTracksApi;
import base.BaseActivity;

/**
 * The users' latest tracks, opened from "more" on the home feed's top users row. A row opens the
 * track's user.
 */
public class UserTrackListActivity extends BaseActivity {
    /**
     * Filled only by the fetch callback; TrackAdapter reads it by position, so rows must be added
     * before notifyDataSetChanged is called.
     */
    final List<JSONObject> tracks = new ArrayList<>();
    final TrackAdapter adapter = new TrackAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_view_list);
        RecyclerView list = findViewById(R.id.channel_view_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        View progress = findViewById(R.id.progress_circular);
        UserTracksApi.fetchUserTracks(this, new JSONObject(), response -> {
            progress.setVisibility(View.GONE);
            JSONArray array = ((JSONObject) response).optJSONArray("tracks");
            // A missing or non-array tracks value gives null, so the loop adds nothing and the
            // list stays empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                tracks.add(array.optJSONObject(i));
            }
            adapter.notifyDataSetChanged();
        }, error -> {
            // On failure the list stays empty and only the log records the error.
            progress.setVisibility(View.GONE);
            Log.e(UserTrackListActivity.class.getName(), error.toString());
        });
    }

    class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row;
            // simple_list_item_1's root is a TextView, which is why onBindViewHolder casts
            // itemView.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            JSONObject track = tracks.get(position);
            ((TextView) holder.itemView).setText(track.optString("title"));
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(UserTrackListActivity.this, UserActivity.class);
                // optLong gives 0 when the track has no user_id, so UserActivity then receives 0.
                intent.putExtra("user_id", track.optLong("user_id"));
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
