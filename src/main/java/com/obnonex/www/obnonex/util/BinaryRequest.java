package com.obnonex.www.obnonex.util;

import g2.p_2;

import h2.n_2;

/**
 * Request whose body is the given byte array, returned as stored and not copied, and whose content
 * type is the given string.
 */
public class BinaryRequest extends n_2 {
    byte[] body;
    String contentType;

    public BinaryRequest(String url,
                         byte[] body,
                         String contentType,
                         p_2.b_2 responseListener,
                         p_2.a_2 errorListener) {
        super(2, url, responseListener, errorListener);
        this.body = body;
        this.contentType = contentType;
    }

    @Override
    public byte[] k() {
        return body;
    }

    @Override
    public String l() {
        return contentType;
    }

}
