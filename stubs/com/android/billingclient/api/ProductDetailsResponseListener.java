// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served on Maven
// Central.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
