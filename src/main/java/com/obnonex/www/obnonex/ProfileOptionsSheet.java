/*
 * Presents the action menu for a user profile as a bottom sheet. onCreateView reads the user id,
 * name and blocking state from the arguments, shows only the rows that fit that profile, and wires
 * every row to a handler. Owner rows open other screens. Sharing builds a profile link and logs
 * analytics. Blocking and unblocking go through IntentUtils and UserBlocker. Each row handler ends
 * by dismissing the sheet.
 */
package com.obnonex.www.obnonex;

import app.profile.UserBlocker;
import app.profile.UserProfile;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.ShareDialogHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.analytics.AppEventLogger;

public class ProfileOptionsSheet extends BottomSheetDialogFragment {
    /**
     * These are the argument keys a caller must use in the Bundle given to this sheet;
     * onCreateView reads them.
     */
    public static String NAME_KEY = "name";
    public static String USER_ID_KEY = "user_id";
    public static String BLOCKING_KEY = "blocking";

    /**
     * Filled from the arguments in onCreateView and read by the click handlers. A blockingState of
     * 0 offers the block row; any other value offers the unblock row.
     */
    public String userName;
    public long userId;
    public int blockingState;

    /**
     * Each open handler takes the clicked view only so it can serve as a click listener method
     * reference. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of the
     * target in the task, rather than stacking a new copy on top.
     */
    private void openMoreOptions(View view) {
        Intent intent = new Intent(getActivity(), MoreOptionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        dismiss();
    }

    private void openEditProfile(View view) {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        dismiss();
    }

    private void openMediaRecord(View view) {
        Intent intent = new Intent(getContext(), MediaRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        dismiss();
    }

    private void openChannelCreateEdit(View view) {
        Intent intent = new Intent(getContext(), ChannelCreateEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        dismiss();
    }

    private void openMyChannels(View view) {
        Intent intent = new Intent(getContext(), MyChannelsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        dismiss();
    }

    private void openDownloads(View view) {
        Intent intent = new Intent(getContext(), DownloadsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        dismiss();
    }

    private void shareProfile(View view) {
        // Example: the name "Blue Fox" and id 42 give the subject "Blue Fox | " plus website_name,
        // and the text base_url + "/user/Blue-Fox-42", then a blank line, then share_text. Only
        // spaces in the name are replaced.
        String subject = String.format(
                "%s | %s",
                userName,
                getResources().getString(R.string.website_name)
        );
        String messageText = String.format(
                Locale.getDefault(),
                "%s/user/%s-%d\n\n%s",
                getResources().getString(R.string.base_url),
                userName.replace(' ', '-'),
                userId,
                getResources().getString(R.string.share_text)
        );
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
        // The share is first aimed at the single app named by package_name; startActivity throws
        // ActivityNotFoundException when that app is not installed.
        shareIntent.setPackage(getResources().getString(R.string.package_name));
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            // preferred app is missing: fall back to any app that can share
            shareIntent.setPackage(null);
            ShareDialogHelper shareDialogHelper = new ShareDialogHelper(getContext());
            shareDialogHelper.showShareDialog(shareIntent);
        }
        // Both analytics events are sent whichever share path ran. The app event names
        // UserProfileFragment as its source fragment, not this sheet.
        FirebaseAnalytics.getInstance(getContext()).logEvent(
                "share_profile",
                null
        );
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("button", "user_profile_share");
        eventParams.put("fragment", UserProfileFragment.class.getSimpleName());
        AppEventLogger.sendAppEvent(
                getContext(),
                2,
                2,
                eventParams
        );
        dismiss();
    }

    private void showBlockDialog(View view) {
        // The alert is built on the activity, so it stays open after this sheet is dismissed
        // below. Html.fromHtml lets the title string carry markup around the name.
        new androidx.appcompat.app.AlertDialog
                .Builder(getActivity(), R.style.ObnonexTheme_Dialog)
                .setTitle(Html.fromHtml(getResources().getString(
                        R.string.block_your_friend,
                        userName)
                ))
                .setMessage(getResources().getString(
                        R.string.you_can_contact,
                        userName
                ))
                .setNegativeButton(getResources().getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getResources().getString(R.string.block),
                        (dialog, which) -> confirmBlockUser(dialog, which))
                .create().show();
        dismiss();
    }

    private void confirmBlockUser(DialogInterface dialog, int which) {
        // The context comes from the alert, because the sheet was already dismissed when the alert
        // appeared and may no longer be attached.
        IntentUtils.blockUser(((android.app.Dialog) dialog).getContext(), userId);
    }

    private void unblockUser(View view) {
        // Unblocking happens at once, with no confirmation step as blocking has.
        UserBlocker.unblockUser(
                getContext(),
                userId
        );
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_options_menu, container, false);
        // The arguments must be set. A missing id or blocking state reads as 0, and a missing name
        // stays null.
        userId = getArguments().getLong(USER_ID_KEY, 0);
        blockingState = getArguments().getInt(BLOCKING_KEY, 0);
        userName = getArguments().getString(NAME_KEY);
        // Visibility is decided first. Listeners are then attached to every row, including the
        // rows left hidden.
        updateActionVisibility(view);
        view.findViewById(R.id.tv_edit_profile)
                .setOnClickListener(this::openEditProfile);
        view.findViewById(R.id.tv_create_media)
                .setOnClickListener(this::openMediaRecord);
        view.findViewById(R.id.tv_create_or_edit_channel)
                .setOnClickListener(this::openChannelCreateEdit);
        view.findViewById(R.id.tv_my_channels)
                .setOnClickListener(this::openMyChannels);
        view.findViewById(R.id.tv_downloads)
                .setOnClickListener(this::openDownloads);
        view.findViewById(R.id.tv_more_options)
                .setOnClickListener(this::openMoreOptions);
        view.findViewById(R.id.tv_block_user)
                .setOnClickListener(this::showBlockDialog);
        view.findViewById(R.id.tv_unblock_user)
                .setOnClickListener(this::unblockUser);
        view.findViewById(R.id.tv_share_profile)
                .setOnClickListener(this::shareProfile);
        return view;
    }

    // own profile shows the owner actions, other profiles block or unblock when logged in
    public void updateActionVisibility(View view) {
        // This only makes rows visible and never hides any, so the starting visibility comes from
        // the layout. On another user's profile while logged out, nothing is changed.
        if (userId == UserProfile.getSavedUserId(getContext())) {
            view.findViewById(R.id.tv_create_media).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_edit_profile).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_create_or_edit_channel)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_my_channels)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_more_options)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_downloads)
                    .setVisibility(View.VISIBLE);
        } else if (UserProfile.isLoggedIn(getContext())) {
             // A blockingState of 0 shows Block; any other value, for example 1, shows Unblock.
             if (blockingState == 0) {
                 view.findViewById(R.id.tv_block_user)
                         .setVisibility(View.VISIBLE);
             } else {
                 view.findViewById(R.id.tv_unblock_user)
                         .setVisibility(View.VISIBLE);
             }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(
                0,
                R.style.Theme_Design_BottomSheetDialog
        );
        // Unlike ExpandedBottomSheet, no show listener is set, so the sheet opens in the
        // behaviour's default state.
        return (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
    }
}
