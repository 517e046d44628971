// Stand-in for Razorpay's custom-UI checkout client (com.razorpay.Razorpay), which is not served (the
// served com.razorpay:checkout holds no Razorpay or ValidateVpaCallback) and needs Razorpay's servers.
// It answers unpaid: submit() always ends in onPaymentError, never in a payment. isValidVpa checks the
// form of the address only (name@handle); isValidCardNumber runs the Luhn check. Results arrive on the
// main thread, as from the real client.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

public class Razorpay {
    public static final int PAYMENT_CANCELED = 0;
    public static final int NETWORK_ERROR = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private WebView webView;
    private PaymentResultWithDataListener pending;

    public Razorpay(Activity activity, String key) {
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /** Starts a checkout; without Razorpay's servers it fails with a network error. */
    public void submit(JSONObject payload, PaymentResultWithDataListener listener) {
        pending = listener;
        main.post(() -> finish(NETWORK_ERROR, "{\"error\":{\"description\":\"Payment processing failed\"}}"));
    }

    public void isValidVpa(String vpa, ValidateVpaCallback callback) {
        main.post(() -> {
            try {
                JSONObject answer = new JSONObject();
                if (vpa != null && vpa.matches("[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,63}")) {
                    answer.put("success", true).put("vpa", vpa);
                } else {
                    answer.put("error", new JSONObject().put("description", "Invalid VPA"));
                }
                callback.onResponse(answer);
            } catch (Exception e) {
                callback.onFailure();
            }
        });
    }

    public boolean isValidCardNumber(String number) {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Backing out of a checkout cancels it. */
    public void onBackPressed() {
        finish(PAYMENT_CANCELED, "{\"error\":{\"description\":\"Payment cancelled by user\"}}");
    }

    private void finish(int code, String description) {
        PaymentResultWithDataListener listener = pending;
        pending = null;
        if (listener != null) listener.onPaymentError(code, description, new PaymentData());
    }
}
