/*
 * Builds the premium purchase screen, which has two plan cards and a three-column grid of one-time
 * coin packages, all filled from purchase packages stored in the local database. Loaded plans go
 * into plansById keyed by getEnd, and selectedPlan holds that same key. Card clicks, grid picks
 * and the initial load all set selectedPlan, and its observer updates the checkout button, the
 * card highlight and the grid. Checkout opens GooglePlayBillingFragment for signed-in users, whose
 * response returns through ChannelRedirectListener. Otherwise it opens a sign-in dialog whose
 * result comes back in onActivityResult with request code 119.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AppEventLogger;
import app.payment.PlanType;
import app.payment.PlanTypeConstants;
import app.profile.UserProfile;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.data.UsageStats;

public class PremiumFragment extends Fragment implements CoinsPackageAdapter.PackageSelectListener {

    private static String PREFERRED_PAYMENT_METHODS_FILE = "preferred_payment_methods.json";
    public static String CHECKOUT_BUTTON_NAME = "checkout_button";
    public static String CHANNEL_ID_KEY = "channel_id";

    /**
     * The map is replaced wholesale on each load, so a plan that disappears from the database also
     * disappears from here.
     */
    private Map<Integer, UsageStats> plansById;

    private RecyclerView productsRecycler;
    private TextView firstPlanTitle;
    private TextView firstPlanPrice;
    private TextView secondPlanTitle;
    private TextView secondPlanPrice;
    private ConstraintLayout firstPlanCard;
    private ConstraintLayout secondPlanCard;
    /**
     * Null until plans load or the user picks one. A null value disables the checkout button.
     */
    private androidx.lifecycle.MutableLiveData<Integer> selectedPlan;
    private LiveData plansLiveData;
    private View rootView;
    /**
     * The total horizontal space, in dp, left free around the two cards when bindPlanCard computes
     * their width.
     */
    private final float cardSpacingDp = 44;
    /**
     * Read from the "channel_id" argument and may be null, in which case ChannelRedirectListener
     * opens MainActivity.
     */
    String channelId;
    LinearLayout couponsContainer;

    public PremiumFragment() {
        plansById = new HashMap<>();
    }

    /**
     * Returns the whole asset decoded as UTF-8, or null when opening or reading it throws
     * IOException.
     */
    public static String readPreferredPaymentMethods(Context context) {
        String payMethods = null;
        try {
            InputStream is = context.getAssets().open(PREFERRED_PAYMENT_METHODS_FILE);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            payMethods = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Log.e(PremiumFragment.class.getName(), ex.toString());
        }
        return payMethods;
    }

    private void onPlansLoaded(List ps) {
        // plansLiveData is observed with the activity as owner, so this can fire after the
        // fragment has been detached. Returning early avoids touching views and resources at that
        // point.
        if (!isAdded()) {
            return;
        }
        List<UsageStats> plans = (List<UsageStats>) ps;
        List<UsageStats> onetimeCoinPlans = new ArrayList<>();
        // Only plans whose getLength equals PlanType.oneTimeType go to the grid, while the map
        // below receives every plan.
        for (UsageStats p : plans) {
            if (p.getLength() == PlanType.oneTimeType) {
                onetimeCoinPlans.add(p);
            }
        }
        CoinsPackageAdapter adapter = (CoinsPackageAdapter) productsRecycler.getAdapter();
        Objects.requireNonNull(adapter).setPackages(onetimeCoinPlans);

        plansById = new HashMap<>(); // clear the dict before populating

        for (UsageStats plan : plans) {
            plansById.put(plan.getEnd(), plan);
        }

        // bindPlanCard skips any id that is not in the map, so the card for a missing plan type
        // keeps whatever visibility the layout gave it.
        bindPlanCard(PlanTypeConstants.oneTimeType);
        bindPlanCard(PlanTypeConstants.subscriptionType);

        // The subscription wins when both types are loaded. For example, keys {oneTime,
        // subscription} select the subscription and keys {oneTime} select one-time. With neither
        // key present, selectedPlan keeps its old value.
        if (plansById.containsKey(PlanTypeConstants.subscriptionType)) {
            selectedPlan.setValue(PlanTypeConstants.subscriptionType);
        } else if (plansById.containsKey(PlanTypeConstants.oneTimeType)) {
            selectedPlan.setValue(PlanTypeConstants.oneTimeType);
        }
    }

    private void onSelectedPlanChanged(Integer planId) {
        // Enable the checkout button when the planId is not null
        rootView.findViewById(R.id.checkout_button).setEnabled(planId != null);
        // An id that is not a loaded plan leaves the button text and the card highlight unchanged.
        // The grid below still receives the lookup result, which is null for such an id.
        if (plansById.containsKey(planId)) {
            TextView checkoutButtonText = rootView.findViewById(R.id.checkout_button_text);
            checkoutButtonText.setText(plansById.get(planId).getTitle());
            updateSelectedPlanHighlight();
        }
        // Set the selected plan in the recycler adapter
        CoinsPackageAdapter adapter = (CoinsPackageAdapter) productsRecycler.getAdapter();
        Objects.requireNonNull(adapter).setSelectedPackage(plansById.get(planId));
    }

    private void onCheckoutClick(View v) {
        Bundle analyticsExtras = new Bundle();
        analyticsExtras.putString("screen_name", "premium_screen");
        analyticsExtras.putString("channel_id", channelId);
        // The click is logged before the login check, so both branches are counted.
        AnalyticsEvents.logClickWithParams(getContext(), PremiumFragment.CHECKOUT_BUTTON_NAME, analyticsExtras);

        if (UserProfile.isLoggedIn(getContext())) {
            GooglePlayBillingFragment billingFragment =
                    new GooglePlayBillingFragment(getContext(), new ChannelRedirectListener(this));
            Bundle extras = new Bundle();
            extras.putString(CHANNEL_ID_KEY, channelId);
            // Looks up the selected id in plansById, so checkout expects selectedPlan to hold the
            // key of a loaded plan. getLabel supplies the value passed as "subscription_id".
            String subId = plansById.get(selectedPlan.getValue()).getLabel();
            extras.putString("subscription_id", subId);
            // A getLength equal to PlanType.oneTimeType gives "inapp", and any other value gives
            // "subs".
            extras.putString("product_type", plansById.get(selectedPlan.getValue())
                    .getLength() == PlanType.oneTimeType ? "inapp" : "subs");
            billingFragment.setArguments(extras); // Pass params to the fragment
            billingFragment.show(getChildFragmentManager(), "google_billing_fragment");
        } else {
            Bundle extras = new Bundle();
            extras.putString("title", getContext().getString(R.string.sign_in_to_continue));
            // Request code 119 is matched in onActivityResult, which SignInDialogFragment calls on
            // this target fragment after a successful sign-in.
            showAuthDialog(extras, 119);
        }
    }

    private void onConnectClick(View v) {
        AppEventLogger.sendButtonEvent(getContext(), "connect_with_us");
        AnalyticsEvents.logClick(getContext(), "connect_with_us");

        Intent intent = new Intent(getActivity(), HelpAndSupportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void onPlanCardClick(int planId, boolean isOneTime, View v) {
        // Because plansById is keyed by getEnd, this sets the same id that was clicked and
        // triggers onSelectedPlanChanged.
        selectedPlan.setValue(plansById.get(planId).getEnd());
        // The one-time card logs "long_term_plan", and the other card logs "short_term_plan".
        String analyticsLabel = isOneTime ? "long_term_plan" : "short_term_plan";
        Bundle analyticsExtras = new Bundle();
        analyticsExtras.putString("screen_name", "premium_screen");
        analyticsExtras.putString("channel_id", channelId);
        AnalyticsEvents.logClickWithParams(getContext(), analyticsLabel, analyticsExtras);
    }

    private void showAuthDialog(Bundle extras, int requestCode) {
        SignInDialogFragment dialog = new SignInDialogFragment();
        // Makes this fragment the target, so the dialog can call its onActivityResult with this
        // request code.
        dialog.setTargetFragment(this, requestCode);
        dialog.setArguments(extras);
        dialog.show(getActivity().getSupportFragmentManager(), "AUTH_TAG");
    }

    /**
     * Despite the parameter names, the first argument colours both the title and the price of the
     * first card, and the second argument colours both texts of the second card.
     */
    private void setPlanTextColors(int colorTitle, int colorPrice) {
        firstPlanTitle.setTextColor(colorTitle);
        firstPlanPrice.setTextColor(colorTitle);
        secondPlanTitle.setTextColor(colorPrice);
        secondPlanPrice.setTextColor(colorPrice);
    }

    private void bindPlanCard(int planId) {
        if (!plansById.containsKey(planId)) {
            return;
        }
        boolean isOneTime = (planId == PlanTypeConstants.oneTimeType);
        // The one-time id uses the first card's views, and any other id uses the second card's
        // views.
        View planCard = isOneTime ? firstPlanCard : secondPlanCard;
        planCard.setVisibility(View.VISIBLE);
        TextView priceTextView = isOneTime ? firstPlanPrice : secondPlanPrice;
        // A period above 1 picks plan_price, so 3 gives plan_price; 1 or less picks
        // plan_price_month. Both strings are formatted with the period value.
        int pricePeriod = plansById.get(planId).getPeriod();
        priceTextView.setText(getContext().getString(pricePeriod > 1 ?
                R.string.plan_price : R.string.plan_price_month, plansById.get(planId).getPeriod()));
        TextView titleTextView = isOneTime ? firstPlanTitle : secondPlanTitle;
        titleTextView.setText(plansById.get(planId).getTitle());

        // Set the width for the plan card
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Each card gets half of the screen width left after the spacing is subtracted. If
        // dpToPixels returns 132 for 44 dp, a 1080-pixel screen gives (1080 - 132) / 2 = 474
        // pixels per card. Resources.getSystem reports the whole display, not this window.
        planCard.getLayoutParams().width = (int) ((displayMetrics.widthPixels
                - AppUtils.dpToPixels(cardSpacingDp, getContext()))/2);

        planCard.setOnClickListener(v->onPlanCardClick(planId, isOneTime, v));
    }

    private void updateSelectedPlanHighlight() {
        // A card counts as selected only when selectedPlan equals its type. The selected card's
        // texts turn black and the other card's turn white.
        firstPlanCard.setSelected(selectedPlan.getValue() == PlanTypeConstants.oneTimeType);
        secondPlanCard.setSelected(selectedPlan.getValue() == PlanTypeConstants.subscriptionType);
        setPlanTextColors(selectedPlan.getValue() == PlanTypeConstants.oneTimeType ?
                        getResources().getColor(R.color.colorBlack) : getResources().getColor(R.color.colorWhite),
                selectedPlan.getValue() == PlanTypeConstants.subscriptionType ?
                        getResources().getColor(R.color.colorBlack) : getResources().getColor(R.color.colorWhite));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.premium_screen, container, false);
        // Requires arguments to be set, and a missing key leaves channelId null.
        channelId = getArguments().getString("channel_id", null);

        // A new value holder is made for each view, so the view-scoped observer registered below
        // starts from null every time.
        selectedPlan = new androidx.lifecycle.MutableLiveData<>(null);

        firstPlanCard = rootView.findViewById(R.id.first_plan_card);
        secondPlanCard = rootView.findViewById(R.id.second_plan_card);
        firstPlanTitle = rootView.findViewById(R.id.first_plan_title);
        firstPlanPrice = rootView.findViewById(R.id.first_plan_price);
        secondPlanTitle = rootView.findViewById(R.id.second_plan_title);
        secondPlanPrice = rootView.findViewById(R.id.second_plan_price);

        couponsContainer = rootView.findViewById(R.id.coupons_screen_container);
        couponsContainer.setVisibility(View.GONE);
        productsRecycler = rootView.findViewById(R.id.products_recycler);
        TextView textSubscribe = rootView.findViewById(R.id.text_subscribe);
        textSubscribe.setText(Html.fromHtml(FirebaseRemoteConfig.getInstance().getString("coupons_sub_text")));

        CoinsPackageAdapter recyclerAdapter = new CoinsPackageAdapter(getContext(), this);
        productsRecycler.setAdapter(recyclerAdapter);
        productsRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));

        plansLiveData = ObnonexDatabase.getInstance(getContext()).getPurchasePackageDao().getAll();
        plansLiveData.observe(getActivity(), plans -> onPlansLoaded((List) plans));

        // Bound to the view lifecycle, so selection updates stop once the view is destroyed.
        selectedPlan.observe(getViewLifecycleOwner(), planId -> onSelectedPlanChanged((Integer) planId));

        rootView.findViewById(R.id.checkout_button).setOnClickListener(this::onCheckoutClick);
        rootView.findViewById(R.id.connect_button).setOnClickListener(this::onConnectClick);
        // Make the links clickable
        TextView helpTextView = rootView.findViewById(R.id.help_text);
        helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

    @Override
    public void onPackageSelected(UsageStats coinPackage) {
        // Uses the same getEnd key as plansById, so a grid pick runs through the same observer as
        // a card click.
        selectedPlan.setValue(coinPackage.getEnd());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first checks for an existing subscription. A subscribed user is sent to
        // their own UserActivity, this activity finishes, and the payment screen is skipped.
        if (UserProfile.isSubscribed(getContext())) {
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("user_id", UserProfile.getSavedUserId(getContext()));
            startActivity(intent);
            getActivity().finish();
            return;
        }
        // Code 119 comes from onCheckoutClick asking the user to sign in. After sign-in, the
        // selected plan id and the channel id are passed on to PaymentActivity.
        if (requestCode == 119) {
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
            intent.putExtra("plan_id", selectedPlan.getValue());
            intent.putExtra(CHANNEL_ID_KEY, channelId);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
