/*
 * Builds a bottom-sheet dialog fragment that subclasses extend so their sheets open fully
 * expanded, not in the behaviour's default state.
 */
package com.obnonex.www.obnonex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ExpandedBottomSheet extends BottomSheetDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style has to be set before super.onCreateDialog builds the dialog, because the
        // dialog takes its theme from it.
        setStyle(
                0,
                R.style.Theme_Design_BottomSheetDialog
        );
        BottomSheetDialog bottomSheetDialog =
                (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // open the sheet fully expanded once it is shown
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The fragment's view is put into the dialog only after onCreateDialog returns, so
                // the design_bottom_sheet frame and its behaviour are looked up once the dialog is
                // showing.
                BottomSheetBehavior.from(
                        (FrameLayout) (
                                (BottomSheetDialog) dialog
                                ).findViewById(
                                R.id.design_bottom_sheet
                        )
                ).setState(3);
            }
        });
        return bottomSheetDialog;
    }
}
