/*
 * Collects a UPI VPA in a bottom sheet, checks it through Razorpay and hands a valid one to the
 * VpaValidator given to the constructor. The text watcher keeps the apply button enabled only
 * while the field holds text. A click runs submitVpa, which shows the loading overlay, logs an
 * analytics click and starts the remote check. VpaCallback gets the result and works directly on
 * this fragment's package-private views and fields.
 */
package com.obnonex.www.obnonex.freetrial;

import app.payment.VpaValidator;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.ExpandedBottomSheet;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.razorpay.Razorpay;

public class UpiVpaFragment extends ExpandedBottomSheet {

    EditText vpaInput;
    TextView errorText;
    CardView applyButton;
    FrameLayout loadingOverlay;
    Context context;
    VpaValidator trialPrefs;
    public static String applyEventName = "upi_vpa_apply";

    UpiVpaFragment(Context context, VpaValidator trialPrefs) {
        this.context = context;
        this.trialPrefs = trialPrefs;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.upi_vpa_fragment, container, false);

        vpaInput = view.findViewById(R.id.upi_vpa_input);
        errorText = view.findViewById(R.id.vpa_error_temp);
        applyButton = view.findViewById(R.id.btn_upi_vpa_submit);
        loadingOverlay = view.findViewById(R.id.vpa_loading_overlay);

        vpaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is checked untrimmed, so two spaces enable the button. submitVpa then
                // trims them to an empty string and returns without contacting the server.
                if (s.length() > 0) {
                    applyButton.setEnabled(true);
                    vpaInput.setTextColor(getResources().getColor(R.color.on_background));
                    // Any edit hides the error left by an earlier failed check.
                    errorText.setVisibility(View.GONE);
                } else {
                    applyButton.setEnabled(false);
                    vpaInput.setTextColor(getResources().getColor(R.color.passive_text));
                }
            }
        });

        applyButton.setOnClickListener(v -> submitVpa(v));

        return view;
    }

    final String getVpaText() {
        return vpaInput.getText().toString().trim();
    }

    private void submitVpa(View view) {
        if (getVpaText().isEmpty()) {
            return;
        }
        loadingOverlay.setVisibility(View.VISIBLE);
        Bundle params = new Bundle();
        params.putString("screen_name", "free_trial_screen");
        AnalyticsEvents.logClickWithParams(context, applyEventName, params);
        // A new Razorpay client is built for each submission, using the API key read from Remote
        // Config at that moment.
        Razorpay razorpay = new Razorpay(getActivity(), FirebaseRemoteConfig.getInstance().getString("razorpay_api_key"));
        // VpaCallback reads the field again when the answer arrives, so the value stored is the
        // trimmed text at that time.
        razorpay.isValidVpa(getVpaText(), new VpaCallback(this));
    }
}
