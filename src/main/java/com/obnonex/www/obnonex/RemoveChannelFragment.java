/*
 * Dialog that offers to remove one channel from the home history row. Tapping remove logs the
 * action to two analytics services, posts a profile update naming the channel, and dismisses the
 * dialog. RemoveChannelCallback then deletes the local row or shows an error toast. The callback
 * reads the context and channelId fields, so they stay package-visible.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnonex.www.obnonex.util.AnalyticsEvents;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.AppEventLogger;
import app.profile.UserProfileApi;

public class RemoveChannelFragment extends BaseFragment {
    String channelId;
    Context context;

    public RemoveChannelFragment(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    private void removeFromRow(View view) {
        Map eventParams = new HashMap<>();
        eventParams.put("button", "remove_from_row");
        eventParams.put("fragment", RemoveChannelFragment.class.getSimpleName());
        eventParams.put("channel_id", this.channelId);
        AppEventLogger.sendAppEvent(context, 2, 2, eventParams);

        Bundle eventData = new Bundle();
        eventData.putString("screen_name", "home_screen");
        eventData.putString("channel_id", channelId);
        AnalyticsEvents.logClickWithParams(
                context, "remove_from_row", eventData
        );
        // Submit a removal of the channel from history row
        JSONObject postParams = new JSONObject();
        // If building the body fails, the error is only logged and the request is still posted
        // with whatever the object holds.
        try {
            postParams.put(UserProfileApi.historyRemovedChannelId, channelId);
        } catch (JSONException je) {
            Log.d(RemoveChannelFragment.class.getSimpleName(), je.toString());
        }
        // Uses getContext() here, while the events above use the context passed to the
        // constructor.
        UserProfileApi.postUserProfile(
                getContext(),
                postParams,
                new RemoveChannelCallback(this)
        );
        // Dismiss the dialog
        dismiss();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate layout of dialog
        View view = inflater.inflate(
                R.layout.fragment_remove_channel, container, false
        );

        // Alias of this for the click lambda; the lambda would capture this the same way without
        // it.
        RemoveChannelFragment hostFragment = this;

        LinearLayout removeButton = view.findViewById(R.id.remove_button);
        removeButton.setOnClickListener(
                (removeButtonView) -> hostFragment.removeFromRow(removeButtonView)
        );

        return view;
    }
}
