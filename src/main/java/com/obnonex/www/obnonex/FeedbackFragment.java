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

/**
 * First step of cancelling auto-pay. Picking a reason enables continue, and continue logs the
 * reason and opens CancelAutoPayDialogFragment.
 */
public class FeedbackFragment extends Fragment {

    FeedbackDialogFragment otherFeedbackDialog;
    String feedback;

    private void onFeedbackSelected(View rootView, int index, String item) {
        feedback = item;
        rootView.findViewById(R.id.continue_button).setEnabled(true);

        // The "other" option is matched by its displayed text, so it must equal the string array
        // entry exactly. It opens a free-text dialog and disables continue instead of enabling it.
        if (item.equals(Q().getString(R.string.feedback_option_other))) {
            rootView.findViewById(R.id.continue_button).setEnabled(false);
            otherFeedbackDialog = new FeedbackDialogFragment();
            otherFeedbackDialog.k2(u(), u().getClass().getSimpleName());
        }
    }

    private void onContinueClick(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("button", "continue");
        params.put("feedback", feedback);
        params.put("activity", p().getClass().getSimpleName());
        params.put("fragment", FeedbackFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(v(), 2, 2, params);
        CancelAutoPayDialogFragment cancelAutoPayFragment = new CancelAutoPayDialogFragment();
        // Shown on the activity's fragment manager and tagged with the activity's class name.
        cancelAutoPayFragment.k2(p().N(), p().getClass().getSimpleName());
    }

    @Override
    public View C0(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container,
                false);
        List<String> options = Arrays
                .asList(Q().getStringArray(R.array.auto_pay_cancel_feedback_options));
        RadioListAdapter adapter = new RadioListAdapter(options,
                (int index, String item) -> onFeedbackSelected(view, index, item));
        RecyclerView optionsList = view.findViewById(R.id.feedback_options_list);
        optionsList.setAdapter(adapter);
        view.findViewById(R.id.continue_button).setOnClickListener(this::onContinueClick);
        return view;
    }

    @Override
    public void D0() {
        super.D0();
    }

    @Override
    public void y0(Bundle savedInstanceState) {
        super.y0(savedInstanceState);
    }


}
