/*
 * Runs one Google Play purchase inside a fragment and reports the result to the server. The
 * constructor builds a BillingClient and connects. A successful setup queries details for the
 * product chosen in onCreateView, and the first returned product is launched in the purchase flow.
 * onPurchasesUpdated passes the first purchase to processPurchase, then acknowledges or consumes
 * it; processPurchase sends a JSON record through BillingPurchaser and closes the fragment on
 * either outcome. A failed setup or lost connection reconnects after a delay that doubles each
 * time, and an already-owned item is recovered by querying existing purchases.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.common.collect.ImmutableList;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.util.BillingPurchaser;
import com.obnonex.www.obnonex.util.FacebookEvents;
import com.obnonex.www.obnonex.util.FirebaseHelper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import app.analytics.AppEventLogger;
import app.payment.PurchaseOrderRequests;
import app.profile.UserProfile;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingFragment
        extends BaseFragment
        implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener {

    /**
     * Product id, type, channel and offer come from fragment arguments in onCreateView; the id and
     * type fall back to remote config and SUBS.
     */
    private String subscriptionId = null;
    private String productType = null;
    private String channelId = null;
    private String offerId = null;
    /**
     * Set by the first product details response; processPurchase does nothing until it is set.
     */
    private com.android.billingclient.api.ProductDetails productDetails;
    private final BillingClient billingClient;
    private final Handler retryHandler = new Handler();
    /**
     * Current reconnect delay; scheduleRetry doubles it after each use, up to 15 minutes.
     */
    private long retryDelayMs = 1000; // initial 1 second
    /**
     * Receives the server's JSON result after a purchase record succeeds; when null, the success
     * path only dismisses.
     */
    private Response.Listener purchaseListener;

    /**
     * The connection starts right away in the constructor, so onBillingSetupFinished and the
     * product query that follows can arrive at any time after construction. Pending purchases are
     * enabled for one-time products.
     */
    public GooglePlayBillingFragment(Context context, Response.Listener purchaseListener) {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts().build();
        this.billingClient = BillingClient.newBuilder(context).setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        this.billingClient.startConnection(this);
        this.purchaseListener = purchaseListener;
    }

    private static void onAcknowledged(BillingResult billingResult) {

    }

    private static void onConsumed(BillingResult billingResult, String purchaseToken) {

    }

    /**
     * Only the first owned purchase is processed. An error code or an empty list goes to dismiss().
     */
    private void onQueryPurchases(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && !list.isEmpty()) {
            processPurchase((Purchase) list.get(0));
        } else {
            dismiss();
        }
    }

    private void connectBilling() {
        billingClient.startConnection(this);
    }

    /**
     * Converts micros to hundredths of the currency unit: 4,990,000 micros times 100, divided by
     * 1,000,000, gives 499.0.
     */
    private static double microsToAmount(long micros) {
        return micros * 100L / 1000000.0;
    }

    /**
     * Posts a reconnect with the current delay, then doubles the delay for next time: 1 s, 2 s, 4
     * s and so on, until the 900,000 ms cap.
     */
    private void scheduleRetry() {
        retryHandler.postDelayed(this::connectBilling, retryDelayMs);
        retryDelayMs = Math.min(retryDelayMs * 2, 15 * 60 * 1000); // cap at 15 min
    }

    /**
     * Looks only at the base plan, which is the offer with no offer id, and returns its first
     * infinitely recurring phase in hundredths. Throws IllegalStateException when no such phase
     * exists.
     */
    private static double getBasePlanPrice(ProductDetails pd) {
        List<ProductDetails.SubscriptionOfferDetails> offers =
                pd.getSubscriptionOfferDetails();
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            // null offerId = base plan (no intro pricing)
            if (offer.getOfferId() != null) continue;
            List<ProductDetails.PricingPhase> phases =
                    offer.getPricingPhases().getPricingPhaseList();
            for (ProductDetails.PricingPhase phase : phases) {
                // INFINITE_RECURRING = the price you pay on every renewal
                if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                    return microsToAmount(phase.getPriceAmountMicros());
                }
            }
        }
        throw new IllegalStateException("Base-plan price not found");
    }

    /**
     * Returns the first offer in list order that is either the base plan (null offer id) or
     * matches offerId, and null if none does. With offers "intro" and a base plan and offerId
     * "intro", the intro offer wins; with offerId null, "intro" is skipped and the base plan is
     * returned.
     */
    private ProductDetails.SubscriptionOfferDetails findSelectedOffer() {
        List<ProductDetails.SubscriptionOfferDetails> offers =
                productDetails.getSubscriptionOfferDetails();
        ProductDetails.SubscriptionOfferDetails defaultOffer = null;
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (offer.getOfferId() != null && !offer.getOfferId().equals(this.offerId)) {
                continue;
            }
            defaultOffer = offer;
            break;
        }
        return defaultOffer;
    }

    /**
     * A saved referral's google_play_offer_id takes priority. With no referral, or when reading
     * that key throws JSONException, the offer from findSelectedOffer is used instead.
     */
    private String findOfferToken() {
        String googlePlayOfferId = null;
        try {
            JSONObject savedReferral = UserProfile.getSavedReferral(getContext());
            googlePlayOfferId = savedReferral != null ? savedReferral.getString("google_play_offer_id") : null;
        } catch (JSONException ex) {

        }
        List<ProductDetails.SubscriptionOfferDetails> offers =
                productDetails.getSubscriptionOfferDetails();
        String offerToken = null;
        if (googlePlayOfferId == null) {
            offerToken = findSelectedOffer().getOfferToken();
        } else {
            // With a referral offer id, only an exact offer-id match counts; if none matches, the
            // token stays null.
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                if (googlePlayOfferId.equals(offer.getOfferId())) {
                    offerToken = offer.getOfferToken();
                    break;
                }
            }
        }
        return offerToken;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments leave these fields null, which triggers the fallback below.
        if (getArguments() != null) {
            subscriptionId = getArguments().getString("subscription_id");
            productType = getArguments().getString("product_type");
            channelId = getArguments().getString("channel_id");
            offerId = getArguments().getString("offer_id", null);
        }
        // If either the id or the type is missing, both are replaced: the id comes from remote
        // config and the type is forced to subscription, even when a type was given on its own.
        if (subscriptionId == null || productType == null) {
            subscriptionId = FirebaseRemoteConfig.getInstance()
                    .getString("google_play_subscription_id");
            productType = BillingClient.ProductType.SUBS;
        }
        return inflater.inflate(R.layout.google_play_billing_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the billing connection together with the view.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Only the first product in the list is used; an empty list or an error code is logged, and no
     * flow is launched.
     */
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (productDetailsList.isEmpty()) {
                FirebaseHelper.logNonFatal("GooglePlayBilling: onSkuDetailsResponse: NULL/Empty List");
            } else {
                this.productDetails = productDetailsList.get(0);
                launchBillingFlow(this.productDetails);
            }
        } else {
            FirebaseHelper.logNonFatal("GooglePlayBilling: onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    public void processPurchase(Purchase purchaseResponse) {

        try {
            JSONObject jsonPurchaseRecord = new JSONObject();

            // Without product details no price can be derived, so the purchase is only logged and
            // this method does not dismiss.
            if (productDetails == null) {
                FirebaseHelper.logNonFatal("GooglePlayBilling: onProcessPurchase - mProductDetails is null");
                return;
            }

            // amount is in hundredths: the base-plan recurring price for subscriptions and the
            // one-time price otherwise.
            double amount = 0;
            if (BillingClient.ProductType.SUBS.equals(productType)) {
                amount = getBasePlanPrice(this.productDetails);
            } else {
                amount = microsToAmount(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            }
            // The integer micros value is divided by 10000, so fractions of a hundredth are
            // dropped: 4,990,000 gives 499. For subscriptions it takes the first pricing phase of
            // findSelectedOffer, whereas amount above always uses the base plan.
            double price_amount = Objects.equals(productType, BillingClient.ProductType.SUBS) ? ((ProductDetails.PricingPhase) findSelectedOffer().getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 10000 : productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 10000;
            String priceCurrencyCode = Objects.equals(productType, BillingClient.ProductType.SUBS)
                    ? ((ProductDetails.PricingPhase) findSelectedOffer().getPricingPhases().getPricingPhaseList().get(0)).getPriceCurrencyCode()
                    : productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            jsonPurchaseRecord.put("amount", price_amount);
            jsonPurchaseRecord.put("price_currency_code", priceCurrencyCode);
            // The order id, first product id and purchase token identify the purchase to the
            // server.
            jsonPurchaseRecord.put("order_id", purchaseResponse.getOrderId());
            jsonPurchaseRecord.put("product_id", purchaseResponse.getProducts().get(0));
            jsonPurchaseRecord.put("purchase_token", purchaseResponse.getPurchaseToken());
            if (channelId != null) {
                jsonPurchaseRecord.put("channel_id", channelId);
            }
            // The referral code is added only when one is saved.
            if (UserProfile.getSavedReferralCode(getContext()) != null) {
                jsonPurchaseRecord.put(PurchaseOrderRequests.referralCodeKey, UserProfile.getSavedReferralCode(getContext()));
            }
            // dismiss() runs after both outcomes. On success the listener is told first.
            BillingPurchaser.purchase(getContext(), jsonPurchaseRecord, new BillingPurchaser.PurchaseListener() {
                @Override
                public void onFailure() {
                    dismiss();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (purchaseListener != null) {
                        purchaseListener.onResponse(result);
                    }
                    dismiss();
                }
            });

            // Logged right after the server request starts, without waiting for its result;
            // dividing by 100 turns 499.0 into 4.99 currency units.
            FacebookEvents.logGooglePurchase(getContext(), purchaseResponse, this.channelId, amount * 1.0 / 100, priceCurrencyCode);
        } catch (JSONException ex) {
            // On a JSON error nothing is sent and this method does not dismiss; the error is only
            // written to the debug log.
            Log.d(GooglePlayBillingFragment.class.getSimpleName(), ex.toString());
        }
    }

    /**
     * Requests details for exactly one product; the answer arrives in onProductDetailsResponse.
     */
    public void queryProductDetails() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(this.subscriptionId)
                .setProductType(this.productType)
                .build();
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(product);
        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder().setProductList(productList)
                        .build();
        this.billingClient.queryProductDetailsAsync(params, this);
    }

    /**
     * Lists owned purchases of the current product type and passes them to onQueryPurchases.
     */
    public void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        this.billingClient.queryPurchasesAsync(
                queryPurchasesParams, (billingResult, purchases) -> onQueryPurchases(billingResult, purchases));
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Product details are queried only after a successful setup; any other code schedules a
        // reconnect.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Query product details
            queryProductDetails();
        } else {
            // Handle failure: retry after delay
            scheduleRetry();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // OK processes the first purchase, then acknowledges or consumes it. User cancellation
        // logs an event and closes with state loss allowed. An already-owned item is recovered
        // through queryPurchases, and any other code is logged and closes.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (list == null || list.isEmpty()) {
                    FirebaseHelper.logNonFatal("GooglePlayBilling: Purchase response null or empty.");
                    dismiss();
                    return;
                }
                processPurchase((Purchase) list.get(0));
                // For subscriptions, every unacknowledged purchase in the list is acknowledged;
                // other products have only their first purchase consumed.
                if (productType.equals(BillingClient.ProductType.SUBS)) {
                    acknowledgeSubscriptions(list);
                } else {
                    acknowledgePurchase(list.get(0));
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED: // user has cancelled the transaction
                Map<String, String> payload = new HashMap<String, String>();
                payload.put("fragment", "google_billing_fragment");
                AppEventLogger.sendAppEvent(getContext(),
                        6,
                        7,
                        payload);
                dismissAllowingStateLoss();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                queryPurchases();
                break;
            default:
                FirebaseHelper.logNonFatal("GooglePlayBilling: onPurchasesUpdated " + responseCode + " " + debugMessage);
                Log.d("google_billing_fragment", billingResult.getDebugMessage());
                dismiss();
                break;
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        // Unwraps the product list from the result object and reuses the list overload.
        this.onProductDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList());
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The disconnect is logged, then a reconnect is scheduled with the current backoff delay.
        FirebaseHelper.logNonFatal("GooglePlayBilling: onBillingServiceDisconnected");
        // Handle failure: retry after delay
        scheduleRetry();
    }

    public void acknowledgeSubscriptions(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Already acknowledged purchases are skipped; each acknowledgement result goes to
            // onAcknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, GooglePlayBillingFragment::onAcknowledged);
            }
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Consumes rather than acknowledges, which lets a one-time product be bought again.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        this.billingClient.consumeAsync(params, (consumeResult, purchaseToken) -> onConsumed(consumeResult, purchaseToken));
    }

    public void launchBillingFlow(ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // Subscriptions need an offer token, taken from findOfferToken; other types launch with
        // the product details alone.
        if (Objects.equals(productType, BillingClient.ProductType.SUBS)) {
            String offerToken = findOfferToken();
            builder.setOfferToken(offerToken);
        }
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(builder.build());
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // Opens the flow over the host activity; the outcome comes back through
        // onPurchasesUpdated.
        this.billingClient.launchBillingFlow(getActivity(), params);
    }
}
