/*
 * Callbacks for the chosen UPI app and for entering a VPA and validating it.
 */
package app.payment;

import com.razorpay.ValidateVpaCallback;

public interface VpaValidator {

    void onUpiAppSelected(UpiApp selectedUpiApp);

    void validateVpa(String vpa, ValidateVpaCallback callback);

    void onVpaEntered(String vpa);
}
