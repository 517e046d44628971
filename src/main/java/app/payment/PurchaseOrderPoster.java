/*
 * Sends a JSON body that the caller has already built to the purchase-order endpoint. It wraps the
 * body in a HeaderedJsonRequest, queues it on the shared NetworkClient, and passes the caller's
 * listeners straight through.
 */
package app.payment;

import com.android.volley.Response;
import android.content.Context;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

public abstract class PurchaseOrderPoster {
    private static String purchaseOrderUrl = "https://api.obnonex.co.in/purchase-order/";

    public static void requestPurchaseOrder(
            Context context,
            JSONObject jSONObject,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        // The JSON object is sent as given, with no keys added. PurchaseOrderRequests instead
        // builds its own body and uses Volley's plain JsonObjectRequest.
        HeaderedJsonRequest headeredJsonRequest =
                new HeaderedJsonRequest(
                        context,
                        2,
                        purchaseOrderUrl,
                        jSONObject,
                        responseListener,
                        errorListener);
        NetworkClient.getInstance(context).enqueueRequest(headeredJsonRequest);
    }
}
