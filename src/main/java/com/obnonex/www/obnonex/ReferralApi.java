/*
 * Sends a referral code to the server as a JSON body through HeaderedJsonRequest on the shared
 * NetworkClient queue. The caller's listeners receive the answer or the error.
 */
package com.obnonex.www.obnonex;

import android.content.Context;

import com.android.volley.Response;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies another user's referral code to the signed-in user. The answer carries the coins granted.
 */
public abstract class ReferralApi {

    public static void applyCode(Context context, String code, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("referral_code", code);
        } catch (JSONException e) {
            // A JSONException here becomes an unchecked exception, so the caller gets a thrown
            // error instead of a request.
            throw new IllegalStateException(e);
        }
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, 1,
                "https://api.audioapp.example/referral/signup/", body, listener, errorListener);
        // Returns at once; the result arrives later through the listeners.
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
