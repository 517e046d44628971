// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not
// served on Maven Central and needs the Play Store. It answers unpaid: the connection succeeds, a
// product query answers every product asked for (a one-time product, or a subscription with one
// base plan renewing forever) at STANDIN_PRICE_MICROS in STANDIN_CURRENCY (none for a null id), a
// purchase flow ends with USER_CANCELED, and a purchase query finds no purchases. Only test code
// may change the outcome of a purchase flow (setPurchaseFlowForTest). Results arrive on the main
// thread, as from the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final long STANDIN_PRICE_MICROS = 99_000_000L;
    public static final String STANDIN_CURRENCY = "INR";
    public static final String STANDIN_FORMATTED_PRICE = "\u20b999.00";

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** Decides how a purchase flow ends; the purchases go to the client's PurchasesUpdatedListener. */
    public interface PurchaseFlow {
        void launch(BillingFlowParams params, PurchasesUpdatedListener listener);
    }

    private static final PurchaseFlow UNPAID = (params, listener) ->
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Stand-in: no Play Store"), null);

    private static volatile PurchaseFlow purchaseFlow = UNPAID;

    /** For tests only; null restores the unpaid outcome. */
    public static void setPurchaseFlowForTest(PurchaseFlow flow) {
        purchaseFlow = flow == null ? UNPAID : flow;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        // The real client answers once its service is bound, later on the main thread: after what the
        // caller posts next (a fragment's commit), so the answer is posted from the main looper itself.
        mainHandler.post(() -> mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""))));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            // No product has a null id.
            if (product.getProductId() != null) {
                details.add(standInDetails(product.getProductId(), product.getProductType()));
            }
        }
        QueryProductDetailsResult queryResult = new QueryProductDetailsResult(Collections.unmodifiableList(details));
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), queryResult));
    }

    private static ProductDetails standInDetails(String productId, String productType) {
        if (ProductType.SUBS.equals(productType)) {
            ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(STANDIN_FORMATTED_PRICE,
                    STANDIN_PRICE_MICROS, STANDIN_CURRENCY, ProductDetails.RecurrenceMode.INFINITE_RECURRING);
            ProductDetails.SubscriptionOfferDetails basePlan = new ProductDetails.SubscriptionOfferDetails(
                    null, "standin-offer-token-" + productId,
                    new ProductDetails.PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(productId, productType, null, Collections.singletonList(basePlan));
        }
        return new ProductDetails(productId, productType, new ProductDetails.OneTimePurchaseOfferDetails(
                STANDIN_FORMATTED_PRICE, STANDIN_PRICE_MICROS, STANDIN_CURRENCY), null);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        mainHandler.post(() -> listener.onQueryPurchasesResponse(
                result(BillingResponseCode.OK, ""), Collections.<Purchase>emptyList()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        PurchaseFlow flow = purchaseFlow;
        mainHandler.post(() -> flow.launch(params, purchasesUpdatedListener));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken()));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
