/*
 * Confirmation screen shown by callers such as ReferralSuccessCallback. It plays a Lottie
 * animation loaded from a remote URL and shows an HTML-formatted message from its arguments.
 * Tapping Done dismisses it.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PaymentSuccessFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_success, container, false);

        // The caller must put a "message" string in the arguments; ReferralSuccessCallback fills
        // it with the formatted referral success text.
        String message = getArguments().getString("message");

        LottieAnimationView lottieAnimationView = (LottieAnimationView) rootView.findViewById(R.id.lottiePaymentDone);

        // If the remote animation fails to load, the error is recorded to Crashlytics instead of
        // being passed to Lottie's default failure handling.
        lottieAnimationView.setFailureListener(new LottieListener<Throwable>() {
            @Override public void onResult(Throwable result) {
                FirebaseCrashlytics.getInstance().recordException(result);
            }
        });
        lottieAnimationView.setAnimationFromUrl(
                "https://static.example/animation/lottie_payment_success.json"
        );

        rootView.findViewById(R.id.button_done).setOnClickListener(
                v -> onDoneClicked(v)
        );

        TextView infoText = (TextView) rootView.findViewById(R.id.text_info);
        // The message is parsed as HTML, so markup inside the string, such as bold tags, is
        // rendered instead of shown literally.
        infoText.setText(Html.fromHtml(message));

        return rootView;
    }

    private void onDoneClicked(View view) {
        dismiss();
    }
}
