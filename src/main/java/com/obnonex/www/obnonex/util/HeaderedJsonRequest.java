/*
 * Volley JSON object request that adds two headers: a fixed version code and the country string
 * from Remote Config. The map is rebuilt whenever Volley asks for headers, so a country changed by
 * a later Remote Config activation reaches the next request.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeaderedJsonRequest extends JsonObjectRequest {

    private Context context;

    private static String versionCodeHeader = "version-code";
    private static String countryCodeHeader = "country-code";

    public HeaderedJsonRequest (
        final Context context,
        final int method, 
        final String url, 
        final JSONObject jsonRequest,
        final Response.Listener<JSONObject> listener, 
        final Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.context = context;
    }

    @Override
    public Map getHeaders() {
        // A fresh map is built instead of extending super.getHeaders(), so these two are the only
        // custom headers sent.
        final Map<String, String> headers = new HashMap<>();
        headers.put(
            HeaderedJsonRequest.versionCodeHeader,
            String.valueOf(746)
        );
        headers.put(
            HeaderedJsonRequest.countryCodeHeader,
            FirebaseRemoteConfig.getInstance().getString(
                "country"
            )
        );
        return headers;
    }
}
