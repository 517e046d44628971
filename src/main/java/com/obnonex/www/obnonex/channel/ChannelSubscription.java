package com.obnonex.www.obnonex.channel;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call reports a transitional status to the listener synchronously, before any request is
 * queued. Later, from the request callback, it reports either onSuccess, or onError followed by
 * the reverted status.
 */
public class ChannelSubscription {

    public interface ChannelSubscriptionListener {
        // Will be called when the subscription status changes. It can have the following
        // values,
        // -3: Just Subscribed
        // -2: Subscribing
        // -1: Unsubscribing
        // 0: Unsubscribed
        // 1: Subscribed
        void onStatusChange(String channelId, int status);

        // Will be called on successful completion
        void onSuccess(String channelId, int status);

        // Will be called on error
        void onError();
    }

    // Subscribes to the channel with the channel id passed in. Either calls the
    // ChannelSubscriptionListener's onStatusChange, onSuccess, or onError methods.
    public static void subscribe(Context context, String channelId,
                                 final ChannelSubscriptionListener listener) {
        // Inform the listener that subscribing is starting
        listener.onStatusChange(channelId, Channel.SubscriptionType.SUBSCRIBING);
        // Perform the subscription
        execute(context, channelId, 1, 0, listener);
    }

    // Unsubscribes from the channel with the channel id passed in. Either calls the
    // ChannelSubscriptionListener's onStatusChange, onSuccess, or onError methods.
    public static void unsubscribe(Context context, String channelId,
                                 final ChannelSubscriptionListener listener) {
        // Inform the listener that unsubscribing is starting
        listener.onStatusChange(channelId, Channel.SubscriptionType.UNSUBSCRIBING);
        // Perform the unsubscription
        execute(context, channelId, 0, 1, listener);
    }

    // Performs the subscription to / unsubscription from the channel on the user's behalf.
    private static void execute(Context context, String channelId, int type, int revertStatus,
                                final ChannelSubscriptionListener listener) {
        // type is the state being requested (1 subscribe, 0 unsubscribe). revertStatus is the
        // state to fall back to if the request fails.
        String url = "https://api.audiostream.example/channel-subscription/";
        JSONObject jsonPostData = new JSONObject();
        try {
            jsonPostData.put(CHANNEL_ID, channelId);
            jsonPostData.put(TYPE, type);
        } catch (JSONException e) {
            Log.e(ChannelSubscription.class.getName(), e.toString());
        }

        // On success the listener gets the requested type back, not a value read from the response
        // body.
        JsonObjectRequest mRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonPostData,
                response -> listener.onSuccess(channelId, type),
                error -> {
                    // onError comes before the revert, so listeners see the error first and then
                    // revertStatus: 0 after a failed subscribe, 1 after a failed unsubscribe.
                    listener.onError();
                    // Inform the listener about the reverted subscription status
                    listener.onStatusChange(channelId, revertStatus);
                    Log.e(ChannelSubscription.class.getName(), error.toString());
                }
        );

        // Add the request to the RequestQueue.
        NetworkClient.getInstance(context).
                enqueueRequest(mRequest);
    }

    /**
     * Keys of the POST body.
     */
    private static final String CHANNEL_ID = "channel_id";
    private static final String TYPE = "type";
}
