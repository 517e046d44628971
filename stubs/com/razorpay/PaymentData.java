// Stand-in for Razorpay's PaymentData (see Razorpay.java): what a checkout hands back.
package com.razorpay;

import org.json.JSONObject;

public class PaymentData {
    private String paymentId;
    private String signature;
    private JSONObject data = new JSONObject();

    public String getPaymentId() {
        return paymentId;
    }

    public String getSignature() {
        return signature;
    }

    public JSONObject getData() {
        return data;
    }
}
