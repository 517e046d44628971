/*
 * Collects the user's reason for cancelling automatic payments from a radio list built from a
 * string array. Picking an option stores its text and enables the continue button. The "other"
 * option instead opens a FeedbackSheet and keeps continue disabled. Continue logs the chosen text
 * and then opens CancelAutoPayDialogFragment on the activity's fragment manager.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AppEventLogger;

import com.obnonex.www.obnonex.util.RadioListAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackFragment extends Fragment {

    /**
     * A new sheet is created on each selection of the "other" option and shown in the child
     * fragment manager.
     */
    FeedbackSheet otherFeedbackDialog;
    /**
     * Holds the text of the most recently selected option, which is sent as the "feedback" event
     * parameter.
     */
    String feedback;

    private void onFeedbackSelected(View rootView, int index, String item) {
        feedback = item;
        rootView.findViewById(R.id.continue_button).setEnabled(true);

        // The check compares against the localized string, so only an option whose text matches it
        // opens the sheet. The stored feedback is still that option's text.
        if (item.equals(getResources().getString(R.string.feedback_option_other))) {
            rootView.findViewById(R.id.continue_button).setEnabled(false);
            otherFeedbackDialog = new FeedbackSheet();
            otherFeedbackDialog.show(getChildFragmentManager(), getChildFragmentManager().getClass().getSimpleName());
        }
    }

    private void onContinueClick(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("button", "continue");
        params.put("feedback", feedback);
        params.put("activity", getActivity().getClass().getSimpleName());
        params.put("fragment", FeedbackFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(getContext(), 2, 2, params);
        CancelAutoPayDialogFragment cancelAutoPayFragment = new CancelAutoPayDialogFragment();
        // The dialog is shown on the activity's fragment manager rather than the child one, so its
        // lifetime is not bound to this fragment.
        cancelAutoPayFragment.show(getActivity().getSupportFragmentManager(), getActivity().getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container,
                false);
        List<String> options = Arrays
                .asList(getResources().getStringArray(R.array.auto_pay_cancel_feedback_options));
        // The lambda captures the inflated view so the selection handler can reach the continue
        // button.
        RadioListAdapter adapter = new RadioListAdapter(options,
                (int index, String item) -> onFeedbackSelected(view, index, item));
        RecyclerView optionsList = view.findViewById(R.id.feedback_options_list);
        optionsList.setAdapter(adapter);
        view.findViewById(R.id.continue_button).setOnClickListener(this::onContinueClick);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
