package com.obnonex.www.obnonex.recording;

import android.content.Context;

import com.obnonex.www.obnonex.channel.FetchChannelCategoryList;

import app.channels.ChannelsByIdFetcher;
import app.db.detail.MusicListLoader;
import app.profile.UserProfile;

/**
 * Loads what the recorder screens offer for a new recording: the background music list, the
 * signed-in user's channels and the channel categories.
 */
public final class RecorderSetup {
    private RecorderSetup() {
    }

    public static void initialize(Context context) {
        MusicListLoader.fetchMusicList(context);
        ChannelsByIdFetcher.loadChannelsById(context, UserProfile.getSavedUserId(context));
        FetchChannelCategoryList.execute(context);
    }
}
