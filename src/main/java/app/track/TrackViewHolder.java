/*
 * Binds one track row of a feed list. The constructor looks up every child view once and records
 * the default card and text colors. bind fills the row from a TrackListItem each time the holder
 * is reused: it resets the colors, sets titles, player controls, like and comment states and their
 * click handlers, then starts two asynchronous Glide loads, one that tints the cards from the
 * image palette and one that draws the avatar. Clicks go to private handlers that start
 * activities, call IntentUtils or report to the ProfileView listener passed in.
 */
package app.track;

import com.bumptech.glide.request.target.SimpleTarget;

import app.profile.ProfileView;
import app.profile.UserProfile;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.media3.ui.LegacyPlayerControlView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.HomeFeedFragment2;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.ReactionProfileListActivity;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.IntentUtils;

import feed.ui.FeedTrackViewHolder;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TrackViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView uploadTimeText;
    TextView channelNameText;
    ImageView avatarImage;
    TextView trackTitleText;
    TextView elapsedText;
    TextView durationText;
    View commentButton;
    View profileButton;
    ImageView artworkView;
    TextView playCountText;
    TextView commentCountText;
    View likeButton;
    View unlikeButton;
    TextView likeCountText;
    View reactionArea;
    TextView reactLabelText;
    TextView commentLabelText;
    LegacyPlayerControlView playerControlView;
    View stopButton;
    View downloadButton;
    ImageButton moreButton;
    CardView headerCard;
    CardView footerCard;
    /**
     * These three defaults are captured before any palette tint is applied, so bind can restore
     * them on a recycled holder that the previous item tinted.
     */
    private ColorStateList defaultHeaderColor;
    private ColorStateList defaultChannelNameColors;
    private ColorStateList defaultFooterColor;

    private Context context;
    /**
     * Receives loading, tab, message and menu requests from the handlers, and supplies the player
     * through getBinding.
     */
    private ProfileView actionListener;
    /**
     * Every id must exist in the inflated layout; the header card, footer card and channel name
     * are read right away, so a missing one throws here.
     */
    public TrackViewHolder(View itemView, Context context, ProfileView actionListener) {
        super(itemView);
        this.context = context;
        this.actionListener = actionListener;
        titleText = itemView.findViewById(R.id.text_track_title);
        uploadTimeText = itemView.findViewById(R.id.track_upload_time);
        channelNameText = itemView.findViewById(R.id.channel_name);
        avatarImage = itemView.findViewById(R.id.track_poster);
        trackTitleText = itemView.findViewById(R.id.track_title);
        elapsedText = itemView.findViewById(R.id.content_elapsed);
        durationText = itemView.findViewById(R.id.track_duration);
        commentButton = itemView.findViewById(R.id.action_post_comment);
        profileButton = itemView.findViewById(R.id.cover_proxy);
        artworkView = itemView.findViewById(R.id.track_cover);
        playCountText = itemView.findViewById(R.id.track_plays);
        commentCountText = itemView.findViewById(R.id.comment_count);
        likeButton = itemView.findViewById(R.id.action_like);
        unlikeButton = itemView.findViewById(R.id.action_unlike);
        likeCountText = itemView.findViewById(R.id.like_count);
        reactionArea = itemView.findViewById(R.id.reaction_area);
        reactLabelText = itemView.findViewById(R.id.react_label);
        commentLabelText = itemView.findViewById(R.id.comment_label);
        playerControlView = itemView.findViewById(R.id.player_view);
        stopButton = itemView.findViewById(R.id.action_stop);
        downloadButton = itemView.findViewById(R.id.action_download);
        moreButton = itemView.findViewById(R.id.action_more);
        headerCard = itemView.findViewById(R.id.header_row);
        footerCard = itemView.findViewById(R.id.footer_row);
        defaultHeaderColor = headerCard.getCardBackgroundColor();
        defaultChannelNameColors = channelNameText.getTextColors();
        defaultFooterColor = footerCard.getCardBackgroundColor();
    }

    /**
     * Cover taps only report the track id to the listener's setLoading.
     */
    private void onCoverClick(Track track, View view) {
        actionListener.setLoading(track.getTrackId());
    }
    private void onLikeClick(Track track, View view) {
        // Signed-in users send reaction 1 straight away; others get a message keyed by the track
        // id, with the like prompt string and code 113.
        if(UserProfile.isLoggedIn(context)) {
            IntentUtils.updateReaction(context, track.getTrackId(), 1);
        } else {
            actionListener.showMessage(track.getTrackId(), context.getResources().getString(R.string.like_feed_track), 113);
        }
    }
    /**
     * Sends reaction 0 with no sign-in check; this button is shown only for reaction types 1 and
     * -2.
     */
    private void onUnlikeClick(Track track, View view) {
        IntentUtils.updateReaction(context, track.getTrackId(), 0);
    }
    private void onOpenReactions(Track track, View view) {
        // Passes the track id as a boxed Long under TRACK_ID_KEY. FLAG_ACTIVITY_CLEAR_TOP finishes
        // the activities above an existing instance in the task instead of stacking a second one.
        Intent intent = new Intent(context, ReactionProfileListActivity.class);
        intent.putExtra(HomeFeedFragment2.TRACK_ID_KEY, Long.valueOf(track.getTrackId()));
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        context.startActivity(intent);
    }
    private void onCommentClick(Track track, View view) {
        if(UserProfile.isLoggedIn(context)) {
            // A missing user id is sent as 0; signed-out users see the comment prompt with code
            // 111 instead.
            IntentUtils.openCommentList(
                    context, track.getTrackId(), track.getUserId() != null ? track.getUserId() : 0);
        } else {
            actionListener.showMessage(
                    track.getTrackId(),
                    context.getResources().getString(R.string.comment_feed_track), 111);
        }
    }
    private void onProfileClick(Track track, View view) {
        actionListener.setTabIndex(track.getTrackId());
    }

    private void onMoreClick(Track track, TrackListItem trackListItem, View view) {
        // Builds a TrackAction from the track and the list item, passed positionally with a final
        // sortOrder of 2, and hands it with the more button to the listener's bindButton.
        actionListener.bindButton(moreButton,
                new TrackAction(
                        track.getTrackId(),
                        track.getChannelId() != null && !track.getChannelId().isEmpty() ?
                                track.getChannelId() : null,
                        track.getUserId() == null ? 0 : (long) track.getUserId(),
                        track.getTitle(),
                        track.getUrl(),
                        track.getDuration(),
                        trackListItem.getChannelId() + trackListItem.getStatus(),
                        trackListItem.getTitle(),
                        2
                )
        );
    }

    private void onOpenLink(Track track, View view) {
        // Kind 2 opens the channel screen with the channel id, and kind 3 opens the user screen
        // with the user id as a Long; other kinds do nothing.
        if(track.getKind() == 2) {
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("channel_id", track.getChannelId());
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            context.startActivity(intent);
        } else if(track.getKind() == 3) {
            Intent intent = new Intent(context, UserActivity.class);
            intent.putExtra("user_id", Long.valueOf(track.getUserId()));
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            context.startActivity(intent);
        }
    }

    public void bind(TrackListItem item) {
        // A null item returns before anything is reset, so the views keep the previous binding.
        if(item == null) return;
        // Colors are reset before the palette load because a reused holder may still show the last
        // item's tint, and that load may yield no swatch.
        headerCard.setCardBackgroundColor(defaultHeaderColor);
        channelNameText.setTextColor(defaultChannelNameColors);
        footerCard.setCardBackgroundColor(defaultFooterColor);
        Track track = item.getTrack();
        uploadTimeText.setText(AppUtils.formatRelativeTime(context, track.getUploadTs()));
        titleText.setText(track.getTitle().trim());
        // A title that is empty after trimming hides the view instead of leaving a blank line.
        titleText.setVisibility(track.getTitle().trim().isEmpty() ? View.GONE : View.VISIBLE);
        // Item id 2 with a non-null getBinding shows the player controls with the stop button, and
        // id 1 shows them with the download button. Otherwise the artwork returns and the player
        // is detached, so a recycled row no longer drives it, while the stop and download buttons
        // keep whatever visibility they last had.
        if (item.getId() == 2 && actionListener.getBinding() != null) {
            artworkView.setVisibility(View.GONE);
            playerControlView.setPlayer(actionListener.getBinding());
            playerControlView.show();
            downloadButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else if (item.getId() == 1 && actionListener.getBinding() != null) {
            artworkView.setVisibility(View.GONE);
            playerControlView.setPlayer(actionListener.getBinding());
            playerControlView.show();
            downloadButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        } else {
            artworkView.setVisibility(View.VISIBLE);
            playerControlView.hide();
            playerControlView.setPlayer(null);
        }
        artworkView.setOnClickListener(cv -> onCoverClick(track, cv));
        // Reaction types 1 and -2 show the unlike button, disabled for -2; every other type shows
        // the like button, disabled for -1. For example, type 0 gives an enabled like button.
        if(track.getReactionType() == 1 ||
                track.getReactionType() == -2) {
            likeButton.setVisibility(View.GONE);
            unlikeButton.setVisibility(View.VISIBLE);
            unlikeButton.setEnabled(track.getReactionType() != -2);
        } else {
            likeButton.setVisibility(View.VISIBLE);
            unlikeButton.setVisibility(View.GONE);
            likeButton.setEnabled(track.getReactionType() != -1);
        }
        View.OnClickListener likeClickListener = cv -> onLikeClick(track, cv);
        likeButton.setOnClickListener(likeClickListener);
        unlikeButton.setOnClickListener(cv -> onUnlikeClick(track, cv));
        View.OnClickListener reactionClickListener = cv -> onOpenReactions(track, cv);
        // With no likes, the reaction area acts as the like button; with at least one, it opens
        // the list of reacting profiles.
        reactionArea.setOnClickListener(track.getLikesCount() > 0 ? reactionClickListener : likeClickListener);
        likeCountText.setText(AppUtils.formatCount(track.getLikesCount()));
        likeCountText.setVisibility(track.getLikesCount() > 0 ? View.VISIBLE : View.GONE);
        // The plural resource is used only above one: 1 like uses R.string.like and 2 use
        // R.string.likes. At 0 the count is hidden and the label turns grey.
        reactLabelText.setText(track.getLikesCount() > 1 ? R.string.likes : R.string.like);
        reactLabelText.setTextColor(
                track.getLikesCount() > 0 ?
                        context.getResources().getColor(R.color.colorAccent) :
                        context.getResources().getColor(R.color.colorGrey)
        );
        View.OnClickListener commentClickListener = cv -> onCommentClick(track, cv);
        commentButton.setOnClickListener(commentClickListener);
        // Comments follow the same rules: the count is hidden at 0, the plural resource is used
        // above 1, and the accent color appears when any comments exist.
        commentCountText.setText(String.valueOf(track.getCommentsCount()));
        commentCountText.setVisibility(
                track.getCommentsCount() > 0 ? View.VISIBLE : View.GONE
        );
        commentLabelText.setText(track.getCommentsCount() > 1 ? R.string.comments : R.string.comment);
        commentLabelText.setTextColor(
                track.getCommentsCount() > 0 ?
                        context.getResources().getColor(R.color.colorAccent) :
                        context.getResources().getColor(R.color.colorGrey)
        );
        profileButton.setOnClickListener(cv -> onProfileClick(track, cv));

        // The more menu appears only when the track's user id matches the saved signed-in id; a
        // null user id hides it.
        if(track.getUserId() != null && track.getUserId().intValue() == UserProfile.getSavedUserId(context)) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(cv -> onMoreClick(track, item, cv));
        } else {
            moreButton.setVisibility(View.GONE);
        }

        // Recolors the header, channel name and footer from the first non-null swatch. The header
        // uses alpha factor 0.3 and the footer 0.4. If both swatches are null, the cards keep
        // the default colors reset above.
        Glide.with(context)
                .asBitmap()
                .load(item.getTitle())
                .into(new SimpleTarget() {
                    // Glide loads the bitmap with item.getTitle() as its model and calls back here
                    // once the image is decoded.
                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                        setPalette((Bitmap) resource, transition);
                    }

                    public void setPalette(Bitmap bitmap, com.bumptech.glide.request.transition.Transition glideAnimation) {
                        // Palette generation runs off the main thread and calls onGenerated later,
                        // so the tint can arrive after the rest of bind has finished.
                        androidx.palette.graphics.Palette.from(bitmap).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(androidx.palette.graphics.Palette palette) {
                                        androidx.palette.graphics.Palette.Swatch swatch;
                                        if (palette.getVibrantSwatch() != null) {
                                            swatch = palette.getVibrantSwatch();
                                        } else {
                                            swatch = palette.getMutedSwatch();
                                        }
                                        if(swatch != null) {
                                            headerCard.setCardBackgroundColor(
                                                    ColorUtils.adjustAlpha(
                                                            swatch.getRgb(),
                                                            0.3f));
                                            channelNameText.setTextColor(
                                                    swatch.getRgb());
                                            footerCard.setCardBackgroundColor(
                                                    ColorUtils.adjustAlpha(
                                                            swatch.getRgb(),
                                                            0.4f));
                                        }
                                    }
                                });
                    }
                });
        // Everything below depends on the metadata. Any exception, such as null metadata or a
        // missing "track" or "user" key, is logged, and the metadata views and their click
        // listeners are cleared.
        try {
            // The metadata views are filled from the track's object metadata, which must hold a
            // nested "track" object and either a "channel" or a "user" object.
            JSONObject collabTrackJson = item.getTrack().getObjectMetadata();
            Track collabTrack = Track.fromJson(collabTrackJson.getJSONObject("track"));

            // A channel supplies its name; otherwise the user's first and last names are joined.
            // optString turns a missing last name into an empty string, which leaves a trailing
            // space after the first name.
            String userOrChannelName =collabTrackJson.has("channel") ?
                    collabTrackJson.getJSONObject("channel").getString("name") :
                    String.format("%s %s",
                            collabTrackJson.getJSONObject("user").getString("first_name"),
                            collabTrackJson.getJSONObject("user").optString("last_name"));
            channelNameText.setText(userOrChannelName);

            // The avatar URL follows the same choice: the channel's img_url or the user's picture.
            String imageUrl = collabTrackJson.has("channel") ?
                    collabTrackJson.getJSONObject("channel").getString("img_url") :
                    collabTrackJson.getJSONObject("user").getString("picture");
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(avatarImage) {
                        // Overriding onResourceReady replaces the target's default plain bitmap
                        // with a rounded drawable built from it.
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition animation) {
                            setAvatar((Bitmap) resource, animation);
                        }
                        public void setAvatar(Bitmap bitmap, com.bumptech.glide.request.transition.Transition glideAnimation) {
                            avatarImage.setImageDrawable(
                                    AppUtils.toRoundedDrawable(context, bitmap));
                        }
                    });
            trackTitleText.setText(collabTrack.getTitle());
            // The upload time is subtracted from the current time in seconds, so it is read as
            // seconds: now 1,000,000 and upload 999,400 pass 600 to formatDuration.
            elapsedText.setText(
                    AppUtils.formatDuration(
                            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - collabTrack.getUploadTs(),
                            context
                    )
            );
            // The duration is read as milliseconds and shown as minutes:seconds; 185000 ms gives 3
            // minutes and 185 % 60 = 5 seconds, "03:05". Minutes do not wrap into hours, so
            // 3900000 ms shows "65:00".
            durationText.setText(
                    String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(collabTrack.getDuration()),
                    TimeUnit.MILLISECONDS.toSeconds(collabTrack.getDuration())%
                            TimeUnit.MINUTES.toSeconds(1))
            );

            // The avatar and channel name open the nested collaborator track's channel or user,
            // not the row's own track.
            View.OnClickListener openLinkListener = cv -> onOpenLink(collabTrack, cv);
            avatarImage.setOnClickListener(openLinkListener);
            channelNameText.setOnClickListener(openLinkListener);
            playCountText.setText(
                    String.format("%s %s",
                            AppUtils.formatCount(collabTrack.getPlaysCount()),
                            context.getResources().getString(R.string.plays)));
        } catch (Exception e) {
            Log.e(FeedTrackViewHolder.class.getName(), e.toString());
            // Clearing the Glide request stops an earlier avatar load from filling the view after
            // it has been emptied.
            Glide.with(context).clear(avatarImage);
            avatarImage.setImageDrawable(null);
            avatarImage.setOnClickListener(null);
            // Text set before the failure, such as a channel name, is overwritten here, so a
            // partly parsed metadata object shows nothing.
            channelNameText.setText("");
            channelNameText.setOnClickListener(null);
            trackTitleText.setText("");
            elapsedText.setText("");
            durationText.setText("");
            playCountText.setText("");
        }
    }
}
