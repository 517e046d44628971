package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.Intent;

/**
 * The share chooser under the name some screens use; ShareDialogHelper does the work.
 */
public class ShareHelper extends ShareDialogHelper {

    public ShareHelper(Context context) {
        super(context);
    }

    public void share(Intent shareIntent) {
        showShareDialog(shareIntent);
    }
}
