/*
 * Lists audio files from the device media store, newest first, and turns a tapped one into an
 * upload draft. Loading needs storage read permission: onActivityCreated either starts the cursor
 * loader or asks for permission, and a granted result starts it from onRequestPermissionsResult.
 * Until data loads, the permission button stands as the list's empty view; once a cursor arrives,
 * the empty layout takes its place. A tap shows a sign-in dialog when the user is not logged in,
 * whose result under code 105 calls importRecording, or goes straight to importRecording, which
 * checks duration and size limits, copies the file, records a draft through the content resolver
 * and opens the metadata screen.
 */
package com.obnonex.www.obnonex;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.downloader.DownloadManagerActionReceiver;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.CursorRecyclerAdapter;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.channels.ChannelsByIdFetcher;
import app.profile.UserProfile;

public class RecordingsFragment extends Fragment implements LoaderManager.LoaderCallbacks {
  private EmptyRecyclerView recyclerView;
  private View emptyLayout;
  private View permissionButton;

  private RecordingsAdapter adapter;

  /**
   * Column order here fixes the COL_ indexes below; reordering this array means changing them too.
   */
  private static final String[] PROJECTION =
      new String[] {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.DURATION,
        MediaStore.Audio.Media.SIZE
      };

  /**
   * Positions into PROJECTION; index 0 is the _ID column.
   */
  private static int COL_DATA = 1;
  private static int COL_DISPLAY_NAME = 2;
  private static int COL_DURATION = 3;
  private static int COL_SIZE = 4;

  /**
   * Uses the same request code 110 that onRequestPermissionsResult checks and onActivityCreated
   * sends.
   */
  private void requestStoragePermission(View view) {
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    requestPermissions(permissions, 110);
  }

  /**
   * Both help actions open the same FAQ address from resources.
   */
  private void openDurationHelp(View view) {
    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.faq_url)));
    getContext().startActivity(openURL);
  }

  private void openSizeHelp(View view) {
    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.faq_url)));
    getContext().startActivity(openURL);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_recordings, container, false);

    // Called on each view creation with the saved user id.
    ChannelsByIdFetcher.loadChannelsById(getContext(), UserProfile.getSavedUserId(getContext()));

    emptyLayout = rootView.findViewById(R.id.empty_layout);

    permissionButton = rootView.findViewById(R.id.permission_button);
    permissionButton.setOnClickListener(this::requestStoragePermission);

    // Starts with no cursor; rows appear only after onCursorLoaded swaps one in.
    adapter = new RecordingsAdapter(getContext(), null);

    recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recordings_list);
    // Until a cursor loads, an empty list shows the permission button so the user can grant
    // access.
    recyclerView.setEmptyView(permissionButton);
    recyclerView.setAdapter(adapter);

    // The host activity must be an AppCompatActivity with a support action bar, or this cast or
    // call fails.
    AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
    appCompatActivity
        .getSupportActionBar()
        .setTitle(this.getString(R.string.recordings_label));

    return rootView;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 110) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // Only the first result is checked, as one permission is requested; a denial leaves the
        // permission button showing.
        getLoaderManager().initLoader(1, null, this);
      }
    }
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    onCursorLoaded(loader, ((Cursor) data));
  }

  public void onCursorLoaded(Loader loader, Cursor cursor) {
    // From now on an empty list shows the empty layout instead, and the permission button is
    // hidden since loading only starts once access is granted.
    recyclerView.setEmptyView(emptyLayout);
    permissionButton.setVisibility(View.GONE);
    adapter.swapCursor(cursor);
  }

  public void importRecording(String title, long duration, String path, long size) {

    // Duration is in milliseconds; 3,600,000 ms is 60 minutes, so a 61-minute recording gets the
    // limit snackbar and nothing is copied. The size check runs only when the duration is within
    // the limit.
    if (duration > 3600000L) {
      Snackbar snackbar =
          Snackbar.make(getView(), getResources().getString(R.string.duration_limit), Snackbar.LENGTH_LONG)
              .setAction(R.string.help, this::openDurationHelp)
              .setActionTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
      View layout = snackbar.getView();
      // Colors are set by hand: accent action text, teal background and black message text, the
      // same for both limits.
      layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.teal_background));
      TextView textView = layout.findViewById(R.id.snackbar_text);
      textView.setTextColor(Color.BLACK);
      snackbar.show();
      return;
    } else if (size > 104857600L) {
      Snackbar snackbar =
          Snackbar.make(getView(), getResources().getString(R.string.size_limit), Snackbar.LENGTH_LONG)
              .setAction(R.string.help, this::openSizeHelp)
              .setActionTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
      View layout = snackbar.getView();
      layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.teal_background));
      TextView textView = layout.findViewById(R.id.snackbar_text);
      textView.setTextColor(Color.BLACK);
      snackbar.show();
      return;
    }

    // The copy goes to a fresh unique path in the recordings folder, and the source file is left
    // in place.
    String filePath = AppUtils.createUniqueFilePath(getContext(), MediaRecordActivity.recordingsFolder);

    File inFile = new File(path);
    File outFile = new File(filePath);

    try {
      FileChannel src = new FileInputStream(inFile).getChannel();
      FileChannel dest = new FileOutputStream(outFile).getChannel();
      // transferTo copies from position 0 for the full source size in one call.
      src.transferTo(0, src.size(), dest);
      src.close();
      dest.close();
    } catch (IOException e) {
      // A failed copy is logged and makes no draft, as in AudioLibraryFragment.
      Log.e(DownloadManagerActionReceiver.class.getName(), e.toString());
      return;
    }

    // The draft row points at the copy, not the source path, and takes the current time as its
    // creation time.
    ContentValues values = new ContentValues();
    values.put("path", outFile.getPath());
    values.put("duration", duration);
    values.put("state", 4);
    values.put("created_ts", System.currentTimeMillis());
    values.put("title", AppUtils.cleanTitle(title));
    values.put("music_id", 0);
    values.put("type", 2);

    // channel_id is left out of the row when no channel is saved.
    if (UserProfile.getSavedChannelId(getContext()) != null) {
      values.put("channel_id", UserProfile.getSavedChannelId(getContext()));
    }

    ContentResolver resolver = getContext().getContentResolver();
    resolver.insert(ObnonexContract.RecordingDraft.CONTENT_URI, values);

    // The metadata screen receives the copy's path, the same value stored in the draft.
    Intent intent = new Intent(getContext(), MediaMetadataActivity.class);
    intent.putExtra("recording_path", filePath);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    // Queries every external audio item with the projection above, ordered by DATE_ADDED
    // descending so new files come first.
    return new CursorLoader(
        getContext(),
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        PROJECTION,
        null,
        null,
        MediaStore.Audio.Media.DATE_ADDED + " DESC");
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // Drops the old cursor so the adapter stops reading from it once the loader resets.
    adapter.swapCursor(null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // When access is already granted, loading starts at once; otherwise the same request as the
    // permission button is made.
    if (ContextCompat.checkSelfPermission(getContext(),
        Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
      requestPermissions(permissions, 110);
    } else {
      getLoaderManager().initLoader(1, null, this);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Expects the extras under the same four keys that onRecordingClicked put into the dialog's
      // bundle.
      case 105:
        {
          importRecording(
              data.getExtras().getString("audio_title"),
              data.getExtras().getLong("duration"),
              data.getExtras().getString("recording_path"),
              data.getExtras().getLong("file_size"));
          break;
        }
    }
  }

  private class RecordingsAdapter extends CursorRecyclerAdapter {

    RecordingsAdapter(Context context, Cursor cursor) {
      super(context, cursor);
    }

    @Override
    public void bindCursorView(RecyclerView.ViewHolder holder, Cursor cursor) {
      RecordingViewHolder viewHolder = (RecordingViewHolder) holder;
      bindRow(viewHolder, cursor);
    }

    public void bindRow(RecordingViewHolder viewHolder, Cursor cursor) {
      viewHolder.bind(cursor);
    }

    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.recording_item, parent, false);
      return new RecordingViewHolder(view);
    }

    class RecordingViewHolder extends RecyclerView.ViewHolder {
      TextView titleText;
      TextView durationText;
      View rowView;

      RecordingViewHolder(View itemView) {
        super(itemView);
        rowView = itemView;
        titleText = rowView.findViewById(R.id.recording_title);
        durationText = rowView.findViewById(R.id.duration_text);
      }

      private void onRecordingClicked(
          String title, long duration, String path, long fileSize, View view) {
        // When not logged in, the row's values go into the dialog's arguments and the dialog
        // targets this fragment with 105, so a result sent to its target arrives in
        // onActivityResult under that code.
        if (!UserProfile.isLoggedIn(RecordingsFragment.this.getContext())) {
          SignInDialogFragment dialog = new SignInDialogFragment();
          Bundle bundle = new Bundle();
          bundle.putString("audio_title", title);
          bundle.putLong("duration", duration);
          bundle.putString("recording_path", path);
          bundle.putLong("file_size", fileSize);
          bundle.putString("title", RecordingsFragment.this.getString(R.string.import_recording_label));
          dialog.setArguments(bundle);
          dialog.setTargetFragment(RecordingsFragment.this, 105);
          dialog.show(
              RecordingsFragment.this.getParentFragmentManager(),
              "AUTH_TAG");
        } else {
          importRecording(title, duration, path, fileSize);
        }
      }

      void bind(Cursor cursor) {
        String title = cursor.getString(COL_DISPLAY_NAME);
        long duration = cursor.getLong(COL_DURATION);
        String path = cursor.getString(COL_DATA);
        long fileSize = cursor.getInt(COL_SIZE);

        // Rows missing a title or path, or with zero duration or size, are collapsed to 0×0 rather
        // than removed from the adapter.
        if (title == null || duration == 0 || path == null || fileSize == 0) {
          rowView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
          // The full height must be set again here because a recycled holder may have been
          // collapsed by an earlier row.
          rowView.setLayoutParams(
              new RecyclerView.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  RecordingsFragment.this.getResources().getDimensionPixelSize(R.dimen.recordings_item_height)));

          // Only a dot after the first character counts: "take.one.mp3" becomes "take.one", while
          // ".hidden" keeps its name because indexOf returns 0.
          if (title.indexOf(".") > 0) {
            title = title.substring(0, title.lastIndexOf("."));
          }
          titleText.setText(title);

          // Whole minutes, then leftover seconds: 185000 ms gives 3 minutes and 185 % 60 = 5
          // seconds, shown as "3:05".
          durationText.setText(
              String.format(
                  Locale.ENGLISH,
                  "%d:%02d",
                  TimeUnit.MILLISECONDS.toMinutes(duration),
                  TimeUnit.MILLISECONDS.toSeconds(duration)
                      % TimeUnit.MINUTES.toSeconds(1)));

          // The lambda needs an effectively final copy because title may be reassigned above.
          String finalTitle = title;
          rowView.setOnClickListener(
              view -> {
                this.onRecordingClicked(finalTitle, duration, path, fileSize, view);
              });
        }
      }
    }
  }
}
