/*
 * Shows the playlist as a horizontal strip of square cards that snap one at a time, fed by a
 * CursorLoader over the playlist content URI. When a preference allows it and a remote config flag
 * is off, a rating prompt covers the strip until the user rates, skips, chats or defers.
 * onActivityCreated starts the loader, onLoadFinished passes the cursor to the adapter's
 * swapCursor, and swapCursor scrolls to the row with a non-zero state and rebinds every card. bind
 * reads cursor columns by index, so PROJECTION's order must stay in step with it. Signed-out
 * comment and report clicks go through an auth dialog that targets this fragment, and
 * onActivityResult finishes the action using the view id as the request code.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.data.ObnonexContract;
import app.analytics.AppEventLogger;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import app.track.TrackEventReporter;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppPrefs;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.DeepLink;
import com.obnonex.www.obnonex.util.ShareDialogHelper;
import com.obnonex.www.obnonex.util.TrackActions;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlaylistFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Adapter over a cursor that may be null, in which case it shows no items; every card is
   * cardWidth square.
   */
  private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by bind, getItemId and swapCursor, which all move its position, so each read must
     * come straight after its own moveToPosition.
     */
    private Cursor cursor;
    /**
     * Used for both the card's width and height and to work out the side padding that centres the
     * end cards.
     */
    final int cardWidth = AppUtils.dpToPx(300);
    final int cardSpacing = AppUtils.dpToPx(8);

    /**
     * One card view that bind reuses for different rows, so each branch in bind sets the
     * visibility of the views the other branch changes.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder {
      View card;
      private Drawable defaultBackground;

      public PlaylistViewHolder(View v) {
        super(v);

        card = v;
        // Captured once so bind can restore it before each image load; otherwise a recycled card
        // would show the previous cover's palette tint until the new tint arrives.
        defaultBackground = v.findViewById(R.id.image_cover_pic).getBackground();
      }

      /**
       * Signed in, the report is filed at once; otherwise the auth dialog carries the track id and
       * onActivityResult matches R.id.report to file it afterwards.
       */
      private void onReportClicked(final int track_id, View v) {
        if(UserProfile.isLoggedIn(getContext()))
          TrackActions.report(getContext(), track_id);
        else {
          AuthDialogFragment dialog = new AuthDialogFragment();
          Bundle args = new Bundle();
          args.putSerializable("track_id", track_id);
          args.putString("title", getString(R.string.signin_report_message));
          dialog.setArguments(args);
          dialog.setTargetFragment(PlaylistFragment.this, R.id.report);
          dialog.show(getActivity().getSupportFragmentManager(), "AUTH_TAG");
        }
      }

      /**
       * No sign-in check here; the share dialog gets the track id as a long and the click is
       * logged to Firebase Analytics.
       */
      private void onShareClicked(final int track_id, View v) {
        Bundle args = new Bundle();
        args.putLong(ShareDialogFragment.TRACK_ID_ARG, track_id);
        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager(), ShareDialogFragment.class.getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(AnalyticsEvents.Event.SHARE_CLICKED, null);
      }

      /**
       * When signed out, the dialog's bundle carries both track_id and user_id, which are the two
       * extras onActivityResult reads back for R.id.comment.
       */
      private void onCommentClicked(final int track_id, View v) {
        if (UserProfile.isLoggedIn(getContext()))
          TrackActions.comment(getContext(), track_id, UserProfile.getSavedUserId(getContext()));
        else {
          AuthDialogFragment dialog = new AuthDialogFragment();
          Bundle bundle = new Bundle();
          bundle.putInt("track_id", track_id);
          bundle.putLong("user_id", UserProfile.getSavedUserId(getContext()));
          bundle.putString("title", getString(R.string.signin_comment_message));
          dialog.setArguments(bundle);
          dialog.setTargetFragment(PlaylistFragment.this, R.id.comment);
          dialog.show(getParentFragmentManager(), "AUTH_TAG");
        }
      }

      /**
       * Sends reaction value 1 when signed in; when signed out, the dialog targets the parent
       * fragment, so its result does not come to this fragment's onActivityResult, which handles
       * only comment and report.
       */
      private void onLikeClicked(final int track_id, View v) {
        if (UserProfile.isLoggedIn(getContext()))
          TrackActions.react(getContext(), track_id, 1);
        else {
          AuthDialogFragment dialog = new AuthDialogFragment();
          Bundle bundle = new Bundle();
          bundle.putInt("track_id", track_id);
          bundle.putString("title", getString(R.string.signin_like_message));
          dialog.setArguments(bundle);
          dialog.setTargetFragment(getParentFragment(), R.id.like);
          dialog.show(getParentFragmentManager(), "AUTH_TAG");
        }
      }

      /**
       * Sends reaction value 0 with no sign-in check; bind only shows the unlike button when
       * reaction_type is 1 or -2.
       */
      private void onUnlikeClicked(final int track_id, View v) {
        TrackActions.react(getContext(), track_id, 0);
      }

      /**
       * Builds a share link from the slug of "name-id"; for example, track "Night Song" with id 42
       * gives "Night Song-42" before AppUtils.slugify runs. It tries the WhatsApp package first
       * and reports event 16 after either path.
       */
      private void shareToWhatsApp(String track_name, final int track_id,
                                   View v) {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");

        // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale, so the slug stays
        // stable.
        String text = String.format(
          Locale.ENGLISH, "%s-%d", track_name, track_id);

        String escaped_url = AppUtils.slugify(text);

        text = String.format("https://www.app.example/live/%s",
                             escaped_url);

        whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
        whatsappIntent.setPackage(
          getResources().getString(R.string.whatsapp_package_name));

        try {
          startActivity(whatsappIntent);
        } catch (android.content.ActivityNotFoundException ex) {
          // Clearing the package lets any app that handles ACTION_SEND be offered when WhatsApp is
          // not installed.
          whatsappIntent.setPackage(null);
          new ShareDialogHelper(getContext()).showShareDialog(whatsappIntent);
        }
        TrackEventReporter.reportEvent(getContext(), track_id, 16, null);
      }

      /**
       * An empty URL means the card has no link; any other value is parsed and handed to DeepLink.
       */
      private void openLink(String link_url, View v) {
        if (link_url.isEmpty()) {
          return;
        }

        DeepLink.parseUri(getContext(), Uri.parse(link_url));
      }

      /**
       * Playback is left to MediaPlayerService, which gets the track id and the load action.
       */
      private void onPlayClicked(final int track_id, View v) {
        Intent intent = new Intent(getContext(), MediaPlayerService.class);
        intent.putExtra("track_id", track_id);
        intent.setAction("com.obnonex.www.obnonex.load");
        getContext().startService(intent);
      }

      /**
       * Columns follow PROJECTION: 1 track_id, 2 title, 4 img_url, 5 parent_intent used as the
       * link, 6 state, 7 type, 8 reaction_type, 9 duration in milliseconds.
       */
      void bind(int pos) {
        if (cursor == null)
          return;

        cursor.moveToPosition(pos);
        final int track_id = cursor.getInt(1);
        String img_url = cursor.getString(4);
        final String link_url = cursor.getString(5);
        String track_name = cursor.getString(2);
        int track_type = cursor.getInt(7);
        int reaction_type = cursor.getInt(8);
        int track_duration = cursor.getInt(9);

        final ImageView coverPic =
                (ImageView) card.findViewById(R.id.track_image);

        TextView duration_view = card.findViewById(R.id.duration);
        // Formats milliseconds as mm:ss. For example, 125000 ms gives 2 minutes and 125 % 60 = 5
        // seconds, so "02:05". Minutes are not wrapped at an hour, so 3700000 ms shows "61:40".
        duration_view.setText(String.format(
                Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(track_duration),
                TimeUnit.MILLISECONDS.toSeconds(track_duration) %
                        TimeUnit.MINUTES.toSeconds(1)));

        final ImageView report =
                (ImageView) card.findViewById(R.id.report);
        report.setOnClickListener(
                (v) -> onReportClicked(track_id, v));

        // Set interactivity
        View comment = card.findViewById(R.id.comment);
        View share = card.findViewById(R.id.share_view);

        // Types 2 and 3 get comments, the share dialog and like controls; every other type hides
        // comment and like and shares through WhatsApp instead.
        if (track_type == 3 || track_type == 2) {
          comment.setVisibility(View.VISIBLE);
          share.setVisibility(View.VISIBLE);
          card.findViewById(R.id.like_layout).setVisibility(View.VISIBLE);
          share.setOnClickListener(
                  (v) -> onShareClicked(track_id, v));
          comment.setOnClickListener(
                  (v) -> onCommentClicked(track_id, v));

          View like = card.findViewById(R.id.like);
          View unlike = card.findViewById(R.id.unlike);

          // Reaction 1 or -2 shows unlike, enabled only for 1; any other value shows like,
          // disabled only for -1. For example, -2 gives a visible but disabled unlike, and 0 gives
          // an enabled like.
          if (reaction_type == 1 || reaction_type == -2) {
            like.setVisibility(View.GONE);
            unlike.setVisibility(View.VISIBLE);
            unlike.setEnabled(reaction_type != -2);
          } else {
            like.setVisibility(View.VISIBLE);
            unlike.setVisibility(View.GONE);
            like.setEnabled((reaction_type != -1));
          }

          like.setOnClickListener(
                  (v) -> onLikeClicked(track_id, v));
          unlike.setOnClickListener(
                  (v) -> onUnlikeClicked(track_id, v));
        } else {
          comment.setVisibility(View.GONE);

          share.setOnClickListener(
                  (v) -> shareToWhatsApp(track_name, track_id, v));
          card.findViewById(R.id.like_layout).setVisibility(View.GONE);
        }

        View background = card.findViewById(R.id.image_cover_pic);
        // Reset before the async load so a recycled card does not keep the last row's tint.
        background.setBackground(defaultBackground);
        // Loads the cover as a bitmap off the main thread; the overriding onResourceReady sets the
        // image itself and then starts palette extraction, which is also asynchronous.
        Glide
          .with(getContext())
          .asBitmap().load(img_url)
          .into(new BitmapImageViewTarget(coverPic) {
            @Override
            public void onResourceReady(Bitmap arg0, com.bumptech.glide.request.transition.Transition transition) {
              coverPic.setImageDrawable(
                AppUtils.bitmapToDrawable(PlaylistFragment.this.getContext(), arg0));

              // Tint the card background with a colour taken from the cover
              Palette.from(arg0).generate(
                new Palette.PaletteAsyncListener() {
                  @Override
                  public void onGenerated(Palette palette) {
                    Palette.Swatch swatch;
                    // The second swatch is tried only when the first is absent; with neither, the
                    // card keeps the default background set in bind.
                    if (palette.getDominantSwatch() != null) {
                      swatch = palette.getDominantSwatch();
                    } else {
                      swatch = palette.getMutedSwatch();
                    }

                    // Fetched again inside the callback because the fragment may have detached by
                    // the time the palette is ready; with no context the tint is skipped.
                    Context context = PlaylistFragment.this.getContext();
                    if (swatch == null || context == null) {
                      return;
                    }

                    Drawable backgroundDrawable =
                        AppCompatResources.getDrawable(context, R.drawable.playlist_item_background);

                    if (backgroundDrawable == null) {
                      return;
                    }

                    // Wrapping lets DrawableCompat apply the tint on every supported API level.
                    backgroundDrawable =
                        DrawableCompat.wrap(backgroundDrawable);

                    DrawableCompat.setTint(
                        backgroundDrawable, ColorUtils.scaleColor(swatch.getRgb(), 0.55f));

                    background.setBackground(backgroundDrawable);
                  }
                });
            }
          });

        coverPic.setOnClickListener(
                (v) -> openLink(link_url, v));

        final TextView title = card.findViewById(R.id.title);
        title.setText(track_name);

        ImageButton play =
                (ImageButton) card.findViewById(R.id.play);
        View transparent_overlay =
                card.findViewById(R.id.track_image_overlay);

        // State 0 makes a playable card with title, duration, overlay and play button; a non-zero
        // state shows the social actions and report instead, and it is the row swapCursor scrolls
        // to.
        if (cursor.getInt(6) == 0) {
          card.findViewById(R.id.social_action_layout).setVisibility(View.GONE);
          card.findViewById(R.id.title).setVisibility(View.VISIBLE);
          duration_view.setVisibility(View.VISIBLE);
          report.setVisibility(View.GONE);

          transparent_overlay.setVisibility(View.VISIBLE);
          play.setVisibility(View.VISIBLE);
          View.OnClickListener listener =
              (v) -> onPlayClicked(track_id, v);
          transparent_overlay.setOnClickListener(listener);
          play.setOnClickListener(listener);
        } else {
          card.findViewById(R.id.social_action_layout).setVisibility(View.VISIBLE);
          card.findViewById(R.id.title).setVisibility(View.GONE);
          duration_view.setVisibility(View.GONE);
          transparent_overlay.setVisibility(View.GONE);
          play.setVisibility(View.GONE);
          report.setVisibility(View.VISIBLE);
        }
      }
    }

    /**
     * Half the screen width left over beside one card, used as the outer margin of the end cards
     * and as the scroll offset; for example, a 1080 px screen with a 900 px card gives 90.
     */
    public int getSidePadding() {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      return (metrics.widthPixels - cardWidth)/2;
    }

    PlaylistAdapter(Cursor cursor) {
      this.cursor = cursor;
    }

    /**
     * Walks every row and scrolls to each one with a non-zero state unless it is already the first
     * fully visible item, so with several such rows the last one wins. It then rebinds all cards,
     * and bind repositions the cursor that this walk leaves past the end.
     */
    void swapCursor(Cursor cursor) {
      this.cursor = cursor;

      if (cursor != null) {
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
          // Bring the track with a non-zero state into view
          if (cursor.getInt(6) != 0) {
            int pos = cursor.getPosition();

            if(pos != ((LinearLayoutManager)playlistView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition()) {
              // The first load, and any load while the rating prompt preference is still set,
              // jumps straight there offset by the side padding so the card is centred; later
              // loads smooth-scroll.
              if(firstLoad || AppPrefs.isShowRating(getContext())) {
                ((LinearLayoutManager) playlistView.getLayoutManager())
                        .scrollToPositionWithOffset(pos, adapter.getSidePadding());
                // Cleared only on the instant-jump path, so the first non-zero row found on the
                // first load is placed without animation.
                firstLoad = false;
              } else
                playlistView.getLayoutManager().smoothScrollToPosition(
                        playlistView, new RecyclerView.State(), pos);
            }
          }
          cursor.moveToNext();
        }
      }

      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      if (cursor == null) return 0;

      return cursor.getCount();
    }

    @Override
    public long getItemId(int pos) {
      if (cursor == null) return 0;

      cursor.moveToPosition(pos);

      return cursor.getInt(1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      PlaylistViewHolder playlistViewHolder =
              (PlaylistViewHolder)holder;
      playlistViewHolder.bind(position);

      // Set card width
      ConstraintLayout.LayoutParams layoutParams =
              new ConstraintLayout.LayoutParams(cardWidth, cardWidth);
      // The first card gets side padding on the left, the last on the right, and the others
      // cardSpacing on both sides; with a single item only the position 0 branch runs, so its
      // right margin is cardSpacing.
      if(position == 0)
        layoutParams.setMargins(
          getSidePadding(), 0, cardSpacing, 0);
      else if(position != getItemCount()-1)
        layoutParams.setMargins(cardSpacing, 0, cardSpacing, 0);
      else
        layoutParams.setMargins(
          cardSpacing, 0, getSidePadding(), 0);
      playlistViewHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
      // attachToRoot is false because RecyclerView attaches the item view itself.
      final View view = LayoutInflater
              .from(getContext())
              .inflate(R.layout.playlist_item, parent, false);
      return new PlaylistViewHolder(view);
    }
  }

  private RecyclerView playlistView;
  private PlaylistAdapter adapter;
  /**
   * Read and cleared by swapCursor to choose between jumping and smooth scrolling.
   */
  private boolean firstLoad = true;

  /**
   * Only a rating exactly equal to this sends the user to the app store; any lower rating shows
   * the feedback options.
   */
  private static int ratingThreshold = 5;
  /**
   * Values logged under the "view" or "button" key of the rating prompt's app events.
   */
  private static String ratingShownTag = "rating_shown";
  private static String ratingSkipTag = "rating_skip";
  private static String ratingGivenTag = "rating_given";
  private static String feedbackLaterTag = "feedback_later";
  private static String feedbackGivenTag = "feedback_given";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The snap helper makes the strip page one card at a time, and turning off the item animator
    // stops notifyDataSetChanged from animating every card.
    View view = inflater.inflate(R.layout.fragment_playlist, container, false);

    playlistView = view.findViewById(R.id.playlist_recycler_view);
    adapter = new PlaylistAdapter(null);
    adapter.setHasStableIds(true);
    playlistView.setAdapter(adapter);
    playlistView.setLayoutManager(
            new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    playlistView.setItemAnimator(null);
    new PagerSnapHelper().attachToRecyclerView(playlistView);

    TextView rating_top_message = view.findViewById(R.id.rating_top_message);
    RatingBar rb = view.findViewById(R.id.rating);
    // The prompt is shown only when the preference is set and the "open_media_player" remote flag
    // is false; when shown, the list is hidden behind rating_view and a shown event is logged.
    boolean ratingEnabled = AppPrefs.isShowRating(getContext());
    ratingEnabled = ratingEnabled &&
            !FirebaseRemoteConfig.getInstance().getBoolean("open_media_player");

    if (ratingEnabled) {
      Map<String, Object> properties = new HashMap<>();
      properties.put("view", ratingShownTag);
      properties.put("fragment", PlaylistFragment.class.getSimpleName());
      AppEventLogger.sendAppEvent(getContext(),
                              6,
                              5,
                              properties);

      playlistView.setVisibility(View.GONE);
      view.findViewById(R.id.rating_view).setVisibility(View.VISIBLE);

      String name = UserProfile.getUserName(getActivity());
      if (name.isEmpty()) {
        rating_top_message.setText(getResources().getString(R.string.hello));
      } else {
        // Greets with the first space-separated word of the saved name; an empty name gets the
        // plain greeting.
        name = name.split(" ")[0];
        rating_top_message.setText(
                getResources().getString(R.string.hi_name, name));
      }
    }

    view.findViewById(R.id.skip).setOnClickListener(
            (View i) -> onSkipClicked(view, i));
    rb.setOnRatingBarChangeListener(
      (RatingBar ratingBar, float rating, boolean fromUser) ->
        onRatingChanged(view, rating_top_message, ratingBar, rating, fromUser));
    view.findViewById(R.id.chat_with_us).setOnClickListener(
      (v) -> onChatWithUsClicked(view, v)
    );
    view.findViewById(R.id.later).setOnClickListener(
      (v) -> onLaterClicked(view, v));

    return view;
  }

  /**
   * Clearing the preference keeps the prompt from coming back and makes swapCursor's choice depend
   * only on firstLoad.
   */
  private void onSkipClicked(View root, View skip) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("button", ratingSkipTag);
    properties.put("fragment", PlaylistFragment.class.getSimpleName());
    AppEventLogger.sendAppEvent(getContext(),
                            2,
                            2,
                            properties);
    AppPrefs.setShowRating(getContext(), false);
    playlistView.setVisibility(View.VISIBLE);
    root.findViewById(R.id.rating_view).setVisibility(View.GONE);
  }

  /**
   * The float rating is cut to an int, so 4.5 counts as 4 and does not reach the threshold. The
   * preference is cleared for any rating, before the event is logged.
   */
  private void onRatingChanged(View root, TextView ratingTopMessage,
                               RatingBar rb, float v, boolean b) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("button", ratingGivenTag);
    int rating = (int) v;
    properties.put("rating", rating);
    properties.put("fragment", PlaylistFragment.class.getSimpleName());

    AppPrefs.setShowRating(getContext(), false);

    AppEventLogger.sendAppEvent(getContext(),
                            2,
                            2,
                            properties);

    // A top rating opens the store and returns to the list; any other rating keeps rating_view up,
    // swaps the message and shows the feedback buttons.
    if (rating == ratingThreshold) {
      root.findViewById(R.id.feedback_view).setVisibility(View.GONE);
      root.findViewById(R.id.rate_this_app).setVisibility(View.VISIBLE);
      AppUtils.openAppStore(getContext());
      root.findViewById(R.id.rating_view).setVisibility(View.GONE);
      playlistView.setVisibility(View.VISIBLE);
    } else {
      ratingTopMessage.setText(R.string.want_to_give_feedback);
      root.findViewById(R.id.feedback_view).setVisibility(View.VISIBLE);
      root.findViewById(R.id.rate_this_app).setVisibility(View.GONE);
    }
  }

  /**
   * Opens the profile URI from resources with ACTION_VIEW, then clears the preference and shows
   * the list, as the other prompt exits do.
   */
  private void onChatWithUsClicked(View root, View v) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("button", feedbackGivenTag);
    properties.put("fragment", PlaylistFragment.class.getSimpleName());
    AppEventLogger.sendAppEvent(getContext(),
                            2,
                            2,
                            properties);

    Intent whatsAppBuisnessIntent = new Intent(
      Intent.ACTION_VIEW,
      Uri.parse(getResources().getString(R.string.whats_app_buisness_profile))
    );

    startActivity(whatsAppBuisnessIntent);

    AppPrefs.setShowRating(getContext(), false);
    playlistView.setVisibility(View.VISIBLE);
    root.findViewById(R.id.rating_view).setVisibility(View.GONE);
  }

  /**
   * Deferring still clears the preference, so the prompt does not appear again in this fragment's
   * later views.
   */
  private void onLaterClicked(View root, View v) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("button", feedbackLaterTag);
    properties.put("fragment", PlaylistFragment.class.getSimpleName());
    AppEventLogger.sendAppEvent(getContext(),
                            2,
                            2,
                            properties);

    AppPrefs.setShowRating(getContext(), false);
    playlistView.setVisibility(View.VISIBLE);
    root.findViewById(R.id.rating_view).setVisibility(View.GONE);
  }

  /**
   * Order is load-bearing: bind and getItemId read these columns by index, so inserting or
   * reordering a name shifts every read.
   */
  private static final String[] PROJECTION = new String[]{
    "Playlist._id",
    "track_id",
    "title",
    "parent_entity_name",
    "img_url",
    "parent_intent",
    "state",
    "type",
    "reaction_type",
    "duration"
  };

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // With no selection, arguments or sort order, all rows come back in the provider's default
    // order.
    Loader<Cursor> loader = new CursorLoader(
      getContext(),
      ObnonexContract.Playlist.CONTENT_URI,
      PROJECTION,
      null,
      null,
      null) ;

    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader,
                             Cursor data) {
    // Each new cursor goes through swapCursor, which both scrolls and rebinds.
    adapter.swapCursor(data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Passing null drops the adapter's cursor, so the item count becomes 0 and bind returns early.
    adapter.swapCursor(null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Loader id 0; initLoader reuses an existing loader with that id and delivers its last cursor
    // instead of querying again.
    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  /**
   * Request codes are the view ids that onCommentClicked and onReportClicked set as target request
   * codes; the track and user ids are read back from the result's extras.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == R.id.comment) {
      final int track_id = data.getExtras().getInt("track_id");
      final long user_id = data.getExtras().getLong("user_id");
      TrackActions.comment(getContext(), track_id, user_id);
    } else if (requestCode == R.id.report) {
      final int track_id = data.getExtras().getInt("track_id");
      TrackActions.report(getContext(), track_id);
    }
  }
}
