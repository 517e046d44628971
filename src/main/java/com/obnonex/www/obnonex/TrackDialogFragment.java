/*
 * Shows one track in a bottom sheet, bound from a database record observed by the id in the
 * TRACK_ID argument. Each emission rebuilds a Track and an owner name and picture from the
 * subscription, then fills the title, subtitle, share count, duration and cover and rewires two
 * buttons. The follow_btn button shares the track directly for a logged-in user. Otherwise it
 * opens a sign-in dialog whose result returns through onActivityResult with request code 120 and
 * then shares. The share button sends a text share to one app package, falling back to a share
 * dialog. The sheet is forced fully expanded when shown.
 */
package com.obnonex.www.obnonex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.ShareDialogHelper;

import app.profile.UserProfile;
import app.track.TrackAction;
import app.track.TrackEventReporter;
import app.data.Schedule;
import app.data.Subscription;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackDialogFragment extends BottomSheetDialogFragment {
    public static String TRACK_ID = "track_id";

    /**
     * Runs on every emission of the observed record; a null subscription leaves the views as they
     * are, and a metadata parse failure is logged and nothing is bound.
     */
    private void bindTrack(final TextView currentShares, final ImageView cover,
                           final View coverOverlay, final View root,
                           TextView titleView, TextView subtitleView,
                           TextView durationView, Subscription sub) {
        if (sub == null){
            return;
        }

        Track track = new Track();
        Schedule schedule = sub.getDetails();
        User profile = sub.getProfile();
        try {
            JSONObject sourceMetadata = sub.getChannel().getObjectMetadata();
            // For channel type 2 the track comes from the "track" object in the metadata; for any
            // other type the channel object itself is used as the track.
            if (sub.getChannel().getType() == 2) {
                track = Track.fromJson(sourceMetadata.getJSONObject("track"));
            } else {
                track = sub.getChannel();
            }
        } catch (JSONException e) {
            Log.e(TrackDialogFragment.class.getName(), e.toString());
            return;
        }

        String name = "";
        String picture = "";
        // For type 2, name and picture come from the "channel" object when present, otherwise from
        // "user". optString gives an empty last name when it is missing, leaving a trailing space.
        // A failure here is only logged, so name or picture may stay empty.
        if (sub.getChannel().getType() == 2) {
            try {
                JSONObject sourceMetadata = sub.getChannel().getObjectMetadata();
                name = sourceMetadata.has("channel") ? sourceMetadata.getJSONObject("channel").getString("name")
                        : String.format("%s %s",
                        sourceMetadata.getJSONObject("user").getString("first_name"),
                        sourceMetadata.getJSONObject("user").optString("last_name"));
                picture = sourceMetadata.has("channel") ? sourceMetadata.getJSONObject("channel").getString("img_url")
                        : sourceMetadata.getJSONObject("user").getString("picture");
            } catch (JSONException e) {
                Log.e(TrackDialogFragment.class.getName(), e.toString());
            }
        } else {
            // For other types, kind 2 takes the schedule slug and category; any other kind takes
            // the profile's full name and picture.
            name = track.getKind() == 2 ? schedule.getSlug()
                    : String.format("%s %s", profile.getFirstName(), profile.getLastName());
            picture = track.getKind() == 2 ? schedule.getCategory() : profile.getPicture();
        }

        // Zero shows the empty_shares string, 1 gives "1 " plus the share string, and 5 gives "5 "
        // plus shares_label_text.
        currentShares.setText(track.getSharesCount() == 0 ? getString(R.string.empty_shares)
                : String.format(Locale.ENGLISH, "%d %s", track.getSharesCount(),
                track.getSharesCount() == 1 ? getString(R.string.share) : getString(R.string.shares_label_text)));

        // Glide loads the picture URL as a bitmap asynchronously, so the cover is filled after
        // this method returns.
        Glide.with(getContext()).asBitmap().
                load(picture)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(cover) {

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition transition) {
                        // Overriding onResourceReady replaces the target's default image set with
                        // a rounded drawable plus a tinted overlay.
                        applyCover((Bitmap) resource, transition);
                    }

                    public void applyCover(Bitmap resource, com.bumptech.glide.request.transition.Transition transition) {
                        cover.setImageDrawable(AppUtils.toRoundedDrawable(getContext(), resource));
                        androidx.palette.graphics.Palette.from(resource).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(androidx.palette.graphics.Palette palette) {
                                // Prefers the vibrant swatch and falls back to the muted one; if
                                // neither exists the overlay colour is left unchanged.
                                androidx.palette.graphics.Palette.Swatch swatch =
                                        palette.getVibrantSwatch() != null ? palette.getVibrantSwatch() : palette.getMutedSwatch();
                                if (swatch != null) {
                                    coverOverlay.setBackgroundColor(ColorUtils.withAlpha(swatch.getRgb(), 0.3f));
                                }
                            }
                        });
                    }
                });

        final EditText captionView = root.findViewById(R.id.track_caption);
        captionView.requestFocus();
        titleView.setText(track.getTitle());
        subtitleView.setText(name);
        // Converts milliseconds to mm:ss, e.g. 185000 ms gives 3 minutes and 185 % 60 = 5 seconds,
        // shown as "03:05"; 100 minutes or more prints more than two minute digits.
        durationView.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(track.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(track.getDuration()) % TimeUnit.MINUTES.toSeconds(1)));
        // Effectively final copy so the anonymous click listeners can capture the track chosen
        // above.
        final Track finalTrack = track;
        root.findViewById(R.id.follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login, the caption, track id and user id travel to the sign-in dialog.
                // Target request code 120 routes its result back to onActivityResult.
                if (!UserProfile.isLoggedIn(getContext())) {
                    SignInDialogFragment fragment = new SignInDialogFragment();
                    Bundle args = new Bundle();
                    args.putLong("user_id", UserProfile.getSavedUserId(getContext()));
                    args.putString("caption", captionView.getText().toString());
                    args.putInt("track_id", finalTrack.getTrackId());
                    args.putString("title", getResources().getString(R.string.add_to_play_next_btn));
                    fragment.setArguments(args);

                    fragment.setTargetFragment(TrackDialogFragment.this, 120);
                    fragment.show(getParentFragmentManager(), "AUTH_TAG");
                } else {
                    IntentUtils.shareTrack(getContext(), UserProfile.getSavedUserId(getContext()),
                            captionView.getText().toString(),
                            finalTrack.getTrackId());
                    // Event code 32 is reported for this action before the sheet closes.
                    TrackEventReporter.reportEvent(getContext(), finalTrack.getTrackId(),
                            32, null);
                    dismiss();
                }

            }
        });
        root.findViewById(R.id.share_track_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The last argument is the channel id for kind 2 tracks and the user id as a
                // string otherwise.
                String shareUrl =  TrackAction.buildShareUrl(finalTrack.getTitle(),
                        finalTrack.getTrackId(), finalTrack.getKind(),
                        finalTrack.getKind() == 2 ? finalTrack.getChannelId()
                                : String.valueOf(finalTrack.getUserId()));
                String shareBody = String.format("%s\n%s\n%s",
                        shareUrl, captionView.getText(),
                        getResources().getString(R.string.download_the_app));
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, finalTrack.getTitle());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Restricting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is missing. The catch clears the package
                // and offers a general share dialog instead.
                sharingIntent.setPackage(getResources().getString(R.string.whatsapp_pkg));
                try {
                    startActivity(sharingIntent);
                } catch (ActivityNotFoundException e) {
                    sharingIntent.setPackage(null);
                    new ShareDialogHelper(getContext()).showShareDialog(sharingIntent);
                }
                // Event 16 is reported and the sheet closed whichever share path was taken.
                TrackEventReporter.reportEvent(getContext(), finalTrack.getTrackId(), 16, null);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_track_popup, container, false);

        // Without a track id argument the sheet is asked to close.
        if (getArguments() == null || !getArguments().containsKey(TRACK_ID)) {
            dismiss();
        }

        TextView titleView = root.findViewById(R.id.track_title);
        TextView subtitleView = root.findViewById(R.id.track_subtitle);
        TextView durationView = root.findViewById(R.id.track_duration);
        TextView currentShares = root.findViewById(R.id.current_shares);
        ImageView cover = root.findViewById(R.id.track_cover);
        View coverOverlay = root.findViewById(R.id.cover_overlay);


        ObnonexDatabase mDb = ObnonexDatabase.getInstance(getContext());
        // Observing with this fragment as lifecycle owner rebinds the views on every change to the
        // record and stops when the fragment is destroyed.
        mDb.getContentDao().observeByChannelId(getArguments().getLong(TRACK_ID)).observe(this,
                sub -> bindTrack(currentShares, cover, coverOverlay, root, titleView,
                        subtitleView, durationView, (Subscription) sub)
        );


        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog so the created dialog uses this theme.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog)dialogInterface;
                // design_bottom_sheet is the Material bottom sheet container; expanding it shows
                // the whole content instead of the peek height.
                BottomSheetBehavior behavior = BottomSheetBehavior.from(
                        (FrameLayout)d.findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 120 matches the sign-in dialog started by follow_btn. The user id, caption
        // and track id are read back from the returned extras for any result code.
        if (requestCode == 120) {
            IntentUtils.shareTrack(getContext(), data.getExtras().getLong("user_id"),
                    data.getExtras().getString("caption"),
                    data.getExtras().getInt("track_id"));
            dismiss();
        }
    }

}
