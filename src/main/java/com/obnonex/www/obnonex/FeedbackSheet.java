/*
 * Shows a feedback form in an expanded bottom sheet. On submit it reports the typed text, with the
 * names of the hosting activity and this fragment, through AppEventLogger, and then opens a
 * CancelAutoPayDialogFragment as a child dialog.
 */
package com.obnonex.www.obnonex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import app.analytics.AppEventLogger;

public class FeedbackSheet extends ExpandedBottomSheet {
    private final String buttonName = "submit";

    /**
     * Reads the text from et_feedback in the inflated sheet view; the clicked button passed as
     * rootView is not used. getActivity() must be non-null, so this only works while the sheet is
     * attached.
     */
    private void sendFeedback(View view, View rootView) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("button", buttonName);
        eventParams.put(
                "feedback",
                ((EditText)view.findViewById(R.id.et_feedback)).getText()
        );
        eventParams.put("activity", getActivity().getClass().getSimpleName());
        eventParams.put("fragment", FeedbackSheet.class.getSimpleName());
        AppEventLogger.sendAppEvent(
                getContext(),
                2,
                2,
                eventParams
        );
        // The follow-up dialog goes through this sheet's child fragment manager, so its lifecycle
        // is tied to this sheet; the sheet itself is not dismissed here.
        CancelAutoPayDialogFragment autoPayDisableSuccess = new CancelAutoPayDialogFragment();
        autoPayDisableSuccess.show(getChildFragmentManager(), getChildFragmentManager().getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_sheet, container, false);
        view.findViewById(R.id.bt_submit).setOnClickListener((View rootView) -> sendFeedback(view, rootView));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
