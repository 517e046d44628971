/*
 * Binds one home-feed entry to a RecyclerView card and turns its clicks into navigation, reactions
 * and playback. bindTrack first resets the card colours and fills the header and counters from the
 * entry's extras. It then parses the feed track's object metadata for the played track, its owner
 * and the owner's image, loads the avatar with Glide and tints the cards from a Palette of it.
 * Click lambdas capture the Track objects of the current bind, so each rebind replaces them.
 * Artwork clicks record an impression from the TrackableEntry values, then queue the played track
 * through startPlayback.
 */
package feed.ui;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.palette.graphics.Palette;
import app.feed.PlaybackHost;

import tracking.PlaybackTracker;

import app.profile.UserProfile;

import app.tracking.PlacementEvents;
import app.tracking.ImpressionTracker;
import app.tracking.TrackableEntry;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.media3.ui.LegacyPlayerControlView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.ReactionProfileListActivity;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.ColorUtils;

import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.data.Schedule;
import app.data.FeedItemHolder;

public class FeedTrackViewHolder extends RecyclerView.ViewHolder implements TrackableEntry {
   LegacyPlayerControlView playerControlView;
   ImageView badgeImage;
   TextView categoryText;
   TextView channelNameText;
   CardView footerCard;
   CardView headerCard;
   /**
    * These colours are read in the constructor before any tint and restored at the start of each
    * bind, so a Palette tint from an earlier item does not carry over.
    */
   private ColorStateList defaultHeaderColor;
   private ColorStateList defaultChannelNameColors;
   private ColorStateList defaultFooterColor;
   View addToPlaylistButton;
   private Context context;
   int index;
   View reactButton;
   TextView reactCountText;
   TextView reactLabelText;
   /**
    * Supplies the shared player for inline playback and receives sign-in prompts and the
    * more-button action.
    */
   protected PlaybackHost actionListener;
   ImageView artworkView;
   ImageView avatarImage;
   TextView descriptionText;
   TextView likeCountText;
   TextView likeLabelText;
   TextView primaryText;
   View profileButton;
   TextView timeText;
   TextView trackTitleText;
   View audioIndicator;
   TextView durationText;
   TextView statsText;
   View videoIndicator;
   View downloadButton;
   View stopButton;

   public FeedTrackViewHolder(View itemView, Context context, PlaybackHost actionListener) {
      super(itemView);
      this.context = context;
      this.actionListener = actionListener;
      this.primaryText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_primary);
      this.descriptionText = itemView.findViewById(com.obnonex.www.obnonex.R.id.extended_text);
      this.categoryText = itemView.findViewById(com.obnonex.www.obnonex.R.id.date_text);
      this.channelNameText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_channel_name);
      this.avatarImage = itemView.findViewById(com.obnonex.www.obnonex.R.id.image_avatar);
      this.trackTitleText = itemView.findViewById(com.obnonex.www.obnonex.R.id.track_title_text);
      this.timeText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_time);
      this.statsText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_stats);
      this.durationText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_duration);
      this.reactButton = itemView.findViewById(com.obnonex.www.obnonex.R.id.button_react);
      this.addToPlaylistButton = itemView.findViewById(com.obnonex.www.obnonex.R.id.btn_more);
      this.artworkView = itemView.findViewById(com.obnonex.www.obnonex.R.id.image_art);
      this.reactCountText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_react_count);
      this.downloadButton = itemView.findViewById(com.obnonex.www.obnonex.R.id.button_download);
      this.stopButton = itemView.findViewById(com.obnonex.www.obnonex.R.id.btn_stop);
      this.likeCountText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_like_count);
      this.profileButton = itemView.findViewById(com.obnonex.www.obnonex.R.id.button_profile);
      this.likeLabelText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_like);
      this.reactLabelText = itemView.findViewById(com.obnonex.www.obnonex.R.id.text_react);
      this.badgeImage = itemView.findViewById(com.obnonex.www.obnonex.R.id.image_badge);
      this.playerControlView = itemView.findViewById(com.obnonex.www.obnonex.R.id.player_view);
      this.videoIndicator = itemView.findViewById(com.obnonex.www.obnonex.R.id.video_indicator);
      this.audioIndicator = itemView.findViewById(com.obnonex.www.obnonex.R.id.audio_indicator);
      this.headerCard = itemView.findViewById(com.obnonex.www.obnonex.R.id.card_view);
      this.footerCard = itemView.findViewById(com.obnonex.www.obnonex.R.id.footer_card_view);
      // The defaults come from the inflated layout, so headerCard, channelNameText and footerCard
      // must exist in it or the constructor throws a NullPointerException.
      this.defaultHeaderColor = this.headerCard.getCardBackgroundColor();
      this.defaultChannelNameColors = this.channelNameText.getTextColors();
      this.defaultFooterColor = this.footerCard.getCardBackgroundColor();
   }

   /**
    * Kind 2 opens ChannelActivity with the channel id and kind 3 opens UserActivity with the user
    * id; any other kind does nothing. The header texts use this, so it acts on the feed track.
    */
   private void openProfile(Track track, View view) {
      if (track.getKind() == 2) {
         Intent channelIntent = new Intent(this.context, ChannelActivity.class);
         channelIntent.putExtra("channel_id", track.getChannelId());
         channelIntent.setFlags(67108864);
         this.context.startActivity(channelIntent);
      } else if (track.getKind() == 3) {
         Intent userIntent = new Intent(this.context, UserActivity.class);
         // getUserId() is unboxed here, so a kind-3 track needs a non-null user id. The value is
         // narrowed to int and then passed as a Long extra.
         int userId = track.getUserId().intValue();
         userIntent.putExtra("user_id", Long.valueOf((long)userId));
         userIntent.setFlags(67108864);
         this.context.startActivity(userIntent);
      }
   }

   /**
    * When signed in, sends reaction value 1 for the track. Otherwise asks the host to show the
    * sign-in-to-like message with event code 113.
    */
   private void onDownloadClick(Track track, View view) {
      if (UserProfile.isLoggedIn(this.context)) {
         IntentUtils.updateReaction(this.context, track.getTrackId(), 1);
      } else {
         this.actionListener.trackEvent(track.getTrackId(), this.context.getResources().getString(R.string.signin_to_like), 113);
      }
   }

   /**
    * Sends reaction value 0, the counterpart of onDownloadClick, with no sign-in check.
    */
   private void onStopClick(Track track, View view) {
      IntentUtils.updateReaction(this.context, track.getTrackId(), 0);
   }

   private void openLikesList(Track track, View view) {
      Intent intent = new Intent(this.context, ReactionProfileListActivity.class);
      intent.putExtra(ReactionProfileListActivity.EXTRA_TRACK_ID, Long.valueOf(track.getTrackId()));
      intent.setFlags(67108864);
      this.context.startActivity(intent);
   }

   /**
    * Signed-in users get the comment list for the track, with the owner id, or 0 when the track
    * has no user id. Others get the sign-in-to-comment message with code 111.
    */
   private void openComments(Track track, View view) {
      if (UserProfile.isLoggedIn(this.context)) {
         int trackId = track.getTrackId();
         long userId;
         if (track.getUserId() != null) {
            userId = track.getUserId().intValue();
         } else {
            userId = 0L;
         }

         IntentUtils.openCommentList(this.context, trackId, userId);
      } else {
         this.actionListener.trackEvent(track.getTrackId(), this.context.getResources().getString(R.string.signin_to_comment), 111);
      }
   }

   private void onMoreClick(Track track, View view) {
      this.actionListener.setPlaybackState(track.getTrackId());
   }

   /**
    * Records the click against the feed track's id, with this holder's entity type, adapter
    * position and placement. It then plays the track parsed from the metadata, tagged with the
    * feed track.
    */
   private void onArtworkClick(Track feedTrack, Track playedTrack, String imageUrl, String ownerName, View view) {
      ImpressionTracker.getInstance(this.context).recordClick(PlacementEvents.buildEventWithCurrentTime(this.getEntityType(), String.valueOf(feedTrack.getTrackId()), this.getItemPosition(), this.getPlacement(), this.context), this.getEntityType(), String.valueOf(feedTrack.getTrackId()), this.getItemPosition(), this.getPlacement());
      this.startPlayback(playedTrack, imageUrl, ownerName, feedTrack);
   }

   /**
    * Routes like openProfile but receives the track parsed from the metadata, so avatar and
    * owner-name clicks open the played track's channel or user.
    */
   private void openTrackProfile(Track track, View view) {
      if (track.getKind() == 2) {
         Intent channelIntent = new Intent(this.context, ChannelActivity.class);
         channelIntent.putExtra("channel_id", track.getChannelId());
         channelIntent.setFlags(67108864);
         this.context.startActivity(channelIntent);
      } else if (track.getKind() == 3) {
         Intent userIntent = new Intent(this.context, UserActivity.class);
         int userId = track.getUserId().intValue();
         userIntent.putExtra("user_id", Long.valueOf((long)userId));
         userIntent.setFlags(67108864);
         this.context.startActivity(userIntent);
      }
   }

   @Override
   public int getItemPosition() {
      // This is RecyclerView.NO_POSITION (-1) when the holder has no adapter position, and that
      // value then goes into the impression event.
      return this.getAdapterPosition();
   }

   @Override
   public int getEntityType() {
      // A fixed entity type of 2 is reported with impressions. onArtworkClick sends the feed
      // track's id rather than getEntityId.
      return 2;
   }

   @Override
   public String getEntityId() {
      return String.valueOf(this.index);
   }

   @Override
   public String getPlacement() {
      return "home_feed";
   }

   public void bindTrack(FeedItemHolder item) {
      // A null item or null extras leaves every view, click listeners included, as the previous
      // bind left it.
      if (item != null && item.getExtras() != null) {
         // Reset before anything else so the tint from a recycled bind does not survive; the
         // Palette callback below may recolour these later.
         this.headerCard.setCardBackgroundColor(this.defaultHeaderColor);
         this.channelNameText.setTextColor(this.defaultChannelNameColors);
         this.footerCard.setCardBackgroundColor(this.defaultFooterColor);
         Track track = item.getExtras().getChannel();
         Schedule schedule = item.getExtras().getDetails();
         User user = item.getExtras().getProfile();
         String primaryLabel;
         // Kind 2 shows the schedule's slug. Every other kind shows the user's first and last
         // name, e.g. "Ana Lima", so those kinds need a non-null user.
         if (track.getKind() == 2) {
            primaryLabel = schedule.getSlug();
         } else {
            primaryLabel = String.format("%s %s", user.getFirstName(), user.getLastName());
         }

         this.primaryText.setText(primaryLabel);
         this.categoryText.setText(AppUtils.formatRelativeTime(this.context, track.getUploadTs()).toLowerCase());
         this.descriptionText.setText(track.getTitle().trim());
         TextView textView = this.descriptionText;
         byte visibility;
         // 8 is View.GONE and 0 is View.VISIBLE, so a title that is blank after trimming hides the
         // description entirely.
         if (track.getTitle().trim().isEmpty()) {
            visibility = 8;
         } else {
            visibility = 0;
         }

         textView.setVisibility(visibility);
         // Version 2 shows the host's player with the video indicator and version 1 with the audio
         // indicator; both need a non-null player. Any other version, or no player, shows the
         // artwork and detaches the player from this view.
         int mediaType = item.getExtras().getVersion();
         if (mediaType == 2 && this.actionListener.getPlayer() != null) {
            this.artworkView.setVisibility(View.GONE);
            this.playerControlView.setPlayer(this.actionListener.getPlayer());
            this.playerControlView.show();
            this.audioIndicator.setVisibility(View.GONE);
            this.videoIndicator.setVisibility(View.VISIBLE);
         } else if (mediaType == 1 && this.actionListener.getPlayer() != null) {
            this.artworkView.setVisibility(View.GONE);
            this.playerControlView.setPlayer(this.actionListener.getPlayer());
            this.playerControlView.show();
            this.audioIndicator.setVisibility(View.VISIBLE);
            this.videoIndicator.setVisibility(View.GONE);
         } else {
            this.artworkView.setVisibility(View.VISIBLE);
            this.playerControlView.hide();
            this.playerControlView.setPlayer(null);
            this.audioIndicator.setVisibility(View.GONE);
            this.videoIndicator.setVisibility(View.GONE);
         }

         View.OnClickListener ownerListener = view -> this.openProfile(track, view);
         this.primaryText.setOnClickListener(ownerListener);
         this.categoryText.setOnClickListener(ownerListener);
         // The reaction type picks the button: 1 and -2 show stop, any other value shows download.
         // -2 disables stop and -1 disables download. So 0 gives an enabled download button, -1 a
         // disabled one, and 1 an enabled stop button.
         if (track.getReactionType() != 1 && track.getReactionType() != -2) {
            this.downloadButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
            this.downloadButton.setEnabled(track.getReactionType() != -1);
         } else {
            this.downloadButton.setVisibility(View.GONE);
            this.stopButton.setVisibility(View.VISIBLE);
            this.stopButton.setEnabled(track.getReactionType() != -2);
         }

         View.OnClickListener downloadListener = view -> this.onDownloadClick(track, view);
         this.downloadButton.setOnClickListener(downloadListener);
         this.stopButton.setOnClickListener(view -> this.onStopClick(track, view));
         View.OnClickListener likesListener = view -> this.openLikesList(track, view);
         View.OnClickListener profileListener;
         // The profile button opens the likes list only when there is at least one like. With
         // none, it acts like the download button.
         if (track.getLikesCount() > 0) {
            profileListener = likesListener;
         } else {
            profileListener = downloadListener;
         }

         this.profileButton.setOnClickListener(profileListener);
         this.likeCountText.setText(AppUtils.formatCount(track.getLikesCount()));
         // The count shows only from one like up and the label turns active from one. The plural
         // label needs more than one, so 0 and 1 both use feed_like.
         visibility = 8;
         textView = this.likeCountText;
         if (track.getLikesCount() > 0) {
            visibility = 0;
         }

         textView.setVisibility(visibility);
         TextView labelView = this.likeLabelText;
         int resourceId;
         if (track.getLikesCount() > 1) {
            resourceId = R.string.feed_likes;
         } else {
            resourceId = R.string.feed_like;
         }

         labelView.setText(resourceId);
         labelView = this.likeLabelText;
         Resources resources;
         if (track.getLikesCount() > 0) {
            resources = this.context.getResources();
            resourceId = R.color.feed_label_active;
         } else {
            resources = this.context.getResources();
            resourceId = R.color.feed_label_idle;
         }

         labelView.setTextColor(resources.getColor(resourceId));
         // Comments follow the same rules as likes: count hidden at 0, plural label above 1,
         // active colour from 1.
         View.OnClickListener commentsListener = view -> this.openComments(track, view);
         this.reactCountText.setText(String.valueOf(track.getCommentsCount()));
         this.reactButton.setOnClickListener(commentsListener);
         textView = this.reactCountText;
         // resourceId holds a visibility value here and is then reused for the string and colour
         // resource ids below.
         resourceId = 8;
         if (track.getCommentsCount() > 0) {
            resourceId = 0;
         }

         textView.setVisibility(resourceId);
         textView = this.reactLabelText;
         if (track.getCommentsCount() > 1) {
            resourceId = R.string.feed_comments;
         } else {
            resourceId = R.string.feed_comment;
         }

         textView.setText(resourceId);
         TextView reactLabel = this.reactLabelText;
         Resources reactResources;
         if (track.getCommentsCount() > 0) {
            reactResources = this.context.getResources();
            resourceId = R.color.feed_label_active;
         } else {
            reactResources = this.context.getResources();
            resourceId = R.color.feed_label_idle;
         }

         reactLabel.setTextColor(reactResources.getColor(resourceId));
         // The more button passes the track id to the host's setPlaybackState.
         this.addToPlaylistButton.setOnClickListener(view -> this.onMoreClick(track, view));

         // Any missing key or JSON error is logged and ends the bind. Views set above keep the new
         // values, and the texts and click listeners below are cleared.
         try {
            // The metadata comes from the feed track. A null object, a missing key or a value of
            // the wrong JSON type throws and ends in the catch.
            JSONObject metadata = item.getExtras().getChannel().getObjectMetadata();
            // The nested "track" object is the item actually played, and it feeds the title, time,
            // duration, stats and artwork click.
            final Track playedTrack = Track.fromJson(metadata.getJSONObject("track"));
            // A "channel" object takes priority and its name is used. Otherwise the user's
            // first_name is required and last_name is optional; optString gives an empty string
            // when it is absent, so the result is "Ana " with a trailing space.
            String ownerName = metadata.has("channel") ? metadata.getJSONObject("channel").getString("name") : String.format("%s %s", metadata.getJSONObject("user").getString("first_name"), metadata.getJSONObject("user").optString("last_name"));
            this.channelNameText.setText(ownerName);
            String imageUrl;
            // The image follows the same choice: the channel's img_url or the user's picture, each
            // required.
            if (metadata.has("channel")) {
               imageUrl = metadata.getJSONObject("channel").getString("img_url");
            } else {
               imageUrl = metadata.getJSONObject("user").getString("picture");
            }

            // Loaded as a Bitmap so the callback can round it and also feed it to Palette.
            Glide.with(this.context).asBitmap().load(imageUrl).into(new ViewTarget(this.avatarImage) {
               @Override
               public void onResourceReady(Object resource, Transition transition) {
                  // Forwards the untyped resource to onBitmapReady as a Bitmap.
                  this.onBitmapReady((Bitmap)resource, transition);
               }

               public void onBitmapReady(Bitmap bitmap, Transition transition) {
                  avatarImage.setImageDrawable(AppUtils.toRoundedDrawable(context, bitmap));
                  // Tint the cards and the channel name with a colour taken from the avatar.
                  Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                     @Override
                     public void onGenerated(Palette palette) {
                        // The first swatch is used if present, otherwise the second. With neither,
                        // the card and text keep the default colours set in bindTrack.
                        Palette.Swatch swatch;
                        if (palette.getVibrantSwatch() != null) {
                           swatch = palette.getVibrantSwatch();
                        } else {
                           swatch = palette.getDominantSwatch();
                        }

                        if (swatch != null) {
                           headerCard.setCardBackgroundColor(ColorUtils.adjustColor(swatch.getRgb(), 0.3F));
                           channelNameText.setTextColor(swatch.getRgb());
                           footerCard.setCardBackgroundColor(ColorUtils.adjustColor(swatch.getRgb(), 0.4F));
                        }

                     }
                  });
               }
            });
            this.trackTitleText.setText(playedTrack.getTitle());
            TextView valueText = this.timeText;
            // Elapsed seconds are the current time converted from milliseconds minus the upload
            // timestamp; e.g. 1000600 − 1000000 passes 600 to formatDuration.
            valueText.setText(AppUtils.formatDuration(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - playedTrack.getUploadTs(), this.context));
            valueText = this.durationText;
            Locale locale = Locale.ENGLISH;
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // The duration is in milliseconds. 185000 gives 3 minutes and 185 mod 60 = 5 seconds,
            // printed "03:05". Values of 100 minutes or more print three digits, e.g. "100:00".
            // Locale.ENGLISH keeps the digits ASCII.
            Object[] durationParts = new Object[]{unit.toMinutes(playedTrack.getDuration()), unit.toSeconds(playedTrack.getDuration()) % TimeUnit.MINUTES.toSeconds(1L)};
            valueText.setText(String.format(locale, "%02d:%02d", durationParts));
            // imageUrl and ownerName are effectively final, so the lambda captures this bind's
            // values.
            this.artworkView.setOnClickListener(view -> this.onArtworkClick(track, playedTrack, imageUrl, ownerName, view));
            View.OnClickListener trackOwnerListener = view -> this.openTrackProfile(playedTrack, view);
            this.avatarImage.setOnClickListener(trackOwnerListener);
            this.channelNameText.setOnClickListener(trackOwnerListener);
            // Shows the plays count formatted by AppUtils.formatCount, followed by the feed_plays
            // string.
            this.statsText.setText(String.format("%s %s", AppUtils.formatCount(playedTrack.getPlaysCount()), this.context.getResources().getString(R.string.feed_plays)));
         } catch (Exception e) {
            // Catches any Exception, not only JSONException, so a null metadata object or a
            // failing formatter also ends here.
            Log.e(FeedTrackViewHolder.class.getName(), e.toString());
            // Cancels any avatar load this bind or an earlier one started, so a bitmap still in
            // flight is not delivered to this avatar.
            Glide.with(this.context).clear(this.avatarImage);
            this.avatarImage.setImageDrawable(null);
            this.channelNameText.setText("");
            this.trackTitleText.setText("");
            this.timeText.setText("");
            this.durationText.setText("");
            this.statsText.setText("");
            this.artworkView.setOnClickListener(null);
            this.avatarImage.setOnClickListener(null);
            this.channelNameText.setOnClickListener(null);
         }
      }

   }

   /**
    * Builds a one-entry queue from the played track and starts it in MediaPlayerService, then
    * begins PlaybackTracker tracking. Both calls use the feed track's id, not the played track's.
    */
   public void startPlayback(Track track, String imageUrl, String ownerName, Track feedTrack) {
      ContentValues values = Track.toContentValues(track);
      // ContentValues.put replaces any value toContentValues stored under the same key, so
      // track_id ends up as the feed track's id.
      values.put("track_id", feedTrack.getTrackId());
      values.put("parent_entity_name", ownerName);
      values.put("img_url", imageUrl);
      // Uses the holder's runtime class name, which is FeedTrackViewHolder unless the class is
      // subclassed.
      values.put("activity", this.getClass().getName());
      Vector queue = new Vector(1);
      queue.add(values);
      MediaPlayerService.enqueueAndLoad(this.context, queue, feedTrack.getTrackId(), 0);
      PlaybackTracker.startTracking(this.context, feedTrack.getTrackId(), this.getClass().getSimpleName());
   }
}
