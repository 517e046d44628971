package com.obnonex.www.obnonex;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The common base of the app's small option sheets (language, speed, sleep timer, track options,
 * payment results): each is shown from the bottom with show(fragmentManager, tag).
 */
public abstract class BaseFragment extends BottomSheetDialogFragment {
}
