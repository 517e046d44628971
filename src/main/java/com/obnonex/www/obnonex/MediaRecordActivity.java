/*
 * Hosts the media recorder screen. It enables up navigation and starts fetching the music list,
 * the current user's channels and the channel categories. It then adds a MediaRecorderFragment
 * into R.id.media_recorder.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnonex.www.obnonex.channel.FetchChannelCategoryList;
import app.channels.ChannelsByIdFetcher;
import app.db.detail.MusicListLoader;
import app.profile.UserProfile;

import base.BaseActivity;

public class MediaRecordActivity extends BaseActivity {

    public static String recordingsFolder = "recordings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_create);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Music list, channel and category fetches start before the recorder fragment is added.
        MusicListLoader.fetchMusicList(this);
        ChannelsByIdFetcher.loadChannelsById(
                this,
                UserProfile.getSavedUserId(this)
        );
        FetchChannelCategoryList.execute(this);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding another would stack a duplicate on top of it.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment recorderFragment = new MediaRecorderFragment();
            fm.beginTransaction().add(R.id.media_recorder, recorderFragment).commit();
        }
    }
}
