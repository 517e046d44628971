/*
 * Volley response listener that runs once a purchase request answers. It sends the user back to
 * the channel the premium screen was opened for, or to the main screen when no channel id was
 * given.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

class ChannelRedirectListener implements Response.Listener<JSONObject> {

    final PremiumFragment fragment;

    ChannelRedirectListener(PremiumFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The response body is never read, and only the fragment's channelId picks the target.
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of that target.
     */
    public void openChannelOrMain(JSONObject result) {
        Intent i;
        if (fragment.channelId != null) {
            i = new Intent(fragment.getContext(), ChannelActivity.class);
            i.putExtra("channel_id", fragment.channelId);
        } else {
            i = new Intent(fragment.getContext(), MainActivity.class);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(i);
    }

    @Override
    public void onResponse(JSONObject response) {
        openChannelOrMain(response);
    }

}
