/*
 * Callbacks through which payment pickers report the chosen method and then its payment data.
 */
package app.payment;

import org.json.JSONObject;

public interface PaymentListener {
    void onMethodChosen(String method, String title);
    void onPaymentDataReady(JSONObject object);
}
