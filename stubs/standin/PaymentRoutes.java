/*
 * Stand-in backend routes for premium plans, payments, coins and referrals: the purchase packages,
 * purchase orders (Razorpay, PhonePe, Google Play), payment status, the signed-in user's
 * subscription and autopay, coin transactions and unlocks, and referral codes. No payment ever
 * succeeds here: an order stays unpaid, a payment confirmation or a Play purchase can't be verified,
 * and a coin unlock is refused without enough coins.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentRoutes {
    /** Package types, as the app reads them: 1 subscription, 2 one-time (coins). */
    public static final int SUBSCRIPTION = 1;
    public static final int ONE_TIME = 2;
    /** Coin transaction types: 1 credit, 2 spent on an unlock. */
    public static final int CREDIT = 1;
    public static final int UNLOCK = 2;
    public static final int UNLOCK_COST = 1;
    public static final int REFERRAL_COINS = 10;
    /** How many friends may sign up with one user's code. */
    public static final int REFERRAL_LIMIT = 5;
    public static final String RAZORPAY_KEY = "rzp_standin";

    /** One user's coins: the balance and its transactions, newest last. */
    public static final class Wallet {
        public int coins;
        public final List<JSONObject> transactions = new CopyOnWriteArrayList<>();
        /** The referral code this user applied, if any. */
        public String appliedCode;
        /** How many users applied this user's code. */
        public int referred;
    }

    /** An order or subscription at the gateway: its package, amount and status ("created", "failed"). */
    public static final class Order {
        public final String id;
        public final JSONObject pkg;
        public final long userId;
        public String status = "created";

        Order(String id, JSONObject pkg, long userId) {
            this.id = id;
            this.pkg = pkg;
            this.userId = userId;
        }
    }

    public static final List<JSONObject> packages = new CopyOnWriteArrayList<>();
    public static final Map<Long, Wallet> wallets = new ConcurrentHashMap<>();
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(500);

    private PaymentRoutes() {
    }

    public static void install(BackendServer server) {
        Store store = server.store;
        if (packages.isEmpty()) {
            try {
                packages.add(pkg(1, SUBSCRIPTION, "premium_monthly", 9900, 30, 0));
                packages.add(pkg(2, ONE_TIME, "premium_yearly", 99900, 365, 0));
                packages.add(pkg(3, ONE_TIME, "coins_10", 4900, 0, 10));
                packages.add(pkg(4, ONE_TIME, "coins_50", 19900, 0, 50));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        server.route("GET", "/purchase-packages/?", call -> json(200,
                new JSONObject().put("purchase_packages", new JSONArray(packages))));
        server.route("POST", "/purchase-order/?", call -> purchaseOrder(store, call));
        server.route("PUT", "/purchase-order/?", call -> detail(400, "Payment could not be verified."));
        server.route("GET", "/payment/status/?", PaymentRoutes::paymentStatus);
        server.route("POST", "/razorpay/subscription/?", call -> razorpaySubscription(store, call));
        server.route("POST", "/phonepe/subscription/?", call -> phonePeSubscription(store, call));
        server.route("POST", "/phonepe/auth-status/?", call -> json(200, new JSONObject().put("status", "PENDING")));
        // Every Google Play purchase is refused here, whatever the body. Verifying a real purchase
        // means asking Google Play for the state of the purchase token.
        server.route("POST", "/google-play-billing/purchase/?",
                call -> detail(400, "Purchase could not be verified with Google Play."));
        server.route("GET", "/subscription/?", call -> subscription(store, call));
        server.route("POST", "/subscription/cancel-autopay/?", call -> cancelAutoPay(store, call));
        server.route("GET", "/coin/transactions/?", call -> transactions(store, call));
        server.route("POST", "/coin/unlock/?", call -> unlock(store, call));
        server.route("GET", "/referral/signup/?", call -> referralCode(store, call));
        server.route("POST", "/referral/signup/?", call -> applyReferral(store, call));
    }

    private static JSONObject pkg(int id, int type, String sku, int price, int days, int coins)
            throws JSONException {
        return new JSONObject().put("package_id", id).put("type", type).put("google_sku_id", sku)
                .put("price", price).put("currency", "INR").put("days", days).put("coins", coins)
                .put("icon_url", "");
    }

    static BackendServer.Reply json(int status, JSONObject body) {
        return new BackendServer.Reply(status, body.toString());
    }

    static BackendServer.Reply detail(int status, String detail) throws JSONException {
        return json(status, new JSONObject().put("detail", detail));
    }

    private static BackendServer.Reply signedOut() throws JSONException {
        return detail(401, "Authentication credentials were not provided.");
    }

    public static Wallet wallet(long userId) {
        return wallets.computeIfAbsent(userId, id -> new Wallet());
    }

    private static JSONObject findPackage(int id) {
        for (JSONObject p : packages) {
            if (p.optInt("package_id") == id) return p;
        }
        return null;
    }

    private static JSONObject body(BackendServer.Call call) throws JSONException {
        String text = call.bodyText();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static Order newOrder(String prefix, JSONObject pkg, long userId) {
        Order order = new Order(prefix + ids.incrementAndGet(), pkg, userId);
        orders.put(order.id, order);
        return order;
    }

    private static BackendServer.Reply purchaseOrder(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        JSONObject pkg = findPackage(body(call).optInt("package_id"));
        if (pkg == null) return detail(400, "Unknown package.");
        Order order = newOrder("order_", pkg, user.id);
        JSONObject answer = new JSONObject().put("razorpay_order_id", order.id)
                .put("amount", pkg.getInt("price")).put("currency", pkg.getString("currency"))
                .put("razorpay_key", RAZORPAY_KEY);
        if (pkg.getInt("type") == SUBSCRIPTION) {
            answer.put("razorpay_subscription_id", newOrder("sub_", pkg, user.id).id);
        }
        return json(200, answer);
    }

    private static BackendServer.Reply paymentStatus(BackendServer.Call call) throws JSONException {
        String id = call.query.containsKey("razorpay_order_id") ? call.query.get("razorpay_order_id")
                : call.query.get("razorpay_subscription_id");
        Order order = id == null ? null : orders.get(id);
        if (order == null) return detail(404, "No such order.");
        return json(200, new JSONObject().put("status", order.status)
                .put("membership", new JSONObject().put("active", false)));
    }

    private static BackendServer.Reply razorpaySubscription(Store store, BackendServer.Call call)
            throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        JSONObject pkg = packages.get(0);
        Order order = newOrder("sub_", pkg, user.id);
        return json(200, new JSONObject().put("razorpay_subscription_id", order.id)
                .put("amount", pkg.getInt("price")).put("currency", pkg.getString("currency"))
                .put("razorpay_key", RAZORPAY_KEY));
    }

    private static BackendServer.Reply phonePeSubscription(Store store, BackendServer.Call call)
            throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        JSONObject request = body(call);
        JSONObject pkg = findPackage(request.optInt("package_id"));
        if (pkg == null) return detail(400, "Unknown package.");
        Order order = newOrder("pp_", pkg, user.id);
        return json(200, new JSONObject().put("order_id", order.id)
                .put("amount", pkg.getInt("price")).put("currency", pkg.getString("currency"))
                .put("redirect_url", String.format(Locale.US, "upi://mandate?pa=standin@upi&tr=%s&am=%d",
                        order.id, pkg.getInt("price") / 100)));
    }

    private static BackendServer.Reply subscription(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        if (user.subscription == null) return detail(404, "No subscription.");
        return json(200, new JSONObject().put("subscription", user.subscription));
    }

    private static BackendServer.Reply cancelAutoPay(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        if (user.subscription == null || user.subscription.optInt("recurring") != 1) {
            return json(200, new JSONObject().put("cancelled", 0));
        }
        user.subscription.put("recurring", 0);
        return json(200, new JSONObject().put("cancelled", 1));
    }

    private static BackendServer.Reply transactions(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        Wallet wallet = wallet(user.id);
        return json(200, new JSONObject().put("coins", wallet.coins)
                .put("transactions", new JSONArray(wallet.transactions)));
    }

    /** Adds a transaction to a wallet and changes its balance by amount. */
    public static synchronized JSONObject record(long userId, int amount, int type, JSONObject details)
            throws JSONException {
        Wallet wallet = wallet(userId);
        wallet.coins += amount;
        JSONObject transaction = new JSONObject().put("id", ids.incrementAndGet()).put("amount", amount)
                .put("type", type).put("details", details)
                .put("time_created", (int) (System.currentTimeMillis() / 1000));
        wallet.transactions.add(transaction);
        return transaction;
    }

    private static BackendServer.Reply unlock(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        // UnlockCoinFragment puts a Java list into its JSON, which org.json sends as the string "[104]".
        JSONArray trackIds = new JSONArray(body(call).optString("track_ids", "[]"));
        if (trackIds.length() == 0) return detail(400, "No tracks to unlock.");
        int cost = UNLOCK_COST * trackIds.length();
        synchronized (PaymentRoutes.class) {
            if (wallet(user.id).coins < cost) return detail(400, "Not enough coins.");
            return json(200, record(user.id, -cost, UNLOCK, new JSONObject().put("track_ids", trackIds)));
        }
    }

    /** A user's own referral code: made from the id, so it is the same on every call. */
    public static String codeOf(long userId) {
        return "obx" + Long.toString(userId, 36);
    }

    private static BackendServer.Reply referralCode(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        return json(200, new JSONObject().put("code", codeOf(user.id))
                .put("redemption_limit", REFERRAL_LIMIT - wallet(user.id).referred)
                .put("value", new JSONObject().put("coins", REFERRAL_COINS).put("max_redemption_allowed", REFERRAL_LIMIT)));
    }

    private static BackendServer.Reply applyReferral(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return signedOut();
        String code = body(call).optString("referral_code").trim().toLowerCase(Locale.US);
        Long referrer = null;
        for (Long id : store.users.keySet()) {
            if (codeOf(id).equals(code)) referrer = id;
        }
        if (referrer == null) return json(400, new JSONObject().put("message", "This referral code is not valid."));
        if (referrer == user.id) return json(400, new JSONObject().put("message", "You can't use your own code."));
        Wallet wallet = wallet(user.id);
        synchronized (PaymentRoutes.class) {
            if (wallet.appliedCode != null) {
                return json(400, new JSONObject().put("message", "A referral code was already applied."));
            }
            if (wallet(referrer).referred >= REFERRAL_LIMIT) {
                return json(400, new JSONObject().put("message", "This referral code has been used up."));
            }
            wallet(referrer).referred++;
            wallet.appliedCode = code;
            record(user.id, REFERRAL_COINS, CREDIT, new JSONObject().put("referral_code", code));
            record(referrer, REFERRAL_COINS, CREDIT, new JSONObject().put("referred_user", user.id));
        }
        return json(200, new JSONObject().put("coins", REFERRAL_COINS));
    }
}
