/*
 * Dialog that lets the user spend coins to unlock one track, whose id comes from the track_id
 * argument. It observes that content's stored row, and on each emission it restarts the coin
 * animation, shows the price and sets up the unlock button. A tap logs the click, swaps the label
 * for a progress bar and sends a coin unlock request for that single id. A successful response
 * goes to the constructor's listener, and the dialog closes.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.Subscription;

public class UnlockCoinFragment extends BaseFragment{
    private Response.Listener unlockListener;

    UnlockCoinFragment(Response.Listener unlockListener) {
        this.unlockListener = unlockListener;
    }

    private void notifyUnlocked(JSONObject opt) {
        // The listener is optional; the dialog is dismissed either way.
        if(unlockListener != null) {
            unlockListener.onResponse(opt);
        }
        dismiss();
    }

    private void onUnlockClicked(
            int trackId,
            TextView unlockLabel, ProgressBar progressBar,
            View unlockView)
    {
        Bundle analyticsParams = new Bundle();
        analyticsParams.putInt("track_id", trackId);
        AnalyticsEvents.logClickWithParams(
                getContext(), "unlock_now", analyticsParams
        );
        // Hide unlock label and show progress bar
        unlockLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        JSONObject unlockRequest = new JSONObject();
        List trackIds = new ArrayList();
        trackIds.add(trackId);
        try {
            // The body has one key, track_ids, which holds a one-element list with this track id.
            unlockRequest.put("track_ids", trackIds);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // When the request fails, CoinUnlocker only logs it, so this dialog stays open with the
        // progress bar showing.
        CoinUnlocker.unlockCoins(
                getContext(),
                unlockRequest,
                response -> notifyUnlocked((JSONObject) response)
        );
    }

    private void bindUnlockView(
            LottieAnimationView animation, TextView coinView,
            TextView unlockLabel, View unlockView,
            int trackId, ProgressBar progressBar,
            Subscription coinStatus
    ) {
        animation.setVisibility(View.VISIBLE);
        // Rewinding to 0 before playing makes every rebind start the animation from the beginning;
        // load failures go to UnlockErrorListener.
        animation.setProgress(0f);
        animation.setFailureListener(new UnlockErrorListener(this));
        animation.setAnimationFromUrl("https://media.app.example/animation/coin-hands-up.json");
        animation.playAnimation();
        // A price of exactly 1 uses the singular header; any other price, for example 3, is
        // formatted into the plural header string.
        coinView.setText(
                coinStatus.getChannel().getPriceInCoins() == 1
                        ? getContext().getString(R.string.coin_unlock_header_one)
                        : String.format(
                                getContext().getString(R.string.coin_unlock_header),
                                coinStatus.getChannel().getPriceInCoins()
                        )
        );
        unlockLabel.setText(getContext().getResources().getString(R.string.unlock_text));
        unlockView.setOnClickListener((View v) -> onUnlockClicked(
                trackId, unlockLabel, progressBar, v
        ));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflate layout of dialog
        View view = inflater.inflate(R.layout.fragment_coin_unlock, container, false);
        // getInt returns 0 when the bundle lacks track_id, but the arguments bundle itself must be
        // set.
        int trackId = getArguments().getInt("track_id");
        LottieAnimationView unlockAnimation = view.findViewById(R.id.coin_lottie_view);
        TextView coinview = view.findViewById(R.id.coin_header);
        View unlockButton = view.findViewById(R.id.unlock_button);
        TextView unlockText = view.findViewById(R.id.unlock_text);
        ProgressBar unlockProgress = view.findViewById(R.id.unlock_progress);
        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed; each change to the row rebinds the whole unlock view.
        ObnonexDatabase.getInstance(getContext()).getContentDao().observeByChannelId(trackId).observe(
                this,
                coinStatus -> bindUnlockView(
                        unlockAnimation, coinview, unlockText,
                        unlockButton, trackId, unlockProgress, (Subscription) coinStatus
                )
        );
        return view;
    }
}
