package com.obnonex.www.obnonex.util;

import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import g2.k_2;
import g2.m_2;
import g2.n_2;
import g2.p_2;

import h2.e_2;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

/**
 * Sends an HttpEntity and reports write progress on an optional ProgressBar.
 */
public class MultipartRequest extends n_2 {

    private final p_2.b_2 listener;
    private final ProgressBar progressBar;
    private HttpEntity entity;

    public MultipartRequest(int method, String url, HttpEntity entity,
                            ProgressBar progressBar,
                            p_2.b_2 listener,
                            p_2.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.entity = entity;
        this.progressBar = progressBar;
    }

    @Override
    protected p_2 H(k_2 response) {
        try {
            // The bytes are always decoded as UTF-8, whatever the response declares. Any failure
            // here is wrapped in m_2 and returned rather than thrown.
            String jsonString = new String(response.b,
                    "UTF-8");
            return p_2.c(jsonString,
                    e_2.e(response));
        } catch (Exception e) {
            return p_2.a(new m_2(e));
        }
    }

    protected void deliverStringResponse(String response) {
        listener.b(response);
    }

    @Override
    protected void g(Object response) {
        // The cast fails if anything other than a String arrives.
        deliverStringResponse((String) response);
    }

    @Override
    public byte[] k() {
        // Buffers the whole entity in memory. On IOException the bytes written before the failure
        // are still returned.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            this.entity.writeTo(new ProgressOutputStream(bos,
                    this.entity.getContentLength(), progressBar));
        } catch (IOException e) {
            Log.e(MultipartRequest.class.getName(), e.toString());
        }
        return bos.toByteArray();
    }

    @Override
    public String l() {
        return this.entity.getContentType().getValue();
    }

    /**
     * The percentage is bytes written times 100 over the total, so 2,500 of 10,000 bytes sets 25.
     * Without a bar, nothing is counted.
     */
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

        /**
         * Overriding the array form forwards whole buffers in one call. FilterOutputStream's
         * default would push each byte through write(int) separately.
         */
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
