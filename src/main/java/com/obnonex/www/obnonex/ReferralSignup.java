/*
 * Asks the referral endpoint for the current user's signup referral code, saves it to the profile,
 * and then hands the raw response to an optional listener.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.util.Log;

import app.profile.UserProfile;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReferralSignup {

    // Save the referral code for the user after signing up
    public static void requestReferralSignup(Context context, Response.Listener listener) {
        // Method 0 is Volley's GET, and the request is sent with no body.
        HeaderedJsonRequest request = new HeaderedJsonRequest(context,
                0,
                "https://api.audioapp.example/referral/signup/",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The code is saved before the listener runs, so the listener can
                            // already read it from UserProfile. A response without a "code" string
                            // is only logged, and the listener is not called.
                            UserProfile.saveSignupReferralCode(context,
                                    response.getString("code"));
                            // Call the response listener callback
                            if(listener != null) {
                                listener.onResponse(response);
                            }
                        } catch (JSONException ex) {
                            Log.e(ReferralSignup.class.getSimpleName(), ex.toString());
                        }
                    }
                },
                error -> logVolleyError(error));
        // The request is queued on the shared NetworkClient, so this method returns at once and
        // the callbacks run later.
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static void logVolleyError(VolleyError error) {
        Log.e(ReferralSignup.class.getSimpleName(), error.toString());
    }
}
