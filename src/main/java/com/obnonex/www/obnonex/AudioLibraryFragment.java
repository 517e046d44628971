/*
 * Lists the device's audio files from the media store, newest first, and lets the user import one
 * as a recording draft. onCreate checks read-storage permission and either asks for it with
 * request code 200 or starts loader 1. That loader queries the five PROJECTION columns, and
 * onLoadFinished swaps the resulting cursor into the adapter. Tapping a row either opens
 * AuthDialogFragment, which hands the row's values back through onActivityResult under
 * R.id.add_metadata, or calls importAudioFile directly. importAudioFile rejects over-long or
 * over-large files with a snackbar; otherwise it copies the file, inserts a draft row and opens
 * MediaMetadataActivity.
 */
package com.obnonex.www.obnonex;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.downloader.DownloadManagerActionReceiver;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.CursorRecyclerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioLibraryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The column order here fixes the index constants below, so reordering or inserting a column
     * means updating those indices too.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE
    };

    private EmptyRecyclerView list;
    private AudioLibraryAdapter adapter;
    private View emptyPlaceholder;
    private View permissionDeniedPlaceholder;

    /**
     * Positions within PROJECTION; _ID at index 0 is not read in this class.
     */
    private static int PATH_COLUMN_INDEX = 1;
    private static int TITLE_COLUMN_INDEX = 2;
    private static int DURATION_COLUMN_INDEX = 3;
    private static int SIZE_COLUMN_INDEX = 4;

    public AudioLibraryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_library, container, false);
        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);
        permissionDeniedPlaceholder = rootView.findViewById(R.id.permission_denied_placeholder);
        // Tapping the placeholder asks again with the same request code 200 that
        // onRequestPermissionsResult handles.
        permissionDeniedPlaceholder.setOnClickListener(v -> {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        });
        // The adapter starts with no cursor; onLoadFinished supplies one once the media query
        // completes.
        adapter = new AudioLibraryAdapter(getActivity(), null);
        list = (EmptyRecyclerView) rootView.findViewById(R.id.audio_library_list);
        // Until a load finishes, the permission-denied placeholder is the empty view, so a list
        // with no cursor shows the retry prompt.
        list.setEmptyView(permissionDeniedPlaceholder);
        list.setAdapter(adapter);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.library));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // R.id.add_metadata is the request code set on AuthDialogFragment as its target, and
            // that dialog passes back its own argument bundle. The extras therefore carry the four
            // keys the row click stored.
            case R.id.add_metadata:
                importAudioFile(data.getExtras().getString("audio_title"),
                        data.getExtras().getLong("duration"),
                        data.getExtras().getString("recording_path"),
                        data.getExtras().getLong("file_size"));
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, start loading the audio files.
                    LoaderManager.getInstance(this).initLoader(1, null, this);
                }
                // On denial nothing changes, so the permission placeholder stays as the list's
                // empty view.
                return;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor on reset stops the adapter from reading a cursor the loader is about
        // to close.
        adapter.changeCursor((Cursor) null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Data arriving means permission was granted. The empty view switches to the plain
        // placeholder, and the permission placeholder is hidden explicitly because the list no
        // longer manages it.
        list.setEmptyView(emptyPlaceholder);
        permissionDeniedPlaceholder.setVisibility(View.GONE);
        adapter.changeCursor(data);
    }

    /**
     * Binds each media-store row to a title and duration item. Rows missing required values stay
     * in the adapter but are laid out with zero size.
     */
    private class AudioLibraryAdapter extends CursorRecyclerAdapter<AudioLibraryAdapter.AudioItemViewHolder> {

        AudioLibraryAdapter(Context context, Cursor c) {
            super(context,c);
        }

        @Override
        public void bindCursorView(AudioItemViewHolder viewHolder, Cursor cursor) {
            viewHolder.bind(cursor);
        }

        @Override
        public AudioItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.audio_library_item, viewGroup, false);
            return new AudioItemViewHolder(view);
        }

        class AudioItemViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView titleView;
            TextView durationView;

            AudioItemViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.title);
                durationView = (TextView) itemView.findViewById(R.id.duration);
            }

            void bind(Cursor cursor) {
                String title = cursor.getString(TITLE_COLUMN_INDEX);
                long duration = cursor.getLong(DURATION_COLUMN_INDEX);
                String path = cursor.getString(PATH_COLUMN_INDEX);
                // The size is read as an int and widened to long.
                long size = cursor.getInt(SIZE_COLUMN_INDEX);

                // A row needs a non-null title and path and a non-zero duration and size. Layout
                // params are set on every bind because holders are recycled: a holder collapsed to
                // 0x0 for an incomplete row must be restored to full height for a complete one.
                if (title != null && duration != 0 && path != null && size != 0) {
                    rootView.setLayoutParams(new RecyclerView.LayoutParams
                            (RecyclerView.LayoutParams.MATCH_PARENT,
                                    AudioLibraryFragment.this.getResources().getDimensionPixelSize(R.dimen.audio_library_item_height)));

                    // Cuts the extension at the last dot, but only if a dot occurs after the first
                    // character. "song.mp3" becomes "song" and "a.b.mp3" becomes "a.b". ".hidden"
                    // (indexOf is 0) and "track" are kept whole.
                    int displayNameEnd = title.indexOf(".") > 0 ? title.lastIndexOf(".") : title.length();
                    final String displayName = title.substring(0, displayNameEnd);
                    titleView.setText(displayName);
                    // Minutes:seconds with the minutes uncapped. 125000 ms gives 2 minutes and 125
                    // % 60 = 5, so "2:05"; 3725000 ms gives "62:05".
                    durationView.setText(String.format(Locale.ENGLISH, "%d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(duration),
                            TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)));

                    // The listener is replaced on every bind, so a recycled holder always captures
                    // the values of the row it currently shows.
                    rootView.setOnClickListener(v -> {
                        // For a signed-out user the values travel in the dialog's arguments. The
                        // target fragment and request code make the dialog call back
                        // onActivityResult after a successful sign-in.
                        if (!UserProfile.isLoggedIn(AudioLibraryFragment.this.getActivity())) {
                            AuthDialogFragment authDialogFragment = new AuthDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("audio_title",displayName);
                            bundle.putLong("duration", duration);
                            bundle.putString("recording_path", path);
                            bundle.putLong("file_size",size);
                            bundle.putString("title",
                                    AudioLibraryFragment.this.getString(R.string.signin_to_post_your_audio));
                            authDialogFragment.setArguments(bundle);
                            authDialogFragment.setTargetFragment(AudioLibraryFragment.this, R.id.add_metadata);
                            authDialogFragment.show(AudioLibraryFragment.this.getParentFragmentManager(), "AUTH_TAG");
                        } else {
                            importAudioFile(displayName, duration, path, size);
                        }
                    });

                } else {
                    rootView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }

            }

        }
    }

    /**
     * The limits are checked in order, so a file over both limits only gets the duration message.
     * Both limits are inclusive: exactly 1,800,000 ms or 104,857,600 bytes still passes.
     */
    public void importAudioFile(String title, long duration, String path, long file_size) {

        // Both products fit in int range (1,800,000 and 104,857,600) before being widened to long.
        final long DURATION_THIRTY_MINTUE_IN_MS = 30*60*1000;
        final long FILE_SIZE_HUNDRED_MB = 100*1024*1024;

        if (duration > DURATION_THIRTY_MINTUE_IN_MS) {
            // The snackbar's action opens a URI taken from string resources with ACTION_VIEW.
            Snackbar snackbar = Snackbar
                    .make(getView(), getResources().getString(R.string.duration_more_than_thrity_minutes), Snackbar.LENGTH_LONG)
                    .setAction(R.string.contact_us, v -> (getActivity()).startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.whats_app_buisness_profile)))))
                    .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.green));

            View snackbarLayout = snackbar.getView();
            snackbarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightGrey));
            // snackbar_text is the Material library's id for the message TextView; it is
            // recoloured black to read on the light grey background.
            TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            snackbar.show();

        } else if (file_size > FILE_SIZE_HUNDRED_MB) {

            // Same styled snackbar as the duration case; only the message differs.
            Snackbar snackbar = Snackbar
                    .make(getView(), getResources().getString(R.string.file_size_more_than_hundred_mb), Snackbar.LENGTH_LONG)
                    .setAction(R.string.contact_us, v -> (getActivity()).startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.whats_app_buisness_profile)))))
                    .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.green));

            View snackbarLayout = snackbar.getView();
            snackbarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightGrey));
            TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            snackbar.show();

        } else {
            // The copy goes to a new unique path in the recordings directory, and the source file
            // is left in place.
            String recordingDestinationPath = AppUtils.createUniqueFilePath(getActivity(), MediaCreateActivity
                    .recordingsDirName);

            File srcRecordingFile = new File(path);
            File dstrecordingFile = new File(recordingDestinationPath);

            FileChannel inputChannel = null;
            FileChannel outputChannel = null;
            try {
                inputChannel = new FileInputStream(srcRecordingFile).getChannel();
                outputChannel = new FileOutputStream(dstrecordingFile).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                // The channels are closed here and again in finally; closing an already closed
                // channel has no effect.
                inputChannel.close();
                outputChannel.close();
            } catch (IOException e) {
                Log.e(DownloadManagerActionReceiver.class.getName(), e.toString());
                // On a copy failure, no draft row is inserted and no metadata screen opens.
                return;
            } finally {
                // finally also runs on the early return, so both channels are closed whether the
                // copy succeeded or failed.
                closeChannel(inputChannel);
                closeChannel(outputChannel);
            }

            // Insert the imported recording as a new row.
            ContentValues values = new ContentValues();
            // The draft points at the copied file, not at the media-store original.
            values.put("path",
                    dstrecordingFile.getPath());
            values.put("duration", duration);
            values.put("state",
                    4);
            // The creation time is wall-clock milliseconds at import.
            values.put("created_ts", System.currentTimeMillis());
            values.put("title",
                    AppUtils.cleanTitle(title));
            values.put("music_id", 0);

            values.put("type", 2);
            getActivity().getContentResolver().insert(ObnonexContract.RecordingDraft.CONTENT_URI, values);

            // MediaMetadataActivity receives the copy's path, matching the path stored in the
            // draft row.
            Intent intent = new Intent(getActivity(), MediaMetadataActivity.class);
            intent.putExtra("recording_path", recordingDestinationPath);
            // CLEAR_TOP reuses an existing MediaMetadataActivity in the task and finishes any
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

    /**
     * Null-safe close that logs instead of throwing, so a failure closing the first channel still
     * lets the second close.
     */
    private static void closeChannel(FileChannel channel) {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (IOException e) {
            Log.e(DownloadManagerActionReceiver.class.getName(), e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission is checked before the view exists. When already granted the loader starts
        // here; otherwise onRequestPermissionsResult starts it.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        } else {
            // Loader id 1 matches onRequestPermissionsResult; initLoader reuses an existing loader
            // with that id rather than requerying.
            LoaderManager.getInstance(this).initLoader(1, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection every audio row is returned, ordered by DATE_ADDED descending so the
        // newest appears first.
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");

    }

}
