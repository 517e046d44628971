/*
 * Volley request that sends a prebuilt Apache HttpEntity as its body and hands the response body
 * to its listener as a string. getBody streams the entity into memory through
 * ProgressOutputStream, which moves an optional ProgressBar from 0 to 100 as bytes are written.
 * The content type header is taken from the entity. The parsed response travels from
 * parseNetworkResponse to deliverResponse, which casts it back to String.
 */
package com.obnonex.www.obnonex.util;

import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

public class MultipartRequest extends Request {

    /**
     * Receives the decoded response string once Volley delivers it.
     */
    private final Response.Listener listener;
    private final ProgressBar progressBar;
    private HttpEntity entity;

    public MultipartRequest(int method, String url, HttpEntity entity,
                            ProgressBar progressBar,
                            Response.Listener listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.entity = entity;
        this.progressBar = progressBar;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are always decoded as UTF-8, whatever the response declares. Any failure
            // here is wrapped in ParseError and returned rather than thrown.
            String jsonString = new String(response.data,
                    "UTF-8");
            return Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    protected void deliverStringResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse produces only String results on success.
        deliverStringResponse((String) response);
    }

    @Override
    public byte[] getBody() {
        // Buffers the whole entity in memory. On IOException no partial body is returned; the
        // failure is rethrown so the request ends with an error.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The entity's content length is read once and becomes the denominator of the progress
            // percentage.
            this.entity.writeTo(new ProgressOutputStream(bos,
                    this.entity.getContentLength(), progressBar));
        } catch (IOException e) {
            Log.e(MultipartRequest.class.getName(), e.toString());
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // The multipart boundary lives in the entity's content type, so the header must come from
        // the same entity that writes the body.
        return this.entity.getContentType().getValue();
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        private ProgressBar progressBar;
        private long totalBytes;
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, long totalBytes,
                                    ProgressBar progressBar) {
            super(out);
            this.progressBar = progressBar;
            this.totalBytes = totalBytes;
            this.bytesWritten = 0;
        }

        @Override
        public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
            out.write(buffer, offset, count);
            if (progressBar != null) {
                this.bytesWritten += count;
                this.progressBar.setProgress(
                        (int) (this.bytesWritten * 100f / this.totalBytes));
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if (progressBar != null) {
                this.bytesWritten += 1;
                this.progressBar.setProgress(
                        (int) (this.bytesWritten * 100f / this.totalBytes));
            }
        }
    }
}
