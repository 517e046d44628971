/*
 * Popup menu for a single track inside a fragment, with share, download, delete and post actions.
 * The constructor inflates the given menu, forces icons on through reflection, and disables the
 * download entry for tracks already downloaded. Clicks are routed to itself. Download goes through
 * AuthDialogFragment for signed-out users and AuthenticatedAction otherwise. Delete runs only
 * after a confirmation dialog, and post opens a Facebook share dialog and records an FB_POST
 * event.
 */
package com.obnonex.www.obnonex.track;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.ShareDialog;
import com.obnonex.www.obnonex.AuthDialogFragment;
import com.obnonex.www.obnonex.ChannelFragment;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AuthenticatedAction;
import com.obnonex.www.obnonex.util.Util;

import app.profile.UserProfile;

import java.lang.reflect.Field;

public class TrackPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener{
    private Fragment mFragment;
    private Track mTrack;
    private ShareDialog mShareDialog;

    public TrackPopupMenu(final Fragment fragment,
                          int menuId,
                          View anchor,
                          Track track,
                          boolean downloaded) {

        // The fragment must be attached here, since its activity supplies the popup's context and
        // the ShareDialog.
        super(fragment.getActivity(),anchor);

        mFragment = fragment;
        mTrack = track;
        // Created once per menu and reused by the post action.
        mShareDialog = new ShareDialog(fragment.getActivity());

        getMenuInflater().inflate(menuId, this.getMenu());

        // Display icons at popup menu
        try {
            // Reaches PopupMenu's private helper by reflection and calls setForceShowIcon(true),
            // because the public API hides item icons.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(this);
            menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(menuPopupHelper, true);
        } catch (Exception e) {
            // On any failure the menu still works and only loses its icons.
            Log.e(ChannelFragment.class.getName(), e.toString());
        }

        this.setOnMenuItemClickListener(this);

        // Requires the inflated menu to contain R.id.download whenever downloaded is true, because
        // findItem would otherwise return null.
        if (downloaded) {
            MenuItem downloadItem = getMenu().findItem(R.id.download);
            downloadItem.setTitle(R.string.menu_already_downloaded);
            downloadItem.setEnabled(false);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Resolved at click time, so it reflects the fragment's current host activity.
        final FragmentActivity activity = mFragment.getActivity();

        switch (item.getItemId()) {
            case R.id.share:
                mTrack.share(activity);
                return true;
            case R.id.download:

                // Signed-out users get the auth prompt instead of a download, with the track and a
                // prompt title passed in its arguments.
                if (!UserProfile.isLoggedIn(activity.getApplicationContext())) {
                    // Prompt the user to signin or remain signout
                    AuthDialogFragment ad = new AuthDialogFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("track", mTrack);
                    args.putString("title", activity.getString(R.string.signin_offline_message));

                    ad.setArguments(args);
                    // R.id.download doubles as the request code, so the target fragment can tell
                    // which action triggered the sign-in prompt.
                    ad.setTargetFragment(mFragment, R.id.download);
                    ad.show(activity.getSupportFragmentManager(), "AUTH_TAG");
                } else
                    AuthenticatedAction.download(activity, mTrack, mFragment.getView());

                return true;
            case R.id.delete:
                // Only the DELETE button acts; CANCEL and back-dismissal leave the track
                // untouched.
                new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setTitle(String.format("Delete %s", mTrack.getTitle()))
                        .setMessage("Are you sure you want to delete this recording?")
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by track id through DeleteTrack using the activity as
                                // context.
                                DeleteTrack.execute(activity, mTrack.getTrackId());
                            }
                        })
                        .create()
                        .show();
                return true;

            case R.id.post:
                // The link content is shown only when ShareDialog.canShow returns true for the
                // checked class; otherwise nothing is displayed.
                if (ShareDialog.canShow(ShareOpenGraphContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(mTrack.getTitle())
                            .setContentUrl(Uri.parse(mTrack.getWebLink()))
                            .setShareHashtag(new ShareHashtag.Builder()
                                    .setHashtag("#ObnonexApp")
                                    .build())
                            .build();
                    mShareDialog.show(content);
                }

                // Recorded whether or not the share dialog was shown.
                SaveTrackEvent.execute(activity, mTrack.getTrackId(), Track.Event.FB_POST, null);
                return true;

            default:
                // Returning false leaves unknown items to other handlers.
                return false;
        }
    }
}
