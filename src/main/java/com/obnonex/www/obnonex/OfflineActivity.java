/*
 * Lists downloaded tracks from the downloaded-track provider, with each download's state and
 * progress and the storage used and free. A CursorLoader fills the RecyclerView adapter. Each time
 * the load finishes, the storage figures and the empty placeholder are refreshed as well. While
 * the activity is resumed, a FileObserver on the download directory reacts to writes: it asks
 * DownloadManager for that download's status and byte counts and stores the state and percent back
 * in the provider. Rows show the stored state, and playTracks sends the player service a playlist
 * of every finished download whose file still exists.
 */
package com.obnonex.www.obnonex;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.StatFs;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import base.BaseActivity;
import state.TrackState;
import com.obnonex.www.obnonex.data.ObnonexContract.DownloadedTrack;
import com.obnonex.www.obnonex.downloader.DownloadConfig;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.CursorRecyclerAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own loader callback, so the single loader started in onCreate delivers its cursor
 * straight into trackAdapter.
 */
public class OfflineActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
  private TrackAdapter trackAdapter;
  private DownloadObserver downloadObserver;

  /**
   * Other code reads these columns by index, so this order is relied on: 1 track id, 2 title, 3
   * file path, 4 download state, 5 progress, 6 download id, 7 playlist state, 8 channel id, 9
   * channel name, 10 channel image, 11 duration.
   */
  final static String[] PROJECTION = {
          "Downloaded_Track_v3._id",
          "Downloaded_Track_v3.track_id",
          "Downloaded_Track_v3.title",
          "path",
          "Downloaded_Track_v3.state",
          "progress",
          "download_id",
          "Playlist.state",
          "Downloaded_Track_v3.channel_id",
          "Channel.name",
          "Channel.img_url",
          "Downloaded_Track_v3.duration",
  };


  /**
   * Watches one directory for modify, close-write and create events, but only acts on modify. Each
   * write refreshes the stored progress of the download that owns the file.
   */
  public class DownloadObserver extends FileObserver {
    /**
     * Keeps the trailing slash added in onCreate, so appending the relative file name from onEvent
     * gives the full path stored in the provider.
     */
    private String path;

    public DownloadObserver(String path) {
      super(path, MODIFY | CLOSE_WRITE | CREATE);
      this.path = path;
    }

    /**
     * Finds the provider row whose path equals filePath and returns its download id, or -1 when no
     * row matches or the query fails. The cursor is closed on both paths.
     */
    public long queryDownloadId(String filePath) {
      String[] projection = {"Downloaded_Track_v3._id", "download_id"};
      String[] args = {filePath};

      Cursor cursor = getContentResolver().query(
              DownloadedTrack.CONTENT_URI,
              projection,
              "path = ?", args, null);

      if(cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
        long downloadId = cursor.getInt(1);
        cursor.close();
        return downloadId;
      }

      if(cursor != null) {
        cursor.close();
      }
      return -1;
    }

    /**
     * Maps the file to its DownloadManager id, then copies that download's status and percent into
     * every provider row with the same download id. It returns without writing when the file has
     * no row or the total size is unknown.
     */
    public void updateDownloadProgress(String filePath) {
      long downloadId = queryDownloadId(filePath);

      if(downloadId == -1) {
        return;
      }

      DownloadManager downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
      DownloadManager.Query query = new DownloadManager.Query();
      query.setFilterById(downloadId);
      Cursor cursor = downloadManager.query(query);

      if(cursor != null && cursor.getCount() != 0) {
        if(cursor.moveToFirst()) {
          int state =
              cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
          long bytesSoFar = cursor.getLong(cursor.getColumnIndex(
              DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
          long totalSize =
              cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
          // A total of 0 or less (unknown size) is skipped; this avoids a division by zero.
          if(totalSize <= 0) {
            cursor.close();
            return;
          }
          // Read as long, so large files don't overflow int. For example, 30,000,000 bytes times
          // 100 is past the int range, and 15,000,000 of 60,000,000 bytes gives 25.
          int progress = (int)(bytesSoFar*100L/totalSize);
          cursor.close();

          // Update state and progress
          ContentValues values = new ContentValues();
          // The raw DownloadManager status is stored as the row state, and bindCursorView switches
          // on that same value.
          values.put("state", state);
          values.put("progress", progress);

          String[] args = { String.valueOf(downloadId) };
          getContentResolver().update(
              DownloadedTrack.CONTENT_URI,
              values,
              "download_id = ?",
              args);
        }
      }

      if(cursor != null) {
        cursor.close();
      }
    }

    @Override
    public void onEvent(int event, String file) {
      switch(event) {
        // Refresh the progress whenever a downloading file is written to
        case FileObserver.MODIFY:
          // file is relative to the watched directory, so it is joined to path to match the
          // provider's path column.
          updateDownloadProgress(path + file);
          break;

        default:
          break;
      }
    }
  }

  /**
   * Binds rows of the loader cursor, read through the column order of PROJECTION, to offline track
   * items.
   */
  class TrackAdapter extends CursorRecyclerAdapter<TrackAdapter.TrackViewHolder> {
    class TrackViewHolder extends RecyclerView.ViewHolder {
      View itemView;
      ImageView channelImage;
      TextView titleView;
      TextView channelNameView;
      TextView durationView;
      TextView downloadProgressText;
      ColorStateList downloadProgressTextColors;
      FrameLayout downloadInProgressLayout;
      ImageButton menuButton;

      TrackViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.channelImage = (ImageView)itemView.findViewById(R.id.channel_image);
        this.titleView = (TextView)itemView.findViewById(R.id.title);
        this.channelNameView = (TextView)itemView.findViewById(R.id.channel_name);
        this.durationView = (TextView)itemView.findViewById(R.id.duration);
        this.downloadProgressText = (TextView)itemView.findViewById(R.id.download_progress_text);
        // Saves the layout's default colors so each bind can restore them, because a recycled
        // holder may still carry the red set for a failed or removed row.
        this.downloadProgressTextColors = this.downloadProgressText.getTextColors();
        this.downloadInProgressLayout = (FrameLayout)itemView.findViewById(R.id.download_in_progress);
        this.menuButton = (ImageButton)itemView.findViewById(R.id.offline_menu);
      }
    }

    TrackAdapter(Context context, Cursor cursor) {
      super(context, cursor);
    }

    @Override
    public void bindCursorView(TrackViewHolder holder, Cursor cursor) {
      // Indexes follow PROJECTION, for example 9 is the channel name and 11 the duration.
      int trackId = cursor.getInt(1);
      String channelTitle = cursor.getString(9);
      String channelArt = cursor.getString(10);
      String trackTitle = cursor.getString(2);
      String path = cursor.getString(3);
      int progress = cursor.getInt(5);
      long downloadId = cursor.getInt(6);
      int state = cursor.getInt(4);
      int playlistState = cursor.getInt(7);
      int duration = cursor.getInt(11);

      Glide.with(OfflineActivity.this)
          .asBitmap()
          .load(channelArt)
          .into(new ChannelImageTarget(TrackAdapter.this, holder.channelImage, holder));

      // The check runs on each bind, so a finished download whose file was deleted shows as
      // removed, without a database change.
      File file = new File(path);
      boolean exists = file.exists();

      // Resets the color first so that only the red-text cases below change it.
      holder.downloadProgressText.setTextColor(holder.downloadProgressTextColors);
      switch (state) {
        case DownloadManager.STATUS_PENDING:
          holder.downloadProgressText.setText("Waiting to download...");
          holder.downloadInProgressLayout.setVisibility(View.VISIBLE);
          holder.downloadProgressText.setVisibility(View.VISIBLE);
          break;

        // Also pushes fresh values into the provider, but this row shows the progress already read
        // from the cursor.
        case DownloadManager.STATUS_RUNNING:
          holder.downloadInProgressLayout.setVisibility(View.VISIBLE);
          holder.downloadProgressText.setVisibility(View.VISIBLE);
          downloadObserver.updateDownloadProgress(path);
          holder.downloadProgressText.setText(
              "Downloading... " + progress + "%");
          break;

        case DownloadManager.STATUS_PAUSED:
          holder.downloadInProgressLayout.setVisibility(View.VISIBLE);
          holder.downloadProgressText.setVisibility(View.VISIBLE);
          holder.downloadProgressText.setText(
              "Waiting for connection... " + progress + "%");
          break;

        // The failed text is red with no progress layout.
        case DownloadManager.STATUS_FAILED:
          holder.downloadInProgressLayout.setVisibility(View.GONE);
          holder.downloadProgressText.setVisibility(View.VISIBLE);
          holder.downloadProgressText.setTextColor(0xffff0000);
          holder.downloadProgressText.setText("Failed");
          break;

        case DownloadManager.STATUS_SUCCESSFUL:
          holder.downloadInProgressLayout.setVisibility(View.GONE);
          // A download marked successful but missing on disk is shown in red as removed.
          if(exists) {
            holder.downloadProgressText.setVisibility(View.GONE);
          } else {
            holder.downloadProgressText.setVisibility(View.VISIBLE);
            holder.downloadProgressText.setTextColor(0xffff0000);
            holder.downloadProgressText.setText("Removed");
          }
          break;

        // Any state outside the five DownloadManager statuses above reaches this branch.
        default: {
          holder.downloadInProgressLayout.setVisibility(View.GONE);
          holder.downloadProgressText.setVisibility(View.VISIBLE);
          holder.downloadProgressText.setTextColor(0xffff0000);
          holder.downloadProgressText.setText("Unknown error occurred");
        }
      }

      // The listener gets the state and file check, so it can act on whether the track is
      // playable.
      holder.itemView.setOnClickListener(
          new OfflineTrackClickListener(
            TrackAdapter.this,
            state,
            exists,
            trackId));

      holder.titleView.setText(trackTitle); 

      int textColor = ContextCompat.getColor(OfflineActivity.this, R.color.white);
      // Rows whose playlist state is 2 get the active-track color instead of white.
      if(playlistState == 2) {
        textColor = ContextCompat.getColor(OfflineActivity.this, R.color.active_track_background);
      }
      holder.titleView.setTextColor(textColor);

      holder.channelNameView.setText(channelTitle);
      if(state == DownloadManager.STATUS_SUCCESSFUL && exists) {
        // Converts milliseconds to whole seconds, then minutes rounded to nearest, with a floor of
        // 1. For example, 90,000 ms is 90 s, then 1.5, which rounds to 2 min; 20,000 ms gives
        // 0.33, rounded to 0 and raised to 1 min.
        holder.durationView.setText(String.format(
            Locale.ENGLISH,
            "%d min",
            Math.max(1, Math.round(TimeUnit.MILLISECONDS.toSeconds(duration)/60.0))));
        holder.durationView.setVisibility(View.VISIBLE);
      } else {
        holder.durationView.setVisibility(View.GONE);
      }

      holder.menuButton.setOnClickListener(
          new OfflineMenuListener(TrackAdapter.this, holder, state, downloadId, file));
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.offline_track_item,
          parent,
          false);
      return new TrackViewHolder(itemView);
    }
  }

  /**
   * Walks the whole adapter cursor in its sort order and keeps only successful downloads whose
   * file exists. The player service then starts on that playlist with trackId as the chosen track.
   */
  final void playTracks(int trackId) {
    Vector<ContentValues> playlist = new Vector<>();
    ContentValues item;
    Cursor cursor = trackAdapter.getCursor();

    for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      int state = cursor.getInt(4);
      File file = new File(cursor.getString(3));
      if(state == DownloadManager.STATUS_SUCCESSFUL && file.exists()) {
        item = new ContentValues();
        item.put("track_id", cursor.getInt(1));
        item.put("title", cursor.getString(2));
        // The local file path serves as the playback url.
        item.put("url", cursor.getString(3));
        item.put("duration", cursor.getInt(11));
        item.put("parent_entity_name", cursor.getString(9));
        item.put("img_url", cursor.getString(10));
        // Links back to the track's channel using the channel id column.
        item.put("parent_intent", String.format("obnonex://channel/%s", cursor.getString(8)));
        item.put("state", TrackState.getInitial());
        item.put("type", 4);
        item.put("activity", OfflineActivity.class.getSimpleName());
        playlist.add(item);
      }
    }

    MediaPlayerService.start(OfflineActivity.this, playlist, trackId);
  }

  /**
   * Shows the storage used by the download and temp directories, the space free in internal files
   * storage, and a bar filled with used out of used plus free.
   */
  private void updateStorageUsage() {
    DecimalFormat formatter = new DecimalFormat("###,###");
    // Uses decimal megabytes, one million bytes each. Integer division drops the remainder, so
    // 1,999,999 bytes shows as 1 MB.
    final long megaByte = 1000*1000;

    File path = getFilesDir();
    StatFs stats = new StatFs(path.getPath());
    // DecimalFormat with ###,### groups thousands, so 12345 prints as 12,345.
    int freeSpaceMegaBytes = (int)(stats.getAvailableBytes()/megaByte);

    DownloadConfig config = DownloadConfig.getInstance(OfflineActivity.this);
    int usedSpaceMegaBytes =
        (int)((AppUtils.getSizeOf(config.getDownloadDir())
               + AppUtils.getSizeOf(config.getTempDir()))/megaByte);

    ((TextView)findViewById(R.id.used_storage)).setText(
        String.format("%s MB Used", formatter.format(usedSpaceMegaBytes)));

    ((TextView)findViewById(R.id.free_storage)).setText(
        String.format("%s MB Free", formatter.format(freeSpaceMegaBytes)));

    ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    // With 250 MB used and 750 MB free, the bar's maximum is 1000 and its progress is 250, a
    // quarter full.
    progressBar.setProgress(usedSpaceMegaBytes);
    progressBar.setMax(freeSpaceMegaBytes + usedSpaceMegaBytes);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the adapter's cursor so no rows are bound from a cursor the loader has released.
    trackAdapter.swapCursor(null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Storage is recomputed on each reload, so it follows downloads finishing or being removed.
    updateStorageUsage();

    // A null or empty cursor shows the placeholder in place of the list.
    if(data == null || data.getCount() == 0) {
      findViewById(R.id.empty_offline_placeholder).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.empty_offline_placeholder).setVisibility(View.GONE);
    }

    trackAdapter.swapCursor(data);
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_offline);

    if(getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    RecyclerView recyclerView = (RecyclerView)findViewById(R.id.offline_track_list);
    // The adapter starts with no cursor until the loader delivers one.
    trackAdapter = new TrackAdapter(OfflineActivity.this, null);
    recyclerView.setAdapter(trackAdapter);

    File downloadDirectory = getExternalFilesDir(DownloadConfig.DIRECTORY);
    // Without an external files directory there is nothing to watch, so the activity closes.
    if(downloadDirectory != null) {
      // The trailing slash lets onEvent append bare file names.
      downloadObserver = new DownloadObserver(String.format("%s/", downloadDirectory.toString()));
    } else {
      finish();
    }

    androidx.loader.app.LoaderManager.getInstance(this).initLoader(1, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Loads every downloaded-track row with no filter, sorted by descending download id.
    return new CursorLoader(
        OfflineActivity.this,
        DownloadedTrack.CONTENT_URI,
        PROJECTION,
        null,
        null,
        "download_id DESC");
  }

  @Override
  public void onPause() {
    // File events are only tracked while the activity is in the foreground, matching the start in
    // onResume.
    downloadObserver.stopWatching();
    super.onPause();
  }

  @Override
  public void onResume() {
    downloadObserver.startWatching();
    super.onResume();
  }
}
