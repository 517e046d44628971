package com.obnonex.www.obnonex.util;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Adds the version code and, when a context is available, the country code to each request.
public class VersionedJsonRequest extends JsonObjectRequest {
    private static String VERSION_CODE_HEADER = "version-code";
    private static String COUNTRY_CODE_HEADER = "country-code";
    private Context context;

    public VersionedJsonRequest(Context context, int method, String url, JSONObject requestJSON,
                                Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, requestJSON, successListener, errorListener);
        this.context = context;
    }

    @Override
    public Map getHeaders() {
        // Builds a fresh map on each call, so no values carry over between requests.
        Map params = new HashMap();
        // Attach version code to outgoing params
        params.put(VERSION_CODE_HEADER, String.valueOf(599));
        // A null context is allowed by the constructor and drops only the country code.
        if(context != null) {
            // Attach country code
            params.put(COUNTRY_CODE_HEADER, AppUtils.getCountryCode(context));
        }
        return params;
    }
}
