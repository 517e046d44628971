package com.obnonex.www.obnonex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.a_2;
import com.google.android.material.bottomsheet.b_2;

/**
 * Base class for sheets that open expanded. FeedbackSheet and FreeTrialBackButtonBottomSheet
 * extend it.
 */
public class ExpandedBottomSheet extends b_2 {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Called before super.onCreateDialog so the dialog is created after it.
        i2(
                0,
                R.style.Theme_Design_BottomSheetDialog
        );
        a_2 bottomSheetDialog =
                (a_2) super.onCreateDialog(savedInstanceState);
        // open the sheet fully expanded once it is shown
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The sheet frame is looked up on every show, so its state is set again whenever
                // the dialog reappears.
                BottomSheetBehavior.q0(
                        (FrameLayout) (
                                (a_2) dialog
                                ).findViewById(
                                R.id.design_bottom_sheet
                        )
                ).W0(3);
            }
        });
        return bottomSheetDialog;
    }
}
