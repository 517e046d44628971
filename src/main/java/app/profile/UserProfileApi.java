/*
 * Posts a partial user-profile JSON to the user-profile endpoint through the shared queue and
 * reports the outcome to an optional callback; the response body is ignored. Also holds key names
 * for channel-id settings, and setOnboardingChannel uses the onboarding key to post without a
 * callback.
 */
package app.profile;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserProfileApi {

    public interface UserProfileCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Body key used by setOnboardingChannel.
     */
    public static String onboardingChannelId = "onboarding_channel_id";
    public static String historyRemovedChannelId = "history_removed_channel_id";

    public static void postUserProfile(
            final Context context,
            JSONObject props,
            final UserProfileCallback callback
    ){

        // Both lambdas forward to helpers that check for a null callback, so callers may pass
        // null.
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, 2, "https://api.audiostream.example/user-profile/", props,
                response -> notifySuccess(callback, response),
                error -> notifyError(callback, error)
        );
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static void notifySuccess(UserProfileCallback callback, JSONObject response){
        if (callback != null){
            callback.onSuccess();
        }
    }

    private static void notifyError(UserProfileCallback callback, VolleyError error){
        if (callback != null){
            callback.onError();
        }
        // The error is logged after the callback and is logged even when the callback is null.
        Log.e(UserProfileApi.class.getSimpleName(), error.toString());
    }

    public static void setOnboardingChannel(final Context context, String channelId){

        JSONObject requestBody = new JSONObject();

        try {
            // With org.json, putting a null value removes the key, so a null channelId posts an
            // empty body.
            requestBody.put(onboardingChannelId, channelId);
        } catch (JSONException e){
            Log.d(ProfileUpdater.class.getSimpleName(), e.toString());
        }

        postUserProfile(context, requestBody, null);
    }
}
