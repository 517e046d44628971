/*
 * Bottom sheet that shows a free-trial offer and a list of UPI payment apps. onCreateView inflates
 * the layout, sets the title from a remote-config JSON, runs onShown, and fills an expanded list
 * with a UpiAppAdapter built from the plans, the VpaValidator and the child fragment manager. The
 * continue button only dismisses the sheet, after which onDestroyView runs onDismissed. The dialog
 * is made non-draggable, so the sheet cannot be dragged down.
 */
package app.phonepe;

import app.payment.VpaValidator;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.ExpandableHeightListView;
import com.obnonex.www.obnonex.ExpandedBottomSheet;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.freetrial.UpiAppAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePeTrialFragment extends ExpandedBottomSheet {

    List plans;
    Context context;
    VpaValidator listener;
    Runnable onShown;
    Runnable onDismissed;
    /**
     * Public and null until onCreateView finds them in the inflated layout.
     */
    public WebView webView = null;
    public FrameLayout frameLayout = null;

    public PhonePeTrialFragment(Context context, List plans, VpaValidator listener, Runnable onShown, Runnable onDismissed) {
        this.plans = plans;
        this.context = context;
        this.listener = listener;
        this.onShown = onShown;
        this.onDismissed = onDismissed;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_phone_pe_trial, container, false);

        webView = view.findViewById(R.id.phonePeWebView);
        frameLayout = view.findViewById(R.id.phonePeWebViewContainer);


        try {
            // The remote config value must be a JSON object with an integer days field. The title
            // shows whole months by integer division, so 90 days gives 3 and 45 days gives 1.
            JSONObject trialInfo = new JSONObject(
                    FirebaseRemoteConfig.getInstance()
                            .getString("phonepe_trial_purchase_package")
            );
            TextView bottomSheetTitle = view.findViewById(R.id.bottom_sheet_title);
            bottomSheetTitle.setText(context.getResources().getString(R.string.get_months_free, trialInfo.getInt("days") / 30));

        } catch (JSONException e) {
            // On malformed JSON or a missing days field, the title keeps its layout text and the
            // rest of the view is still built.
            Log.e(PhonePeTrialFragment.class.getSimpleName(), e.toString());
        }


        // onShown runs during view creation, before the continue button and the list are set up.
        if (onShown != null) {
            onShown.run();
        }

        view.findViewById(R.id.bottom_sheet_continue_button)
                .setOnClickListener(this::onContinueClick);


        ExpandableHeightListView listView = view.findViewById(R.id.listView);
        UpiAppAdapter adapter = new UpiAppAdapter(context, plans, listener, getChildFragmentManager());


        listView.setExpanded(true);
        listView.setAdapter(adapter);

        return view;
    }

    private void onContinueClick(View view) {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs only after super.onDestroyView() returns. A null onDismissed is skipped.
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast assumes the base class creates a Material BottomSheetDialog. Any other dialog
        // type throws ClassCastException here.
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getBehavior().setDraggable(false);
        return dialog;
    }
}
