// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData
// (com.google.firebase:firebase-dynamic-links), which is not served on Maven Central.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
