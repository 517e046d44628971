/*
 * Opens the channel screen for the listener's content when the Volley response arrives,
 * autoplaying that content's track; the JSON body itself is not read.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

class ChannelOpenCallback implements Response.Listener {
    final UnlockClickListener listener;

    ChannelOpenCallback(UnlockClickListener listener) {
        this.listener = listener;
    }

    public void openChannel(JSONObject response) {
        Intent intent = new Intent(listener.fragment.getActivity(), ChannelActivity.class);
        intent.putExtra("channel_id", listener.appearance.getContent().getChannelId());
        intent.putExtra("auto_play", true);
        intent.putExtra("play_track_id", listener.appearance.getContent().getTrackId());
        // Clear-top reuses an existing ChannelActivity on the back stack and drops the screens
        // above it, rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        listener.fragment.getActivity().startActivity(intent);
    }

    @Override
    public void onResponse(Object response) {
        // The cast throws if the response is not a JSONObject.
        openChannel((JSONObject) response);
    }
}
