/*
 * Shows a modal dialog that confirms stopping automatic payments for the saved user.
 * onCreateDialog builds the dialog, keeps it in a field and wires its buttons. The cancel button
 * logs a click event and then posts the user id through AutoPayApi. A response whose "cancelled"
 * value is 1 opens AutoPayCancelledActivity, and any other outcome replaces the progress view with
 * the cancellation message inside the same dialog.
 */
package com.obnonex.www.obnonex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AppEventLogger;
import app.autopay.AutoPayApi;
import app.profile.UserProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.DialogFragment;

public class CancelAutoPayDialogFragment extends DialogFragment {

    /**
     * Set only in onCreateDialog, and every click handler and callback reaches its views through
     * it, so none of them may run before the dialog has been created.
     */
    Dialog dialog;

    private void cancelAutoPay() {
        try {
            // The progress view stays visible until a callback replaces it. If the response has no
            // integer "cancelled" field, the JSONException is only logged, so the spinner keeps
            // showing and no activity opens.
            dialog.findViewById(R.id.cancel_autopay_progress).setVisibility(View.VISIBLE);
            JSONObject postParams = new JSONObject();
            postParams.put("user_id", UserProfile.getSavedUserId(getContext()));
            AutoPayApi.cancelAutoPay(getContext(), postParams,
                    new AutoPayApi.ResponseCallback() {
                        @Override
                        public void onFailure() {
                            // A failed request ends the same way as a response whose "cancelled"
                            // value is not 1.
                            showCancelledState();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                int cancelled = response.getInt("cancelled");
                                // Only exactly 1 counts as cancelled. A value of 0, or any other
                                // number, keeps the user in this dialog with the message shown.
                                if (cancelled == 1) {
                                    Intent intent = new Intent(getActivity(), AutoPayCancelledActivity.class);
                                    startActivity(intent);
                                } else {
                                    showCancelledState();
                                }
                            } catch (JSONException ex) {
                                Log.e(CancelAutoPayDialogFragment.class.getName(), ex.toString());
                            }
                        }
                    }
            );
        } catch (JSONException ex) {
            Log.e(AutoPayCancelledActivity.class.getSimpleName(), ex.toString());
        }
    }

    /**
     * The click is logged with the hosting activity's class name before the request starts, so the
     * event is sent even if the request then fails.
     */
    private void onCancelAutoPayClick(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("button", "cancel_auto_pay");
        params.put("activity", getActivity().getClass().getSimpleName());
        params.put("fragment", CancelAutoPayDialogFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(getContext(), 2, 2, params);
        cancelAutoPay();
    }

    private void onCloseClick(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("button", "close");
        params.put("activity", getActivity().getClass().getSimpleName());
        params.put("fragment", CancelAutoPayDialogFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(getContext(), 2, 2, params);
        // Closing logs its own click event first and then dismisses without any network call.
        dialog.dismiss();
    }

    private void showCancelledState() {
        // INVISIBLE rather than GONE keeps the spinner's space, so the layout does not shift when
        // the message appears.
        dialog.findViewById(R.id.cancel_autopay_progress).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.cancellation_message).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // Touches outside leave the dialog open. The close button and the close icon both route to
        // onCloseClick.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_autopay_dialog);

        // Set the dialog background colour
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.cardview_light_background)));
        // The dialog takes the window's full width, and its height fits the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Set the onClickListener for the dialog views
        dialog.findViewById(R.id.cancel_autopay_button).setOnClickListener(this::onCancelAutoPayClick);
        dialog.findViewById(R.id.cancel_autopay_popup_close_button).setOnClickListener(this::onCloseClick);
        dialog.findViewById(R.id.cancel_autopay_popup_close_icon).setOnClickListener(this::onCloseClick);
        return dialog;
    }
}
