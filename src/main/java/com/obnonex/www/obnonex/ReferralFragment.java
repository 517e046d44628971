/*
 * Collects a referral code from the user. The Apply button is enabled only while the field has
 * text, and tapping it logs an analytics click and sends the code through ReferralApi.applyCode.
 * ReferralSuccessCallback and ReferralErrorCallback handle the result, and both reach back into
 * this fragment's context, errorText and dismiss.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obnonex.www.obnonex.util.AnalyticsEvents;

public class ReferralFragment extends BaseFragment {

    /**
     * Supplied by the constructor; both callbacks use it for toasts, resources and the transaction
     * sync.
     */
    Context context;
    TextView errorText;
    TextView applyButton;
    EditText codeInput;

    /**
     * The analytics event name logged when Apply is tapped.
     */
    public static String applyEventName = "signup_referral_apply";

    private final String coinsKey = "coins";
    private final String messageKey = "message";

    ReferralFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_referral, container, false);

        codeInput = (EditText) rootView.findViewById(R.id.input_code);

        errorText = (TextView) rootView.findViewById(R.id.text_error);

        applyButton = (TextView) rootView.findViewById(R.id.button_apply);
        TextWatcher codeWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed character enables Apply and hides an earlier error; clearing the field
                // greys out the button and the text again.
                if (s.length() > 0) {
                    applyButton.setEnabled(true);
                    applyButton.setTextColor(getResources().getColor(R.color.purple_500));
                    codeInput.setTextColor(getResources().getColor(R.color.text_cream));
                    errorText.setVisibility(View.GONE);
                } else {
                    applyButton.setEnabled(false);
                    applyButton.setTextColor(getResources().getColor(R.color.gray_04));
                    codeInput.setTextColor(getResources().getColor(R.color.gray_04));
                }
            }
        };

        codeInput.addTextChangedListener(codeWatcher);

        applyButton.setOnClickListener(v -> onApplyClicked(v));

        return rootView;
    }

    private void onApplyClicked(View view) {
        // The watcher counts whitespace, so a field holding only spaces enables Apply, but the
        // trimmed code is empty and the tap is ignored here.
        if (getCode().isEmpty()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("screen_name", "signup_referral_screen");
        params.putString("coupon", getCode());
        AnalyticsEvents.logClickWithParams(context, applyEventName, params);
        // The same normalised code goes to the server as to analytics; the outcome arrives
        // asynchronously in one of the two callbacks.
        ReferralApi.applyCode(
                context,
                getCode(),
                new ReferralSuccessCallback(this),
                new ReferralErrorCallback(this)
        );
    }

    /**
     * The code is normalised on every call, so "  AbC12 " becomes "abc12"; each of the three calls
     * in onApplyClicked reads the field as it is at that moment.
     */
    private String getCode() {
        return codeInput.getText().toString().trim().toLowerCase();
    }
}
