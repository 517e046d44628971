/*
 * Stand-in for the Facebook SDK's ShareDialog (Facebook sharing needs the Facebook app, which is
 * never installed here): it can show nothing, so canShow answers false.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void show(ShareLinkContent content) {
    }
}
