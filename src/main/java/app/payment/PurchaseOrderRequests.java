/*
 * Builds a purchase-order body and POSTs it with Volley's JsonObjectRequest through the shared
 * NetworkClient queue. The body comes from a UsageStats package record, the saved referral code,
 * an optional channel id and an optional external token. Optional values that are null are left
 * out of the body rather than sent as empty.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;
import android.util.Log;

import app.data.UsageStats;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseOrderRequests {
    private static String purchaseOrderUrl = "https://api.obnonex.co.in/purchase-order/";
    public static String referralCodeKey = "referral_code";
    public static String recurringKey = "recurring";
    public static String channelIdKey = "channel_id";
    public static String packageIdKey = "package_id";

    public static void requestPurchaseOrder(
            Context context,
            UsageStats usageStats,
            String token,
            String channelId,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        JSONObject jSONObject = new JSONObject();
        try {
            // getEnd holds the package id, because PurchasePackagesLoader.parsePackages stores
            // package_id there with setEnd.
            jSONObject.put(packageIdKey, usageStats.getEnd());
            // With no saved referral code, the referral_code key is absent from the body.
            if (UserProfile.getSavedReferralCode(context) != null) {
                jSONObject.put(referralCodeKey, UserProfile.getSavedReferralCode(context));
            }
            // getLength holds the plan type, which parsePackages stores with setLength. So
            // recurring is true only for code 1, and a one-time plan with code 2 sends false.
            jSONObject.put(recurringKey, usageStats.getLength() == PlanType.subscriptionType);
            if (channelId != null) {
                jSONObject.put(channelIdKey, channelId);
            }
            if (token != null) {
                jSONObject.put("external_transaction_token", token);
            }
        } catch (JSONException e) {
            // A JSON error is only logged, so the request still goes out carrying whatever keys
            // were added before the failure.
            Log.d(PurchaseOrderRequests.class.getSimpleName(), e.toString());
        }
        // 1 is Volley's POST method code.
        JsonObjectRequest request =
                new JsonObjectRequest(1, purchaseOrderUrl, jSONObject, responseListener, errorListener);
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
