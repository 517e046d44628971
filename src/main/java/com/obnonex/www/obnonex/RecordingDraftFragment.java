/*
 * Edits one recording draft. It loads the draft row matching the RECORDING_PATH argument and shows
 * its title and a blurred copy of its music image. A CompositeMediaPlayer plays the recording
 * together with the draft's audio_url, and a circular bar shows progress. The player's state
 * callbacks toggle the play and pause buttons, and they start or stop a runnable that copies the
 * player position into the bar every 100 ms. The title is written back to the draft before posting
 * and in onDestroy. Posting needs a non-empty title and a signed-in user. Otherwise an auth dialog
 * targets this fragment, and its result arrives in onActivityResult, which posts and finishes.
 */
package com.obnonex.www.obnonex;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.player.CompositeMediaPlayer;
import com.obnonex.www.obnonex.util.AuthenticatedAction;
import com.obnonex.www.obnonex.util.Util;

import java.io.IOException;

public class RecordingDraftFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Column order must match the COL_ indexes below; index 0 is not read here.
     */
    static final String[] PROJECTIONS = {
            "Recording_Draft._id",
            "Recording_Draft.title",
            "duration",
            "audio_url",
            "img_url"
    };

    static final int COL_TITLE = 1;
    static final int COL_DURATION = 2;
    /**
     * Reads the audio_url column, which resetPlayer passes to the player as the music source.
     */
    static final int COL_MUSIC_URL = 3;
    static final int COL_IMG_URL = 4;

    private static final int RECORDING_DRAFT_LOADER = 1;

    /**
     * Read from the arguments in onCreateView; used as the player's data source, as the selection
     * argument for the loader and as the match for both draft updates.
     */
    private String mRecordingPath;
    private CompositeMediaPlayer mCompositeMediaPlayer;

    private EditText mTitleView;
    private ProgressBar mCircularProgressBar;
    private ImageView mMusicImageView;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so posted
     * runnables touch views on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Reposts itself every 100 ms until removed. The bar's max comes from the duration column, so
     * it only fills correctly if that column uses the same units as getCurrentPosition.
     */
    private Runnable updatePlayerDuration = new Runnable() {
        public void run() {
            mCircularProgressBar.setProgress(mCompositeMediaPlayer.getCurrentPosition());
            mHandler.postDelayed(this, 100);
        }
    };

    public RecordingDraftFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_recording_draft, container, false);

        // Needed for this fragment to receive clicks on the post item that the activity's menu
        // inflates.
        setHasOptionsMenu(true);

        mRecordingPath = getArguments().getString(RecordingEditActivity.RECORDING_PATH);

        mTitleView = (EditText) rootView.findViewById(R.id.title);
        mMusicImageView = (ImageView) rootView.findViewById(R.id.music_image);
        mCircularProgressBar = (ProgressBar) rootView.findViewById(R.id.circular_progress_bar);
        mCompositeMediaPlayer = new CompositeMediaPlayer();

        final ImageButton playButton = (ImageButton) rootView.findViewById(R.id.play);
        final ImageButton pauseButton = (ImageButton) rootView.findViewById(R.id.pause);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompositeMediaPlayer.start();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompositeMediaPlayer.pause();
            }
        });

        mCompositeMediaPlayer.setOnStateChangeListener(new CompositeMediaPlayer.OnStateChangeListener() {
            @Override
            public void onPrepareAsync() {
                // While preparing, the bar spins without a value, both buttons are hidden so start
                // and pause cannot be pressed, and polling stops.
                mCircularProgressBar.setIndeterminate(true);
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                mHandler.removeCallbacks(updatePlayerDuration);
            }
            @Override
            public void onStart() {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                mHandler.post(updatePlayerDuration);
            }

            @Override
            public void onPause() {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                mHandler.removeCallbacks(updatePlayerDuration);
            }
        });

        mCompositeMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Preparation done: the bar returns to determinate mode at zero and playback
                // starts without waiting for a tap.
                mCircularProgressBar.setIndeterminate(false);
                mCircularProgressBar.setProgress(0);
                mCompositeMediaPlayer.start();
            }
        });

        mCompositeMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At completion the bar resets to zero, play becomes available again and polling
                // stops so the bar does not keep reading the position.
                mCircularProgressBar.setProgress(0);
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                mHandler.removeCallbacks(updatePlayerDuration);
            }
        });

        return rootView;
    }

    /**
     * Writes only the title, to the row whose path equals mRecordingPath; with no matching row
     * nothing is changed.
     */
    private void save() {
        ContentValues values = new ContentValues();

        values.put("title", mTitleView.getText().toString());

        getContext().getContentResolver()
                .update(ObnonexContract.RecordingDraft.CONTENT_URI,
                        values,
                        "path = ?",
                        new String[]{mRecordingPath});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateLoader reads mRecordingPath, which onCreateView has already set because it runs
        // before onActivityCreated.
        getLoaderManager().initLoader(RECORDING_DRAFT_LOADER, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the auth dialog started with request code R.id.post: it reads the recording
        // path from the returned extras, posts under the now signed-in user id and closes the
        // activity.
        if (requestCode == R.id.post) {
            long userId = Util.getSignedInUserId(getContext());
            String recordingPath = data.getExtras().getString(RecordingEditActivity.RECORDING_PATH);
            AuthenticatedAction.postRecording(getContext(), userId, recordingPath);
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.post:
                // An empty title blocks posting: the field takes focus, the keyboard is requested
                // and a centred toast explains why; nothing is saved or posted.
                if (mTitleView.getText().toString().isEmpty()) {
                    mTitleView.requestFocus();
                    // getSystemService can return null, hence the guard before showing the
                    // keyboard.
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mTitleView, InputMethodManager.SHOW_IMPLICIT);
                    }
                    Toast toast = Toast.makeText(getContext(), R.string.caption_missing, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Saves first so the draft being posted carries the current title.
                    save();
                    long userId = Util.getSignedInUserId(getContext());
                    // A positive id counts as signed in; zero or negative leads to the sign-in
                    // dialog.
                    if (userId > 0) {
                        // Disabling the item keeps a second tap from posting twice before the
                        // activity finishes.
                        item.setEnabled(false);
                        AuthenticatedAction.postRecording(getContext(), userId, mRecordingPath);
                        getActivity().finish();
                    } else {
                        // The dialog receives the recording path and a message title, and it
                        // targets this fragment with request code R.id.post so its result reaches
                        // onActivityResult.
                        AuthDialogFragment authDialogFragment = new AuthDialogFragment();
                        Bundle properties = new Bundle();
                        properties.putString(RecordingEditActivity.RECORDING_PATH, mRecordingPath);
                        properties.putString("title", getString(R.string.signin_post_recording_message));
                        authDialogFragment.setArguments(properties);
                        authDialogFragment.setTargetFragment(RecordingDraftFragment.this, R.id.post);
                        authDialogFragment.show(RecordingDraftFragment.this.getFragmentManager(), "AUTH_TAG");
                    }
                }

                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        // Saving here keeps title edits even when the user leaves without posting. Polling is
        // removed before release so the runnable cannot query a released player.
        save();

        mHandler.removeCallbacks(this.updatePlayerDuration);
        mCompositeMediaPlayer.release();

        super.onDestroy();
    }

    private void resetPlayer(String url) {
        // Reset before setting sources, so this can run again each time the loader delivers a new
        // row.
        mCompositeMediaPlayer.reset();
        try {
            mCompositeMediaPlayer.setDataSource(mRecordingPath);
            mCompositeMediaPlayer.setMusicSource(url);
            mCompositeMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(RecordingDraftFragment.class.getName(), e.toString());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(
                getContext(),
                ObnonexContract.RecordingDraft.CONTENT_URI,
                PROJECTIONS,
                "path = ?",
                new String[] { mRecordingPath },
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Exactly one matching row is required; with zero or several, the views and player are
        // left as they were.
        if (data == null || !data.moveToFirst() || data.getCount() != 1) {
            return;
        }

        mTitleView.setText(data.getString(COL_TITLE));

        // Glide.with(this) ties the request to the fragment's lifecycle. Overriding setResource
        // shows a copy blurred with radius 40 instead of the original bitmap.
        Glide.with(this)
                .asBitmap()
                .load(data.getString(COL_IMG_URL))
                .into(new BitmapImageViewTarget(mMusicImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        mMusicImageView.setImageBitmap(Util.fastBlur(resource, 40));
                    }
                });

        // The max is set before the player is reset, so position updates are scaled against this
        // draft's duration.
        mCircularProgressBar.setMax(data.getInt(COL_DURATION));
        resetPlayer(data.getString(COL_MUSIC_URL));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
