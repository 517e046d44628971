/*
 * Refreshes the locally stored catalogue of purchasable packages. It fetches the server's package
 * list, splits the Play SKU ids by plan type, and asks Google Play Billing for the details of the
 * in-app and subscription products. It then stores each package whose SKU Play returned, together
 * with its Play price. Control runs from loadPurchasePackages to its response listener, then
 * queryBillingProducts, the product-details listener, parsePackages, and finally persistPackages
 * on the database executor. The server JSONArray is captured by the listener and read a second
 * time in parsePackages, so both passes work on the same entries.
 */
package app.payment;

import com.android.volley.Response;
import android.content.Context;
import android.util.Log;

import app.data.UsageStats;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchasePackagesLoader {

    /**
     * Every product in one query gets the same productType. This is why in-app and subscription
     * ids are queried in two separate calls.
     */
    private static com.android.billingclient.api.QueryProductDetailsParams buildProductQuery(List productIds, String productType) {
        ArrayList arrayList = new ArrayList(productIds.size());
        Iterator it = productIds.iterator();
        while (it.hasNext()) {
            arrayList.add(com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductType(productType).setProductId((String) it.next()).build());
        }
        return com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(arrayList).build();
    }

    /**
     * No error listener is passed. The database is touched only after both the server fetch and a
     * billing query return usable data; otherwise the stored packages stay as they were.
     */
    public static void loadPurchasePackages(Context context) {
        HeaderedJsonRequest jsonRequest = new HeaderedJsonRequest(
                context, 0, "https://api.obnonex.co.in/purchase-packages/", null,
                new Response.Listener() {
                    // A null body is ignored. A missing purchase_packages array lands in the outer
                    // catch, which only logs.
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONArray packages = response.getJSONArray("purchase_packages");
                                ArrayList inAppSkuIds = new ArrayList();
                                ArrayList subscriptionSkuIds = new ArrayList();
                                // Entries are sorted by type code: 2 (oneTimeType) goes to the
                                // in-app ids and 1 (subscriptionType) to the subscription ids.
                                // Other codes are dropped. A malformed entry is logged and skipped
                                // without stopping the loop.
                                for (int i = 0; i < packages.length(); i++) {
                                    try {
                                        JSONObject jsonObject = packages.getJSONObject(i);
                                        if (jsonObject.getInt("type") == PlanType.oneTimeType) {
                                            inAppSkuIds.add(jsonObject.getString("google_sku_id"));
                                        } else if (jsonObject.getInt("type") == PlanType.subscriptionType) {
                                            subscriptionSkuIds.add(jsonObject.getString("google_sku_id"));
                                        }
                                    } catch (JSONException e) {
                                        Log.e(PurchasePackagesLoader.class.getName(), e.toString());
                                    }
                                }
                                final Context context2 = context;
                                // The same listener is handed to both billing queries, so this
                                // callback can run twice, once with in-app details and once with
                                // subscription details.
                                PurchasePackagesLoader.queryBillingProducts(context, inAppSkuIds, subscriptionSkuIds,
                                        new com.android.billingclient.api.ProductDetailsResponseListener() {
                                            @Override
                                            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                                                // The map is keyed by Play product id. In any one
                                                // call it holds only that query's products, so
                                                // parsePackages keeps only packages of that kind.
                                                HashMap hashMap = new HashMap();
                                                // An empty details list stores nothing and leaves
                                                // the earlier rows in place. billingResult is not
                                                // consulted.
                                                if (productDetailsResult.getProductDetailsList().isEmpty()) {
                                                    return;
                                                }
                                                for (ProductDetails productDetails : (List<ProductDetails>) productDetailsResult.getProductDetailsList()) {
                                                    hashMap.put(productDetails.getProductId(), productDetails);
                                                }
                                                // The full server array is passed each time. Entries
                                                // whose SKU is missing from this call's map are
                                                // skipped inside parsePackages.
                                                PurchasePackagesLoader.parsePackages(context2, packages, hashMap);
                                            }
                                        });
                            } catch (JSONException e) {
                                Log.d(PurchasePackagesLoader.class.getName(), e.toString());
                            }
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        onResponse((JSONObject) response);
                    }
                },
                null);
        NetworkClient.getInstance(context).enqueueRequest(jsonRequest);
    }

    /**
     * One-time products take the price from their single offer. Subscriptions take it from the
     * first pricing phase of the first offer, which requires at least one offer with at least one
     * phase. The pattern is removed from the formatted price to make the title.
     */
    public static void applyPackageDetails(UsageStats usageStats, ProductDetails productDetails, String pattern) {
        long price;
        String formattedPrice;
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails subscriptionOffer = productDetails.getOneTimePurchaseOfferDetails();
            price = subscriptionOffer.getPriceAmountMicros();
            formattedPrice = subscriptionOffer.getFormattedPrice();
        } else {
            ProductDetails.PricingPhase pricingPhase =
                    (ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) productDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0);
            price = pricingPhase.getPriceAmountMicros();
            formattedPrice = pricingPhase.getFormattedPrice();
        }
        // The price is in micros and is narrowed to int, so it is kept exactly only up to
        // 2,147,483,647 micros, about 2,147 currency units. For example, 199,000,000 micros is a
        // price of 199.
        usageStats.setLevel((int) price);
        // With the pattern "\\.00$", the text "₹199.00" becomes "₹199", while "₹199.50" stays
        // unchanged.
        usageStats.setTitle(formattedPrice.replaceAll(pattern, ""));
    }

    /**
     * Deletes every stored package whose type appears in packageTypes, then inserts the new list.
     * Types absent from this batch keep their old rows.
     */
    private static void saveToDatabase(Set packageTypes, ObnonexDatabase db, List usageStatsList) {
        ArrayList types = new ArrayList<>(packageTypes);
        db.getPurchasePackageDao().deleteByTypes(types);
        db.getPurchasePackageDao().insertAll(usageStatsList);
    }

    private static void persistPackages(Context context, Set packageTypes, List usageStatsList) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        // The delete and the insert run inside a single runInTransaction call on the database,
        // grouped as one unit of work.
        db.runInTransaction(() -> saveToDatabase(packageTypes, db, usageStatsList));
    }

    /**
     * Turns each server entry whose SKU is in the product-details map into a UsageStats row. The
     * fields map as follows: label is the sku, count is coins (default 0), total is days (default
     * 0), end is package_id, level and title come from the Play price, length is the type, and
     * summary is icon_url. A missing google_sku_id, package_id or type logs the error and skips
     * that entry.
     */
    private static void parsePackages(Context context, JSONArray array, HashMap productDetailsMap) {
        List<UsageStats> packages = new ArrayList<>();
        Set<Integer> skuTypes = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject pkg = array.getJSONObject(i);
                UsageStats stats = new UsageStats();
                String sku = pkg.getString("google_sku_id");
                if (productDetailsMap.containsKey(sku)) {
                    stats.setLabel(sku);
                    stats.setCount(pkg.optInt("coins", 0));
                    stats.setTotal(pkg.optInt("days", 0));
                    stats.setEnd(pkg.getInt("package_id"));
                    applyPackageDetails(stats, (ProductDetails) productDetailsMap.get(sku), "\\.00$");
                    stats.setLength(pkg.getInt("type"));
                    stats.setSummary(pkg.optString("icon_url"));
                    // Only the types actually seen are collected, so the later delete touches just
                    // those. For example, an in-app-only batch yields {2} and leaves subscription
                    // rows alone.
                    skuTypes.add(stats.getLength());
                    packages.add(stats);
                }
            } catch (JSONException e) {
                Log.e(PurchasePackagesLoader.class.getName(), e.toString());
            }
        }
        // Nothing is written when no entry matched, so an empty batch never clears the table. The
        // write runs on the database executor rather than on the thread that delivered the billing
        // callback.
        if (packages.size() > 0) {
            ObnonexDatabase.getDatabaseExecutor()
                .execute(() -> persistPackages(context, skuTypes, packages));
        }
    }

    /**
     * Builds a new BillingClient on every call. Only when setup reports response code 0
     * (BillingResponseCode.OK) does it send one in-app query and one subscription query. Any other
     * setup result, or a disconnect, leaves the listener uncalled.
     */
    private static void queryBillingProducts(Context context, List inAppProductIds, List subscriptionProductIds, com.android.billingclient.api.ProductDetailsResponseListener listener) {
        // Play Billing's builder will not build a client without enablePendingPurchases, so this
        // must be set before build.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(new com.android.billingclient.api.PurchasesUpdatedListener() {
                    // The builder requires a purchases listener, but this client only reads
                    // product details, so updates are ignored.
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List list) {
                    }
                })
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    billingClient.queryProductDetailsAsync(buildProductQuery(inAppProductIds, "inapp"), listener);
                    billingClient.queryProductDetailsAsync(buildProductQuery(subscriptionProductIds, "subs"), listener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
