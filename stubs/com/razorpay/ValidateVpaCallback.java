// Stand-in for Razorpay's VPA check callback (see Razorpay.java).
package com.razorpay;

import org.json.JSONObject;

public interface ValidateVpaCallback {
    void onResponse(JSONObject response);

    void onFailure();
}
