/*
 * POSTs a subscription-creation request whose body carries the saved referral code, if one exists.
 * The request goes through the shared NetworkClient queue, and the reply or error is handed to the
 * caller's listeners.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;
import android.util.Log;

import app.profile.UserProfile;

import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubscriptionRequest {
    public static void requestSubscription(Context context, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With no saved code, the body is an empty JSON object.
            if (UserProfile.getSavedReferralCode(context) != null) {
                jsonObject.put("referral_code", UserProfile.getSavedReferralCode(context));
            }
        } catch (JSONException exception) {
            Log.d(PurchaseOrderRequests.class.getSimpleName(), exception.toString());
        }
        // 1 is Volley's POST method code, and the caller's listeners receive the server reply or
        // the error.
        JsonObjectRequest request = new JsonObjectRequest(1, "https://api.obnonex.co.in/razorpay/subscription/", jsonObject, responseListener, errorListener);
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
