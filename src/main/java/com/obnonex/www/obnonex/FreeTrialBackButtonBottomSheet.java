/*
 * Asks, in an expanded bottom sheet, whether to continue or to exit. It runs the caller's matching
 * Runnable and then closes the sheet.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FreeTrialBackButtonBottomSheet extends ExpandedBottomSheet {
    public static String TAG = "FreeTrialBackButtonBottomSheet";

    /**
     * Both callbacks come from the constructor and run on the main thread from the button clicks;
     * neither is checked for null.
     */
    private final Runnable onContinue;
    private final Runnable onBackAction;

    public FreeTrialBackButtonBottomSheet(Runnable onContinue, Runnable onBackAction) {
        this.onContinue = onContinue;
        this.onBackAction = onBackAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_trial_back_sheet, container, false);
        view.findViewById(R.id.bt_continue)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the sheet is still attached while it runs;
                // the exit button keeps the same order.
                onContinue.run();
                dismiss();
            }
        });
        view.findViewById(R.id.bt_exit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackAction.run();
                        dismiss();
                    }
                });
        return view;
    }
}
