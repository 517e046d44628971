/*
 * Shows a scrolling home feed made of a horizontal row of channels, a horizontal row of live
 * stations, the paged feed tracks and, when needed, a trailing loading or retry row. A
 * FeedViewModel scoped to the host activity publishes LiveData, and the observers set up in
 * onCreateView push each stream into one FeedAdapter setter. FeedAdapter shifts feed items down by
 * the two section rows. Tapping a track or a station turns the visible list into a queue of
 * ContentValues and hands it to MediaPlayerService. Actions that need sign-in open
 * AuthDialogFragment with this fragment as target, and the outcome returns through
 * onActivityResult under the same request code. A change to the "id" preference reloads the feed.
 */
package com.obnonex.www.obnonex;

import androidx.lifecycle.ViewModelProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import app.analytics.AppEventLogger;
import com.obnonex.www.obnonex.channel.FetchChannelList;
import com.obnonex.www.obnonex.channel.Channel;
import com.obnonex.www.obnonex.live.FetchLiveStationList;
import com.obnonex.www.obnonex.live.LiveStationItem;
import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.data.LiveStationEntity;
import com.obnonex.www.obnonex.data.FeedEntity;
import com.obnonex.www.obnonex.feed.FeedDiffCallback;
import com.obnonex.www.obnonex.feed.FeedItem;
import com.obnonex.www.obnonex.feed.FeedViewModel;
import com.obnonex.www.obnonex.track.CustomizePlaylist;
import com.obnonex.www.obnonex.track.Track;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.util.HeaderPagedListAdapter;
import com.obnonex.www.obnonex.util.LoadState;
import com.obnonex.www.obnonex.util.ImageLoader;
import com.obnonex.www.obnonex.util.CountFormatter;
import com.obnonex.www.obnonex.util.TrackActions;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class FeedFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Value of the "button" property in the analytics event sent when a channel card in the
   * horizontal channel row is tapped.
   */
  private static  String              CHANNEL_CARD_BUTTON   = "channel_card";
  /**
   * Value of the "button" property in the analytics event sent when a feed track's play area is
   * tapped.
   */
  private static  String              PLAY_BUTTON_NAME      = "play_button";
  /**
   * Value of the "fragment" property in the play event; the channel card event builds its
   * "fragment" value from the class's simple name instead.
   */
  private static  String              FRAGMENT_NAME         = "FeedFragment";
  /**
   * Intent extra key under which the likes list screen gets the track id, stored as a Long.
   */
  public   static String              TRACK_ID_EXTRA        = "track_id";
  /**
   * Written as "parent_entity_name" for every live station entry in the queue built by
   * playLiveStations.
   */
  public   static String              RADIO_PARENT_NAME     = "Radio";
  /**
   * Created in onCreateView; playFeed reads its current paged list to build the play queue.
   */
  private         FeedFragment.FeedAdapter feedAdapter;
  /**
   * Obtained with the activity as owner, so other fragments of the same activity that ask for
   * FeedViewModel get this same instance. The holders' click listeners call it directly.
   */
  private         FeedViewModel        viewModel;

  /**
   * Adapter for the horizontal channel list inside the channel section. Each ChannelSectionHolder
   * creates its own instance.
   */
  class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChannelEntity> channels = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row. The list must not
     * be null, since getItemCount calls size() on it.
     */
    void setChannels(List<ChannelEntity> channels) {
      this.channels = channels;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
      View channelListItem = layoutInflater.inflate(R.layout.horizontal_channel_list_item, viewGroup, false);
      return new ChannelViewHolder(channelListItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int i) {
      ((ChannelViewHolder) x).bind(channels.get(i));
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
      View      root;
      ImageView image;
      TextView  titleText;
      TextView  subtitleText;

      ChannelViewHolder(View itemView) {
        super(itemView);
        root          = itemView;
        image         = (ImageView) itemView.findViewById(R.id.channel_image);
        titleText     = (TextView) itemView.findViewById(R.id.title);
        subtitleText  = (TextView) itemView.findViewById(R.id.subtitle);
      }

      /**
       * Sets the picture, the name and the category label, then attaches a click listener bound to
       * this channel. Because the listener is attached on every bind, a recycled holder opens the
       * channel it currently shows.
       */
      void bind(ChannelEntity channel) {
        Glide.with(FeedFragment.this.getContext()).load(channel.getImgUrl()).into(image);
        titleText.setText(channel.getName());
        subtitleText.setText(Channel.CATEGORIES.get(channel.getCategory()));

        // Opens ChannelActivity for this channel and logs an analytics event with the host
        // activity name, this fragment's class name, the channel card button name and the channel
        // id. The activity name is read when the click happens.
        root.setOnClickListener(v -> {
          Intent channelIntent = new Intent(FeedFragment.this.getContext(), ChannelActivity.class);
          channelIntent.putExtra("channel_id", channel.getChannelId());
          channelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          FeedFragment.this.startActivity(channelIntent);
          Map<String, Object> properties = new HashMap<>();
          properties.put("activity", FeedFragment.this.getActivity().getClass().getSimpleName());
          properties.put("fragment", FeedFragment.class.getSimpleName());
          properties.put("button", CHANNEL_CARD_BUTTON);
          properties.put("channel_id", channel.getChannelId());
          AppEventLogger.sendAppEvent(FeedFragment.this.getContext(), 2, 2, properties);
        });
      }
    }
  }

  /**
   * Adapter for the horizontal live station list. FeedAdapter holds a single instance, attaches it
   * to the station section and may update it directly without rebinding that section.
   */
  class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LiveStationItem> stations = new ArrayList<>();

    @Override
  public     int getItemCount() {
      return stations.size();
    }

    /**
     * Keeps the caller's list itself and redraws all rows. The same list reference is what a
     * station tap passes on as the whole play queue.
     */
    void setStations(List<LiveStationItem> stations) {
      this.stations = stations;
      notifyDataSetChanged();
    }

    @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      LayoutInflater layoutInflater   = LayoutInflater.from(viewGroup.getContext());
      View stationView          = layoutInflater.inflate(R.layout.live_station_horizontal_list_item, viewGroup, false);
      return new StationViewHolder(stationView);
    }

    @Override
  public     void onBindViewHolder(RecyclerView.ViewHolder x, int i) {
      ((StationViewHolder) x).bind(stations.get(i));
    }

    class StationViewHolder extends RecyclerView.ViewHolder {
      View      root;
      ImageView image;
      TextView  nameText;
      TextView  languageText;
      ProgressBar progressBar;

      StationViewHolder(View itemView) {
        super(itemView);
        root          = itemView;
        image         = (ImageView) itemView.findViewById(R.id.live_station_image);
        nameText      = (TextView) itemView.findViewById(R.id.live_station_name);
        languageText  = (TextView) itemView.findViewById(R.id.live_station_language);
        progressBar   = (ProgressBar) itemView.findViewById(R.id.live_station_progress_bar);
      }

      /**
       * Colours the station picture by playback state and shows the spinner only for state 1. A
       * tap queues every station in the adapter's current list and starts at this one.
       */
      void bind(LiveStationItem entry) {
        final LiveStationEntity station = entry.getLiveStationEntity();
        // Loads the picture as a bitmap and delivers it to a StationImageTarget built from this
        // holder and the picture view.
        Glide.with(FeedFragment.this.getContext()).asBitmap().load(station.getImgUrl()).
                into(new StationImageTarget(this, image));
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the row does not
        // shift when loading ends.
        progressBar.setVisibility(entry.getState() == 1 ? View.VISIBLE : View.INVISIBLE);
        // state 2: playing, state 1: loading
        if (entry.getState() == 2) {
          image.setBackground(ContextCompat.getDrawable(FeedFragment.this.getContext(), R.drawable.circular_border_green));
        } else {
          if (entry.getState() == 1) {
            image.setBackground(null);
          } else {
            // Any state other than 1 or 2 gets the dotted grey border.
            image.setBackground(ContextCompat.getDrawable(FeedFragment.this.getContext(), R.drawable.light_grey_dotted_circular_border));
          }
        }
        nameText.setText(station.getName());
        languageText.setText(Channel.LANGUAGE_TO_NAME.get(station.getLanguage()));
        // Passes the adapter's whole current list, so the player gets every station in list order,
        // with the tapped station's id as the one to start.
        root.setOnClickListener(v -> getFeedFragment().playLiveStations(StationAdapter.this.stations, station.getLiveStationId()));
      }
    }

    /**
     * Gives the click lambda a reference to the outer fragment so it can call the private
     * playLiveStations.
     */
    private FeedFragment getFeedFragment() {
      return FeedFragment.this;
    }
  }

  @Override
  public void onDetach() {
    // Must name the same preferences file as the registration in onAttach(Context) so that the listener
    // is removed.
    getContext().getSharedPreferences("com.obnonex.www.obnonex.user.prefs",
                             Context.MODE_PRIVATE)
        .unregisterOnSharedPreferenceChangeListener(this);
    super.onDetach();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // The cast below needs the host to be an AppCompatActivity; the toolbar in this layout becomes
    // the activity's action bar.
    View root = inflater.inflate(R.layout.fragment_feed, container, false);
    Toolbar toolbar = root.findViewById(R.id.toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    root.findViewById(R.id.search).setOnClickListener(v -> {
      startActivity(new Intent(getActivity(), SearchActivity.class));
    });
    RecyclerView feedList = root.findViewById(R.id.feed);

    feedAdapter      = new FeedFragment.FeedAdapter();
    feedList.setAdapter(feedAdapter);

    // Activity-scoped, so the loaded feed state lives as long as the activity, not as long as this
    // fragment's view.
    viewModel           = new ViewModelProvider(getActivity()).get(FeedViewModel.class);

    // Each stream feeds one adapter setter: paged tracks, the channel row (position 0), the
    // station row (position 1) and the trailing load-state row.
    viewModel.getFeedItems().observe(this, feedItems -> feedAdapter.submitList(feedItems));
    viewModel.getChannels().observe(this, channels -> feedAdapter.setChannels(channels));
    viewModel.getStations().observe(this, stations -> feedAdapter.setStations(stations));

    viewModel.getNetworkState().observe(this, loadState -> feedAdapter.setLoadState(loadState));

    SwipeRefreshLayout refreshLayout = root.findViewById(R.id.swiperefresh);
    // The swipe spinner shows only while the refresh state is REFRESHING. When it becomes IDLE,
    // the list jumps back to position 0, the channel section.
    viewModel.getRefreshState().observe(this, status -> {
      refreshLayout.setRefreshing(status == LoadState.REFRESHING);
      if (status == LoadState.IDLE) {
        feedList.scrollToPosition(0);
      }
    });
    // Pulling down and the first display of the view both call refresh(), so every new view
    // reloads the feed.
    refreshLayout.setOnRefreshListener(() -> viewModel.refresh());
    viewModel.refresh();

    // Starts the channel and live station list fetches with the fragment's context; their results
    // are not read here.
    FetchChannelList.execute(getContext());
    FetchLiveStationList.execute(getContext());

    return root;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case R.id.subscribe: {
        viewModel.subscribe(data.getExtras().getString("channel_id"));
        break;
      }
      case R.id.like: {
        viewModel.like(data.getExtras().getInt("track_id"));
        break;
      }
      case R.id.follow: {
        viewModel.follow(data.getExtras().getLong("user_id"));
        break;
      }
      case R.id.comment: {
        // For the comment case, "user_id" holds 0 when the track had no user id, as stored by
        // openComments.
        TrackActions.openComments(getContext(), data.getExtras().getInt("track_id"),
                                  data.getExtras().getLong("user_id"));
        break;
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Paired with the unregistration in onDetach(). Registering without removing it there would keep this
    // fragment as a listener.
    context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE)
           .registerOnSharedPreferenceChangeListener(this);
  }

  /**
   * Builds one ContentValues entry per loaded feed item and works out where the tapped track sits
   * in that queue. Null entries, which are unloaded placeholders, are skipped and not counted, so
   * playIndex matches the entry's place in the built vector. For example, with the list [A, null,
   * B], tapping B gives playIndex 1. If trackId is not found, playIndex stays 0.
   */
  private void playFeed(int trackId) {
    Vector<ContentValues> feedItemsContentValues = new Vector<>();
    AbstractList<com.obnonex.www.obnonex.feed.FeedItem> feedEntries = feedAdapter.getCurrentList();
    // There is no list before the first page is submitted; nothing is played then.
    if (feedEntries == null) {
      return;
    }
    int playIndex = 0;
    int index = 0;
    for (com.obnonex.www.obnonex.feed.FeedItem feedEntry : feedEntries) {
      if (feedEntry == null) {
        continue;
      }
      ContentValues feedItemValues  = new ContentValues();
      FeedEntity track              = feedEntry.getFeedEntity();
      feedItemValues.put("track_id", track.getTrackId());
      feedItemValues.put("parent_entity_name", track.getParentEntityName());
      feedItemValues.put("img_url", track.getPictureUrl());
      feedItemValues.put("parent_intent", track.getParentIntent());
      feedItemValues.put("title", track.getTitle());
      feedItemValues.put("url", track.getAudioUrl());
      feedItemValues.put("duration", track.getDuration());
      // Every entry starts with state 0.
      feedItemValues.put("state", 0);
      // user tracks and channel tracks get different types
      if (track.getUserId() != null) {
        feedItemValues.put("type", 3);
      } else if (track.getChannelId() != null) {
        feedItemValues.put("type", 2);
      }
      // Each entry records the simple class name of the current host activity.
      feedItemValues.put("activity", getActivity().getClass().getSimpleName());
      feedItemsContentValues.add(feedItemValues);
      if (track.getTrackId() == trackId) {
        playIndex = index;
      }
      index++;
    }
    // The vector returned by CustomizePlaylist replaces the built one and is what the player
    // receives, together with the tapped track id.
    CustomizePlaylist q = CustomizePlaylist.getInstance(getContext());
    feedItemsContentValues = q.get(feedItemsContentValues, playIndex);
    MediaPlayerService.start(getContext(), feedItemsContentValues, trackId);
  }

  /**
   * Queues every station in the given list, in order, and starts the player at stationId. An empty
   * list returns at once without starting the service.
   */
  private void playLiveStations(List<LiveStationItem> stations, int stationId) {
    if (stations.size() == 0) {
      return;
    }

    Vector<ContentValues> internetStationsContentValues = new Vector<>();
    for (int i = 0; i < stations.size(); i++) {
      LiveStationEntity internetStation = stations.get(i).getLiveStationEntity();
      ContentValues feedItemValues  = new ContentValues();
      // The station id goes under "track_id", the same key feed tracks use, and stationId passed
      // to start() comes from the same id.
      feedItemValues.put("track_id", internetStation.getLiveStationId());
      feedItemValues.put("parent_entity_name", RADIO_PARENT_NAME);
      feedItemValues.put("img_url", internetStation.getImgUrl());
      feedItemValues.put("parent_intent", "");
      feedItemValues.put("title", internetStation.getName());
      feedItemValues.put("url", internetStation.getUrl());
      // Live entries have duration 0, an empty parent intent and type 1, which sets them apart
      // from feed tracks (types 2 and 3).
      feedItemValues.put("duration", 0);
      feedItemValues.put("state", 0);
      feedItemValues.put("type", 1);
      feedItemValues.put("activity", getActivity().getClass().getSimpleName());
      internetStationsContentValues.add(feedItemValues);
    }
    MediaPlayerService.start(getContext(), internetStationsContentValues, stationId);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.whatsapp_share:
        CountFormatter.shareOnWhatsApp(getContext());
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the fragment would not receive onOptionsItemSelected.
    setHasOptionsMenu(true);
  }

  /**
   * Adapter rows are laid out as: position 0 the channel section, position 1 the station section,
   * positions 2 to n+1 the n paged feed items, and position n+2 the load-state row when it is
   * shown. For example, 10 feed items give 12 rows, or 13 while loading or after a failure.
   */
  private class FeedAdapter extends HeaderPagedListAdapter<FeedItem, RecyclerView.ViewHolder> {

    /**
     * These two positions are fixed and checked before anything else in getItemViewType(int).
     */
    private final int       channelSectionPosition      = 0;
    private final int       stationSectionPosition      = 1;
    /**
     * Both lists start empty, so a section bound before any data arrives is hidden (GONE). The
     * setters replace them with the observed lists.
     */
    List<ChannelEntity>    channels;
    List<LiveStationItem>      stations;
    /**
     * Null until the first network state arrives; null and IDLE both hide the trailing row.
     */
    LoadState               loadState;
    /**
     * Shared with StationSectionHolder, so setStations can refresh station states without
     * rebinding the section row.
     */
    private FeedFragment.StationAdapter     stationAdapter;

    FeedAdapter() {
      // This 2 goes with the + 2 in getItemCount() and the - 2 used when binding feed items. If the number of
      // section rows changes, all three must change together.
      super(new FeedDiffCallback(), 2);
      channels        = new ArrayList<>();
      stations        = new ArrayList<>();
      stationAdapter  = new StationAdapter();
    }

    // adds, removes or refreshes the trailing network state row
    private void setLoadState(LoadState loadState) {
      LoadState oldLoadState  = this.loadState;
      boolean oldShowLoadState = shouldShowLoadState();
      this.loadState = loadState;
      boolean newShowLoadState = shouldShowLoadState();
      // The count is read after the new state is stored. When the row disappears, getItemCount() no longer
      // includes it, so its former index is position + 1. When it appears, position is already its
      // new index. Example: with 10 feed entries, going from RUNNING to IDLE moves the count from
      // 13 to 12, so position is 11 and the row that left was at 12.
      int     position         = getItemCount() - 1;
      if (oldShowLoadState != newShowLoadState) {
        if (oldShowLoadState) {
          notifyItemRemoved(position + 1);
        } else {
          notifyItemInserted(position);
        }
      } else {
        // When the row stays visible, it is redrawn only if the state object itself changed
        // (reference comparison).
        if (newShowLoadState && (oldLoadState != this.loadState)) {
          notifyItemChanged(position);
        }
      }
    }

  /**
   * Rebinding position 0 passes the new list to ChannelSectionHolder.bind, which updates that
   * holder's own ChannelAdapter and the section's visibility.
   */
  private  void setChannels(List<ChannelEntity> channels) {
      this.channels = channels;
      notifyItemChanged(channelSectionPosition);
    }

  /**
   * A change in size rebinds the whole station section, so it can switch between GONE and VISIBLE,
   * for example from 0 stations to 3. The same size updates only the inner station adapter, for
   * example 3 stations where one moved from loading to playing.
   */
  private  void setStations(List<LiveStationItem> stations) {
      int oldStationsSize = this.stations.size();
      this.stations = stations;
      if (this.stations.size() != oldStationsSize) {
        notifyItemChanged(stationSectionPosition);
      } else {
        stationAdapter.setStations(stations);
      }
    }

  /**
   * Any state other than null and IDLE, such as running or failed, adds the trailing row.
   */
  private  boolean shouldShowLoadState() {
      return loadState != null && (loadState != LoadState.IDLE);
    }

    @Override
  public   int getItemCount() {
      return super.getItemCount() + 2 + (shouldShowLoadState() ? 1 : 0);
    }

    @Override
  public   int getItemViewType(int position) {
      if (position == channelSectionPosition) {
        return R.layout.feed_channel_section;
      } else if (position == stationSectionPosition) {
        return R.layout.feed_live_station_section;
      } else if (shouldShowLoadState() && position == getItemCount() - 1) {
        return R.layout.network_state_item;
      }
      return R.layout.feed_item;
    }

    @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      if (viewType == R.layout.feed_channel_section) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View newView = layoutInflater.inflate(R.layout.feed_channel_section, viewGroup, false);
        return new FeedFragment.FeedAdapter.ChannelSectionHolder(newView);
      } else if (viewType == R.layout.feed_live_station_section) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View newView = layoutInflater.inflate(R.layout.feed_live_station_section, viewGroup, false);
        return new FeedFragment.FeedAdapter.StationSectionHolder(newView);
      } else if (viewType == R.layout.network_state_item) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View newView = layoutInflater.inflate(R.layout.network_state_item, viewGroup, false);
        return new FeedFragment.FeedAdapter.RetryHolder(newView);
      } else  {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View newView = layoutInflater.inflate(R.layout.feed_item, viewGroup, false);
        return new FeedFragment.FeedAdapter.FeedItemHolder(newView);
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The view type decides the holder cast, so this must stay in step with getItemViewType(int) and the
      // view-type branches above. Feed entries are shifted by the two section rows: adapter
      // position 2 is feed item 0.
      if (getItemViewType(position) == R.layout.feed_channel_section) {
        ((FeedFragment.FeedAdapter.ChannelSectionHolder) holder).bind(channels);
      } else if (getItemViewType(position) == R.layout.feed_live_station_section) {
        ((FeedFragment.FeedAdapter.StationSectionHolder) holder).bind(stations);
      } else if (getItemViewType(position) == R.layout.network_state_item) {
        ((RetryHolder) holder).bind(loadState);
      } else {
        ((FeedItemHolder) holder).bind(getItem(position - 2));
      }
    }

    /**
     * Holds the station section. The shared stationAdapter is attached once, in the constructor,
     * with a horizontal layout.
     */
    class StationSectionHolder extends RecyclerView.ViewHolder {
      View            root;
      LinearLayout    titleBar;
      RecyclerView    stationList;

      StationSectionHolder(View itemView) {
        super(itemView);
        root          = itemView;
        titleBar      = itemView.findViewById(R.id.title_bar);
        stationList   = itemView.findViewById(R.id.live_station_list);
        stationList.setAdapter(stationAdapter);
        LinearLayoutManager stationLayoutManager =  new LinearLayoutManager(FeedFragment.this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        stationList.setLayoutManager(stationLayoutManager);
        // Fixed size tells the list that adapter changes do not change its own size.
        stationList.setHasFixedSize(true);
      }

      /**
       * Hides the whole section when there are no stations. Its title bar opens the full live
       * station list.
       */
      void bind(List<LiveStationItem> stations) {
        root.setVisibility(stations.size() > 0 ? View.VISIBLE : View.GONE);
        stationAdapter.setStations(stations);
        titleBar.setOnClickListener(v -> {
          Intent intent = new Intent(FeedFragment.this.getContext(), LiveStationListActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          FeedFragment.this.startActivity(intent);
        });
      }
    }

    /**
     * Holds the channel section. Unlike the station section, it creates its own ChannelAdapter, so
     * new channels reach the row only by rebinding position 0.
     */
    class ChannelSectionHolder extends RecyclerView.ViewHolder {
      View            root;
      LinearLayout    titleBar;
      RecyclerView    channelList;
      FeedFragment.ChannelAdapter channelAdapter;

      ChannelSectionHolder(View itemView) {
        super(itemView);
        root          = itemView;
        titleBar      = itemView.findViewById(R.id.title_bar);
        channelList   = itemView.findViewById(R.id.channel_list);
        channelAdapter = new FeedFragment.ChannelAdapter();
        channelList.setAdapter(channelAdapter);
        LinearLayoutManager channelLayoutManager =  new LinearLayoutManager(FeedFragment.this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        channelList.setLayoutManager(channelLayoutManager);
        channelList.setHasFixedSize(true);
      }

      /**
       * Hides the section when the list is empty. Its title bar opens ExploreChannelsActivity.
       */
      void bind(List<ChannelEntity> channels) {
        channelAdapter.setChannels(channels);
        root.setVisibility(channels.size() > 0 ? View.VISIBLE : View.GONE);
        titleBar.setOnClickListener(v -> {
          Intent channelIntent = new Intent(FeedFragment.this.getContext(), ExploreChannelsActivity.class);
          channelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          FeedFragment.this.startActivity(channelIntent);
        });
      }
    }

    /**
     * Holds one feed track row. bind(FeedItem) sets every view and click listener from the track's
     * FeedEntity each time.
     */
    class FeedItemHolder extends RecyclerView.ViewHolder {
      TextView          titleText;
      TextView          nameText;
      ImageView         picture;
      TextView[]        tagViews;
      TextView          uploadTimeText;
      TextView          durationText;
      ImageView         playButton;
      View              playTrackLayout;
      View              commentButton;
      View              likeButton;
      View              unlikeButton;

      View              followButton;
      View              followingButton;
      View              subscribeButton;
      View              subscribedButton;

      TextView          commentsCountText;
      TextView          likesCountText;
      TextView          sharesCountText;
      TextView          playsCountText;

      View              commentsInfo;
      View              likesInfo;
      View              sharesInfo;
      View              playsInfo;

      View              shareButton;
      ProgressBar       loadingProgressBar;
      View gradient;

      FeedItemHolder(View itemView) {
        super(itemView);
        nameText          = itemView.findViewById(R.id.name);
        picture           = itemView.findViewById(R.id.picture);
        titleText         = itemView.findViewById(R.id.title);
        durationText      = itemView.findViewById(R.id.duration);
        // Only two tag views exist, so tags after the second are not shown.
        tagViews          = new TextView[] {
                            itemView.findViewById(R.id.tag_1),
                            itemView.findViewById(R.id.tag_2),
        };
        uploadTimeText    = itemView.findViewById(R.id.upload_time);

        commentButton     = itemView.findViewById(R.id.comment);
        shareButton       = itemView.findViewById(R.id.share);

        playButton        = itemView.findViewById(R.id.play_button);
        playTrackLayout   = itemView.findViewById(R.id.play_track_layout);

        subscribeButton   = itemView.findViewById(R.id.subscribe);
        subscribedButton  = itemView.findViewById(R.id.subscribed);
        followButton      = itemView.findViewById(R.id.follow);
        followingButton   = itemView.findViewById(R.id.following);

        gradient          = itemView.findViewById(R.id.gradient);

        playsCountText    = itemView.findViewById(R.id.plays_count);
        playsInfo         = itemView.findViewById(R.id.plays_info);

        commentsCountText = itemView.findViewById(R.id.comments_count);
        commentsInfo      = itemView.findViewById(R.id.comments_info);

        likeButton        = itemView.findViewById(R.id.like);
        unlikeButton      = itemView.findViewById(R.id.unlike);
        likesCountText    = itemView.findViewById(R.id.likes_count);
        likesInfo         = itemView.findViewById(R.id.likes_info);

        loadingProgressBar  = itemView.findViewById(R.id.track_loading_progress_bar);

        sharesInfo        = itemView.findViewById(R.id.shares_info);
        sharesCountText   = itemView.findViewById(R.id.shares_count);

      }

      /**
       * A null entry is a placeholder for an unloaded item; bind returns before touching any view.
       */
      void bind(FeedItem feedEntry) {
        if (feedEntry == null) {
          return;
        }

        FeedEntity      track        = feedEntry.getFeedEntity();
        Long            userId          = track.getUserId();
        String          channelId       = track.getChannelId();

        ImageLoader.loadImageInto(FeedFragment.this.getContext(), track.getPictureUrl(), picture);

        // state 1: loading, state 2: playing
        int trackState  = feedEntry.getState();
        boolean isLoading   = (trackState == 1);
        boolean isPlaying   = (feedEntry.getState() == 2);

        if (isPlaying) {
          picture.setBackground(ContextCompat.getDrawable(FeedFragment.this.getContext(), R.drawable.circular_border_green));
        } else if (isLoading) {
          picture.setBackground(null);
        } else {
          picture.setBackground(ContextCompat.getDrawable(FeedFragment.this.getContext(), R.drawable.circular_border_grey));
        }

        // While the track is loading or playing, the play button and gradient are hidden. The
        // spinner shows only while loading.
        playButton.setVisibility(isPlaying || isLoading ? View.GONE : View.VISIBLE);
        gradient.setVisibility(isPlaying || isLoading ? View.GONE : View.VISIBLE);
        loadingProgressBar.setVisibility(isLoading  ? View.VISIBLE : View.GONE);
        nameText.setText(track.getParentEntityName());

        // The upload timestamp is in seconds. Multiplying by 1000L makes the product a long, so
        // large values do not overflow int; for example, 1,000,000 s becomes 1,000,000,000 ms. The
        // text is relative to now, at one-second resolution, in abbreviated form.
        uploadTimeText.setText(DateUtils.getRelativeTimeSpanString(track.getUploadTimestamp() * 1000L,
                                                                    System.currentTimeMillis(),
                                                                    DateUtils.SECOND_IN_MILLIS,
                                                                    DateUtils.FORMAT_ABBREV_ALL));
        // Opens the channel when the track has a channel id, otherwise the user profile; with
        // neither id the tap does nothing. The same listener is set on the name and on the upload
        // time.
        View.OnClickListener openProfile = v -> {
          Intent intent;
          if (channelId != null) {
            intent = new Intent(FeedFragment.this.getContext(), ChannelActivity.class);
            intent.putExtra("channel_id", track.getChannelId());
          } else if (userId != null) {
            intent = new Intent(FeedFragment.this.getContext(), UserActivity.class);
            intent.putExtra("user_id", track.getUserId());
          } else {
            return;
          }

          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          FeedFragment.this.startActivity(intent);
        };

        nameText.setOnClickListener(openProfile);
        uploadTimeText.setOnClickListener(openProfile);

        titleText.setText(track.getTitle().trim());
        // Duration is in milliseconds and shown as minutes:seconds with two-digit seconds. For
        // example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "2:05". Minutes are not
        // wrapped into hours: 3725000 ms shows "62:05".
        durationText.setText(String.format(Locale.ENGLISH,"%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(track.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(track.getDuration()) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(track.getDuration()))));

        // Tags are comma-separated. Blank pieces and missing slots hide their view, and shown tags
        // keep their surrounding spaces. For example, "rock, pop,jazz" shows "rock" and " pop" and
        // drops "jazz"; an empty string hides both views.
        String[] tags = track.getTags().split(",");

        for (int i = 0; i < tagViews.length; i++) {
          if (tags.length > i && !tags[i].trim().isEmpty()) {
            tagViews[i].setText(tags[i]);
            tagViews[i].setVisibility(View.VISIBLE);
          } else {
            tagViews[i].setVisibility(View.GONE);
          }
        }

        // Logs the play event first, then builds the queue from the whole loaded feed, starting at
        // this track.
        playTrackLayout.setOnClickListener(v -> {
          Map<String, Object> properties = new HashMap<>();
          properties.put("button", PLAY_BUTTON_NAME);
          properties.put("fragment", FRAGMENT_NAME);
          properties.put("activity", FeedFragment.this.getActivity().getClass().getSimpleName());
          AppEventLogger.sendAppEvent(FeedFragment.this.getContext(), 2, 2, properties);
          playFeed(track.getTrackId());
        });

        // Subscription display by value: -3 and -1 show the subscribed button, with -1 disabling
        // it. 0 and -2 show the subscribe button, with -2 disabling it. Null or any other value
        // hides both.
        if (track.getSubscribed() != null && (
           (track.getSubscribed() == -3) || (track.getSubscribed() == -1))) {
          subscribeButton.setVisibility(View.GONE);
          subscribedButton.setVisibility(View.VISIBLE);
          subscribedButton.setEnabled(track.getSubscribed() == -1 ? false : true);
        } else if (track.getSubscribed() != null && (
                  (track.getSubscribed() == 0) || (track.getSubscribed() == -2)) ) {
          subscribeButton.setVisibility(View.VISIBLE);
          subscribedButton.setVisibility(View.GONE);
          subscribeButton.setEnabled(track.getSubscribed() == -2 ? false : true);

        } else {
          subscribeButton.setVisibility(View.GONE);
          subscribedButton.setVisibility(View.GONE);
        }

        // A signed-in user subscribes at once. Otherwise the sign-in dialog carries the channel
        // id, and onActivityResult completes the subscription under R.id.subscribe.
        subscribeButton.setOnClickListener(v -> {
          if (UserProfile.isLoggedIn(FeedFragment.this.getContext())) {
            viewModel.subscribe(track.getChannelId());
          } else {
            AuthDialogFragment newFragment  = new AuthDialogFragment();
            Bundle bundle               = new Bundle();
            bundle.putString("channel_id", track.getChannelId());
            bundle.putString("title", FeedFragment.this.getString(R.string.signin_subscribe_message));
            newFragment.setArguments(bundle);
            // The request code and bundle keys here must match the case and getter in onActivityResult(int, int,
            // Intent): "channel_id" as String, "track_id" as int, "user_id" as long.
            newFragment.setTargetFragment(FeedFragment.this, R.id.subscribe);
            newFragment.show(FeedFragment.this.getParentFragmentManager(), "AUTH_TAG");
          }
        });

        // Unsubscribing does not check sign-in.
        subscribedButton.setOnClickListener(v -> {
          viewModel.unsubscribe(track.getChannelId());
        });

        // Follow display uses the same value scheme: -3 and -1 show following, with -1 disabling
        // it. 0 and -2 show follow, with -2 disabling it. Null or any other value hides both.
        if (track.getFollowing() != null && (
           (track.getFollowing() == -3) || (track.getFollowing()) == -1)) {
          followingButton.setVisibility(View.VISIBLE);
          followButton.setVisibility(View.GONE);
          followingButton.setEnabled(track.getFollowing() == -1 ? false : true);
        } else if (track.getFollowing() != null && (
                (track.getFollowing() == 0) || (track.getFollowing())  == -2)) {
          followingButton.setVisibility(View.GONE);
          followButton.setVisibility(View.VISIBLE);
          followButton.setEnabled(track.getFollowing() == -2 ? false : true);
        } else {
          followingButton.setVisibility(View.GONE);
          followButton.setVisibility(View.GONE);
        }

        // A signed-in user follows at once. Otherwise the dialog carries the user id as a long,
        // which onActivityResult reads back with getLong under R.id.follow.
        followButton.setOnClickListener(v -> {
          if (UserProfile.isLoggedIn(FeedFragment.this.getContext())) {
            viewModel.follow(track.getUserId());
          } else {
            AuthDialogFragment newFragment  = new AuthDialogFragment();
            Bundle bundle               = new Bundle();
            bundle.putLong("user_id", track.getUserId());
            bundle.putString("title", FeedFragment.this.getString(R.string.signin_follow_message));
            newFragment.setArguments(bundle);
            newFragment.setTargetFragment(FeedFragment.this, R.id.follow);
            newFragment.show(FeedFragment.this.getParentFragmentManager(), "AUTH_TAG");
          }
        });

        followingButton.setOnClickListener(v -> viewModel.unfollow(track.getUserId()));

        // Reaction 1 or -2 shows unlike and hides like; every other value shows like. -1 disables
        // like and -2 disables unlike.
        likeButton.setVisibility(track.getReactionType() == 1 || track.getReactionType() == -2 ? View.GONE : View.VISIBLE);
        unlikeButton.setVisibility(track.getReactionType() == 1 || track.getReactionType() == -2 ? View.VISIBLE : View.GONE);
        likeButton.setEnabled(track.getReactionType() == -1 ? false : true);
        unlikeButton.setEnabled(track.getReactionType() == -2 ? false : true);

        likeButton.setOnClickListener(v -> {
          if (UserProfile.isLoggedIn(FeedFragment.this.getContext())) {
            viewModel.like(track.getTrackId());
          } else {
            AuthDialogFragment newFragment  = new AuthDialogFragment();
            Bundle bundle               = new Bundle();
            bundle.putInt("track_id", track.getTrackId());
            bundle.putString("title", FeedFragment.this.getString(R.string.signin_like_message));
            newFragment.setArguments(bundle);
            newFragment.setTargetFragment(FeedFragment.this, R.id.like);
            newFragment.show(FeedFragment.this.getParentFragmentManager(), "AUTH_TAG");
          }
        });

        unlikeButton.setOnClickListener(v -> viewModel.unlike(track.getTrackId()));
        // Counts are shown raw, and the likes and comments info views are GONE at zero.
        likesCountText.setText(String.valueOf(track.getLikesCount()));
        likesInfo.setVisibility(track.getLikesCount() > 0 ? View.VISIBLE : View.GONE);

        likesInfo.setOnClickListener(v -> {
          Intent showTrackProfileList = new Intent(FeedFragment.this.getContext(), ReactionProfileListActivity.class);
          // The int track id is boxed as a Long, so the extra must be read back as a long.
          showTrackProfileList.putExtra(TRACK_ID_EXTRA, Long.valueOf(track.getTrackId()));
          showTrackProfileList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          FeedFragment.this.startActivity(showTrackProfileList);
        });

        // Shared by the comment button and the comments info view. Signed in, it opens comments
        // directly. Otherwise the dialog stores the track id and the user id (0 when absent), and
        // onActivityResult opens comments with them under R.id.comment.
        View.OnClickListener openComments = v -> {
          if (UserProfile.isLoggedIn(FeedFragment.this.getContext())) {
            TrackActions.openComments(FeedFragment.this.getContext(), track.getTrackId(), userId != null ? userId.longValue() : 0L);
          } else {
            AuthDialogFragment newFragment  = new AuthDialogFragment();
            Bundle bundle               = new Bundle();
            bundle.putInt("track_id", track.getTrackId());
            bundle.putLong("user_id", userId != null ? userId.longValue() : 0L);
            bundle.putString("title", FeedFragment.this.getString(R.string.signin_comment_message));
            newFragment.setArguments(bundle);
            newFragment.setTargetFragment(FeedFragment.this, R.id.comment);
            newFragment.show(FeedFragment.this.getParentFragmentManager(), "AUTH_TAG");
          }
        };

        commentsCountText.setText(String.valueOf(track.getCommentsCount()));
        commentButton.setOnClickListener(openComments);
        commentsInfo.setOnClickListener(openComments);
        commentsInfo.setVisibility(track.getCommentsCount() > 0 ? View.VISIBLE : View.GONE);

        playsCountText.setText(String.valueOf(track.getPlaysCount()));
        playsInfo.setVisibility(track.getPlaysCount() > 0 ? View.VISIBLE : View.GONE);

        // Builds a Track from the entity's ids, title, audio and video URLs, duration and parent
        // name, and shares it through the host activity.
        shareButton.setOnClickListener(v -> {
          Track item = new Track(track.getTrackId(),
                  track.getChannelId(), track.getUserId(), track.getTitle(),
                  track.getAudioUrl(), track.getDuration(), track.getVideoUrl(),
                  track.getParentEntityName());
          item.share(FeedFragment.this.getActivity());
        });

        // Unlike the other info views, the shares view becomes INVISIBLE and keeps its space at
        // zero. Its count goes through AppUtils.formatCount rather than String.valueOf.
        sharesInfo.setVisibility(track.getSharesCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        sharesCountText.setText(AppUtils.formatCount((long) track.getSharesCount()));
      }
    }

    /**
     * Bound only at the position that exists while shouldShowLoadState() is true, so loadState is
     * not null here.
     */
    class RetryHolder extends RecyclerView.ViewHolder {
      View progressBar;
      View retryButton;

      RetryHolder(View itemView) {
        super(itemView);

        progressBar = itemView.findViewById(R.id.progress_bar);
        retryButton = itemView.findViewById(R.id.retry_button);
      }

      public void bind(LoadState loadState) {
        // RUNNING shows only the spinner and FAILED shows only the retry button; any other status
        // hides both. Retry asks the view model to load again.
        progressBar.setVisibility(loadState.getStatus() == LoadState.LoadStatus.RUNNING ?
                                  View.VISIBLE : View.GONE);
        retryButton.setVisibility(loadState.getStatus() == LoadState.LoadStatus.FAILED ?
                                  View.VISIBLE : View.GONE);

        retryButton.setOnClickListener(v -> viewModel.retry());
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    if (key.equals("id")) {
      viewModel.refresh();
    }
  }


}
