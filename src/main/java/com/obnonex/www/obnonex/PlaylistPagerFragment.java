/*
 * Shows the current playlist as swipeable pages, one per track row, each with its image, title,
 * duration and actions. A CursorLoader on the playlist provider feeds a PagerAdapter that rebuilds
 * all pages whenever the cursor is swapped. After each load the pager jumps to the first row whose
 * state is not 0. Actions that need a signed-in user open an auth dialog that targets this
 * fragment; onActivityResult then runs the comment or report, picked by the request code. Pages
 * for types 2 and 3 get comment and share actions, and other types get only a direct share intent.
 */
package com.obnonex.www.obnonex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.track.TrackEventReporter;
import com.obnonex.www.obnonex.data.ObnonexContract.Playlist;
import com.obnonex.www.obnonex.track.Track;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ShareHelper;
import com.obnonex.www.obnonex.util.TrackActions;
import com.obnonex.www.obnonex.util.DeepLink;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlaylistPagerFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor> {
  private ViewPager viewPager;
  private PlaylistPagerAdapter pagerAdapter;

  private static final String[] PROJECTION = {
      "Playlist._id",
      "track_id",
      "title",
      "parent_entity_name",
      "img_url",
      "parent_intent",
      "duration",
      "state",
      "type",
  };

  /**
   * Holds the loader cursor and builds each page by moving the cursor to the page position before
   * reading.
   */
  class PlaylistPagerAdapter extends PagerAdapter {
    private Cursor cursor;

    PlaylistPagerAdapter(Cursor cursor) {
      this.cursor = cursor;
    }

    @Override
    public int getCount() {
      // Reports no pages until a cursor arrives.
      return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself as its key, so identity is enough.
      return view == object;
    }

    // Recreate every page whenever the data changes
    @Override
    public int getItemPosition(Object object) {
      // Makes notifyDataSetChanged drop and rebuild every page, so swapped cursors never leave
      // stale pages.
      return POSITION_NONE;
    }

    /**
     * Hands the share to Track.shareLink, then logs a share event to analytics with no parameters.
     */
    public void logShareEvent(
        String title, int track_id, int type, String trackFullName, View view) {
      Track.shareLink(getContext(), title, track_id, type);

      FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
      analytics.logEvent(AnalyticsEvents.SHARE, null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      LayoutInflater layoutInflater = LayoutInflater.from(getContext());
      View itemView = layoutInflater.inflate(R.layout.playlist_pager_item, null);

      if(cursor != null) {
        // Each page seeks its own row, so it does not depend on where the shared cursor was left.
        cursor.moveToPosition(position);
        final int track_id = cursor.getInt(1);
        String parentName = cursor.getString(3);
        String channelArt = cursor.getString(4);
        String directLink = cursor.getString(5);
        String title = cursor.getString(2);
        int duration = cursor.getInt(6);
        int type = cursor.getInt(8);
        // Type 2 uses the link's last path segment alone; other types prefix the parent name. With
        // parent Chan and last segment song this gives Chan-song.
        String trackFullName =
            type == 2 ?
            Uri.parse(directLink).getLastPathSegment() :
            String.format("%s-%s", parentName, Uri.parse(directLink).getLastPathSegment());

        ImageView trackImage = (ImageView)itemView.findViewById(R.id.track_image);

        View reportView = itemView.findViewById(R.id.report);
        reportView.setOnClickListener(
            view -> {
              // Signed-in users report at once. Otherwise the dialog gets request code
              // R.id.report, so onActivityResult can finish the report.
              if(UserProfile.isLoggedIn(getContext())) {
                TrackActions.report(getContext(), track_id);
              } else {
                AuthDialogFragment dialogFragment = new AuthDialogFragment();
                Bundle args = new Bundle();
                args.putSerializable("track_id", track_id);
                args.putString("title", getString(R.string.signin_report_message));
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(PlaylistPagerFragment.this, R.id.report);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "AUTH_TAG");
              }
            });

        View commentView = itemView.findViewById(R.id.comment);
        View shareView = itemView.findViewById(R.id.share_view);
        // Only types 2 and 3 get comments and the share listener; any other type hides comments
        // and uses the direct share below.
        if(type == 2 ||
            type == 3) {
          commentView.setVisibility(View.VISIBLE);
          shareView.setVisibility(View.VISIBLE);

          ShareClickListener shareClickListener =
              new ShareClickListener(
                  PlaylistPagerAdapter.this,
                  title,
                  track_id,
                  type,
                  trackFullName);

          shareView.setOnClickListener(shareClickListener);

          commentView.setOnClickListener(
              view -> {
                if(UserProfile.isLoggedIn(getContext())) {
                  TrackActions.comment(getContext(), track_id, UserProfile.getSavedUserId(getContext()));
                } else {
                  AuthDialogFragment dialogFragment = new AuthDialogFragment();
                  Bundle args = new Bundle();
                  args.putInt("track_id", track_id);
                  args.putLong("user_id", UserProfile.getSavedUserId(getContext()));
                  args.putString("title", getString(R.string.signin_comment_message));
                  dialogFragment.setArguments(args);
                  dialogFragment.setTargetFragment(PlaylistPagerFragment.this, R.id.comment);
                  // The request code R.id.comment routes the result to the comment branch of
                  // onActivityResult.
                  dialogFragment.show(getFragmentManager(), "AUTH_TAG");
                }
              });
        } else {
          commentView.setVisibility(View.GONE);

          shareView.setOnClickListener(
              view -> {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The link path is the slug of the title and id. For example, title Song with id 7
                // is slugified from Song-7.
                intent.putExtra(Intent.EXTRA_TEXT, String.format("https://www.audiolive.example/live/%s", AppUtils.slugify(String.format(Locale.ENGLISH, "%s-%d", title, track_id))));
                // Targets the package named in a string resource first.
                intent.setPackage(getResources().getString(R.string.whatsapp_package_name));

                // Fall back to the generic share chooser when the package is not installed
                try {
                  startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                  intent.setPackage(null);
                  ShareHelper shareHelper = new ShareHelper(getContext());
                  shareHelper.share(intent);
                }

                // Reports event code 16 for this track once the share is started or handed to the
                // chooser.
                TrackEventReporter.reportEvent(getContext(), track_id, 16, null);
              });
        }

        Glide.with(getContext()).asBitmap()
            .load(channelArt)
            .into(new TrackImageTarget(PlaylistPagerAdapter.this, trackImage, trackImage));

        trackImage.setOnClickListener(
            (view) -> {
              // An empty link is ignored; otherwise the app's deep link handling opens it.
              if(!directLink.isEmpty()) {
                DeepLink.parseUri(getContext(), Uri.parse(directLink));
              }
            });

        ((TextView)itemView.findViewById(R.id.title)).setText(title);
        // Type 1 hides the duration. The text uses minutes and leftover seconds, so 125,000 ms
        // shows 2:05.
        itemView.findViewById(R.id.duration).setVisibility(
            type == 1 ? View.GONE : View.VISIBLE);
        ((TextView)itemView.findViewById(R.id.duration)).setText(
            String.format(Locale.ENGLISH, "%d:%02d",
                          TimeUnit.MILLISECONDS.toMinutes(duration),
                          TimeUnit.MILLISECONDS.toSeconds(duration) %
                          TimeUnit.MINUTES.toSeconds(1)));

        ImageButton playButton = (ImageButton)itemView.findViewById(R.id.play);
        // State 0 gets a play button and grey border. Any other state gets the report action, a
        // green border and the wobble animation.
        if(cursor.getInt(7) == 0) {
          reportView.setVisibility(View.GONE);
          playButton.setVisibility(View.VISIBLE);
          trackImage.setBackground(
              ContextCompat.getDrawable(getContext(), R.drawable.circular_border_grey));
          // Asks the player service to load this track by id through its load action.
          playButton.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), MediaPlayerService.class);
            intent.putExtra("track_id", track_id);
            intent.setAction("com.obnonex.www.obnonex.load");
            getContext().startService(intent);
          });
        } else {
          playButton.setVisibility(View.GONE);
          reportView.setVisibility(View.VISIBLE);
          trackImage.setBackground(
              ContextCompat.getDrawable(getContext(), R.drawable.circular_border_green));

          ImageView playingAnimation = (ImageView)itemView.findViewById(R.id.whatsapp_icon);
          Animation animation =
              AnimationUtils.loadAnimation(getContext(), R.anim.wobble);
          playingAnimation.startAnimation(animation);
        }
      }

      container.addView(itemView);
      return itemView;
    }

    /**
     * Replaces the cursor and triggers a full page rebuild through getItemPosition.
     */
    void swapCursor(Cursor cursor) {
      this.cursor = cursor;
      notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the page view that instantiateItem added.
      container.removeView((View)object);
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_playlist_pager, container, false);
    viewPager = (ViewPager)view.findViewById(R.id.playlist_pager);
    // The page margin is in pixels, not density-independent units.
    viewPager.setPageMargin(24);

    // The pager starts empty until the loader delivers a cursor.
    pagerAdapter = new PlaylistPagerAdapter(null);
    viewPager.setAdapter(pagerAdapter);

    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Dispatches on the request code set when the auth dialog was shown, reading the track id, and
    // for comments the user id, from the returned extras.
    switch(requestCode) {
      case R.id.comment: {
        int trackId = intent.getExtras().getInt("track_id");
        long userId = intent.getExtras().getLong("user_id");
        TrackActions.comment(getContext(), trackId, userId);
        break;
      }

      case R.id.report: {
        int trackId = intent.getExtras().getInt("track_id");
        TrackActions.report(getContext(), trackId);
        break;
      }

      default:
        break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    pagerAdapter.swapCursor(null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The adapter keeps this same cursor, but each page seeks its own position, so the scan below
    // does not disturb the pages.
    pagerAdapter.swapCursor(data);

    // Show the page of the first active track
    if(data != null && data.moveToFirst()) {
      // Stops at the first row with a nonzero state; if there is none, the current page is left
      // unchanged.
      while(!data.isAfterLast()) {
        int state = data.getInt(7);
        if(state != 0) {
          viewPager.setCurrentItem(data.getPosition());
          break;
        }
        data.moveToNext();
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Starts loader 0, whose results come back to this fragment's callbacks.
    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Loads all playlist rows with no filter or sort order, so page order is whatever the provider
    // returns.
    return new CursorLoader(
        getContext(),
        Playlist.CONTENT_URI,
        PROJECTION,
        null,
        null,
        null);
  }
}
