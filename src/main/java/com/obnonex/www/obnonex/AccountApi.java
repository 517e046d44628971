/*
 * Sends an account deletion request to a fixed endpoint with no JSON body through the app's shared
 * request queue; the caller learns the result only through the two listeners passed in, and
 * nothing is retried or stored locally.
 */
package com.obnonex.www.obnonex;

import android.content.Context;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;

public abstract class AccountApi {
    private static String DELETE_URL = "https://api.app.example/user/delete/";

    public static void deleteAccount(
            Context context,
            Response.Listener responseListener,
            Response.ErrorListener errorListener) {
        HeaderedJsonRequest deleteRequest = new HeaderedJsonRequest(
                context,
                2,
                AccountApi.DELETE_URL,
                null,
                responseListener,
                errorListener
        );
        NetworkClient.getInstance(context).enqueueRequest(deleteRequest);
    }
}
