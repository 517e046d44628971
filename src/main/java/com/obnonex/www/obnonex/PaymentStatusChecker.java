/*
 * Asks the server for the status of a payment identified by either an order id or a subscription
 * id. It builds the query, queues a VersionedJsonRequest on the shared NetworkQueue, and passes
 * the response and any error straight to the caller's listeners without parsing them.
 */
package com.obnonex.www.obnonex;

import android.content.Context;

import com.obnonex.www.obnonex.util.NetworkQueue;
import com.obnonex.www.obnonex.util.VersionedJsonRequest;

import com.android.volley.Response;

public abstract class PaymentStatusChecker {
    public static void checkPaymentStatus(final Context context,
                                          String razorPayOrderId,
                                          String razorPaySubscriptionId,
                                          Response.Listener successListener,
                                          Response.ErrorListener errorListener) {
        final VersionedJsonRequest request;
        String paymentStatusQuery;
        // An order id takes precedence when both ids are given. If both are null, concatenation
        // produces the text "?razorpay_subscription_id=null".
        if (razorPayOrderId != null) {
            paymentStatusQuery = "?razorpay_order_id=" + razorPayOrderId;
        } else {
            paymentStatusQuery = "?razorpay_subscription_id=" + razorPaySubscriptionId;
        }
        request = new VersionedJsonRequest(context,
                0,
                String.format("%s%s", "https://api.app.example/payment/status/", paymentStatusQuery),
                null,
                successListener,
                errorListener);
        NetworkQueue.getInstance(context).add(request);
    }
}
