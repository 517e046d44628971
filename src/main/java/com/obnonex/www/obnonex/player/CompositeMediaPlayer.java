/*
 * Plays a main audio track through the MediaPlayer it extends, while a second, looping MediaPlayer
 * plays optional background music beside it. The overridden start, pause, reset and release
 * methods drive both players together. An OnStateChangeListener is told about prepare, start and
 * pause. The music source must be set before prepareAsync.
 */
package com.obnonex.www.obnonex.player;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class CompositeMediaPlayer extends MediaPlayer{
    private MediaPlayer mMusicPlayer;
    private boolean mHasMusic;
    private OnStateChangeListener listener = null;

    public CompositeMediaPlayer() {
        super();
        mMusicPlayer = new MediaPlayer();
        mHasMusic = false;
    }

    /**
     * A null url is ignored. If setDataSource fails, the error is logged and mHasMusic keeps its
     * previous value, so playback goes on without music.
     */
    public void setMusicSource(String musicUrl) {
        if(musicUrl == null)
            return;

        try {
            mMusicPlayer.setDataSource(musicUrl);
            mMusicPlayer.setLooping(true);
            mHasMusic = true;
        } catch (Exception e) {
            Log.e(CompositeMediaPlayer.class.getName(),e.toString());
        }
    }

    /**
     * The main audio is prepared synchronously here, which blocks the caller. Only the music is
     * prepared asynchronously. If preparing the main audio throws IOException, it is logged and
     * playback does not start.
     */
    @Override
    public void prepareAsync() {
        try {
            super.prepare();
        }catch (IOException e) {
            Log.e(CompositeMediaPlayer.class.getName(),e.toString());
            return;
        }

        // prepare the background music if set, otherwise start right away
        if(mHasMusic) {
            mMusicPlayer.prepareAsync();
            if(listener != null)
                listener.onPrepareAsync();
        }
        else
            start();

    }

    /**
     * The listener is registered on the music player, so it fires when the music finishes
     * preparing. With no music set, prepareAsync starts playback itself and this listener is never
     * called.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mMusicPlayer.setOnPreparedListener(listener);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The given listener is called without a null check, so it must be non-null. When the main
     * audio ends, the music is paused and rewound to 0, so the next start plays it from the
     * beginning.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if(mMusicPlayer.isPlaying()) {
                            mMusicPlayer.pause();
                            mMusicPlayer.seekTo(0);
                        }
                        listener.onCompletion(mp);
                    }
                }
        );
    }

    /**
     * Because mHasMusic is cleared here, setMusicSource must be called again after a reset for
     * music to play.
     */
    @Override
    public void reset() {
        mHasMusic = false;
        mMusicPlayer.reset();
        super.reset();
    }

    /**
     * The music is started just before the main audio, and only when a music source was set.
     */
    @Override
    public void start() {
        if (mHasMusic)
            mMusicPlayer.start();
        super.start();
        if(listener != null)
            listener.onStart();
    }

    @Override
    public void pause() {
        super.pause();
        if(mMusicPlayer.isPlaying())
            mMusicPlayer.pause();
        if(listener != null)
            listener.onPause();
    }

    @Override
    public void release() {
        mMusicPlayer.release();
        super.release();
    }

    public interface OnStateChangeListener {
        void onPrepareAsync();
        void onStart();
        void onPause();
    }
}
