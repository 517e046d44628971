/*
 * A bottom sheet where the user types a UPI address (VPA). Submitting shows a progress bar and
 * validates the address in one of two ways: when a PaymentListener is set, through the Razorpay
 * SDK with UpiCheckCallback; otherwise through the VpaValidator with VpaCheckCallback. Both
 * callbacks call back into showVpaError or dismiss the sheet. Typing clears the error styling, and
 * the dialog opens fully expanded.
 */
package com.obnonex.www.obnonex;

import app.payment.PaymentListener;
import app.payment.VpaValidator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.razorpay.Razorpay;

public class UpiFragment extends BottomSheetDialogFragment {

    /**
     * Package-private so UpiCheckCallback and VpaCheckCallback can read them.
     */
    VpaValidator vpaValidator;
    PaymentListener listener;

    public UpiFragment(VpaValidator vpaValidator, PaymentListener listener) {
        this.vpaValidator = vpaValidator;
        this.listener = listener;
    }

    /**
     * The listener is told about the UPI choice before validation starts, and the Razorpay key is
     * read from remote config on every submit.
     */
    private void submitVpa(EditText editText, ProgressBar progressBar, Button submitButton, View rootView, View addNewUpiView) {
        if (listener != null) {
            listener.onMethodChosen("upi", null);
        }
        String vpa = editText.getText().toString();
        // The submit button stays hidden behind the progress bar until showVpaError restores it or
        // the sheet is dismissed.
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        if (listener != null) {
            new Razorpay(getActivity(), FirebaseRemoteConfig.getInstance().getString("razorpay_api_key")).isValidVpa(vpa, new UpiCheckCallback(UpiFragment.this, vpa, rootView));
        } else {
            vpaValidator.validateVpa(vpa, new VpaCheckCallback(UpiFragment.this, vpa, rootView));
        }
    }

    /**
     * Undoes the loading state from submitVpa, marks the input with the error background and
     * focuses it; rootView must be the sheet's root view, since lookups go through it.
     */
    void showVpaError(View rootView) {
        rootView.findViewById(R.id.submit_upi_progress).setVisibility(View.GONE);
        rootView.findViewById(R.id.submit_upi_button).setVisibility(View.VISIBLE);
        ((EditText)rootView.findViewById(R.id.submit_upi_input)).setBackground(getResources().getDrawable(R.drawable.input_bg_error));
        ((EditText)rootView.findViewById(R.id.submit_upi_input)).requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.submit_upi_fragment, container, false);

        EditText editText = (EditText) rootView.findViewById(R.id.submit_upi_input);
        // The input is focused and the soft keyboard requested as soon as the view is created.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.submit_upi_progress);
        Button submitButton = (Button) rootView.findViewById(R.id.submit_upi_button);

        // The clicked button itself is passed as the last argument of submitVpa.
        submitButton.setOnClickListener(v -> submitVpa(editText, progressBar, submitButton, rootView, v));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets the background and text color, clearing the error style set by
                // showVpaError.
                editText.setBackground(getResources().getDrawable(R.drawable.input_bg));
                editText.setTextColor(getResources().getColor(R.color.primary_text));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog so the created dialog uses the bottom
        // sheet theme.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                // The sheet's container is looked up by the material library's id only once the
                // dialog is shown, and is then forced to the expanded state.
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
}
