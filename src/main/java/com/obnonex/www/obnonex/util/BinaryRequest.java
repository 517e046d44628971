/*
 * PUT request (Volley method code 2) that sends a caller-supplied raw byte body with its own
 * content type, in place of StringRequest's encoded parameters; the reply is still delivered as a
 * String.
 */
package com.obnonex.www.obnonex.util;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class BinaryRequest extends StringRequest {
    byte[] body;
    String contentType;

    public BinaryRequest(String url,
                         byte[] body,
                         String contentType,
                         Response.Listener responseListener,
                         Response.ErrorListener errorListener) {
        super(2, url, responseListener, errorListener);
        this.body = body;
        this.contentType = contentType;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

}
