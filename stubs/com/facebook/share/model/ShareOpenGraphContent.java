/*
 * Stand-in for the Facebook SDK's ShareOpenGraphContent (Facebook sharing needs the Facebook app);
 * only named as the kind of content ShareDialog.canShow is asked about.
 */
package com.facebook.share.model;

public final class ShareOpenGraphContent {
    private ShareOpenGraphContent() {
    }
}
