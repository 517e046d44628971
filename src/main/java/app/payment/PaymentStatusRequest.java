/*
 * Starts a lookup of a payment's status on the server, keyed by order id or, when that is null, by
 * subscription id. It builds a HeaderedJsonRequest with no body and hands it to the shared
 * NetworkClient queue. The caller's listeners receive the reply or the error.
 */
package app.payment;

import com.android.volley.Response;
import android.content.Context;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

public abstract class PaymentStatusRequest {
    public static void requestPaymentStatus(
            Context context,
            String orderId,
            String subscriptionId,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        // Only one query parameter is sent, and the order id wins whenever it is non-null: orderId
        // null and subscriptionId "sub_1" give the status path followed by
        // ?razorpay_subscription_id=sub_1.
        HeaderedJsonRequest headeredJsonRequest =
                new HeaderedJsonRequest(
                        context,
                        0,
                        String.format(
                                "%s%s",
                                "https://api.obnonex.co.in/payment/status/",
                                orderId != null
                                        ? "?razorpay_order_id=" + orderId
                                        : "?razorpay_subscription_id=" + subscriptionId),
                        null,
                        responseListener,
                        errorListener);
        NetworkClient.getInstance(context).enqueueRequest(headeredJsonRequest);
    }
}
