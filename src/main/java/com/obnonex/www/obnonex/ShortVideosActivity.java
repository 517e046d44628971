/*
 * Shows short videos one page at a time in a ViewPager2, loaded from the local database filtered
 * by the user's saved language. Each database emission replaces the adapter's items and jumps to
 * the video whose sequence matches the auto_play_video_id extra, or to the first one. Page changes
 * update currentPosition and log an analytics view. The current page's ShortViewHolder is found
 * through the pager's inner RecyclerView by a tag equal to adapter.viewTypeAt(currentPosition). It
 * is used to pause playback in onPause and release it in onDestroy.
 */
package com.obnonex.www.obnonex;

import app.db.view.ShortViewData;
import app.db.view.ShortViewHolder;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

import app.profile.UserProfile;

import java.util.List;

import base.BaseActivity;

public class ShortVideosActivity extends BaseActivity {
    ViewPager2 pager;
    private FeedAdapter adapter;
    int currentPosition = 0;
    int autoPlayVideoId;

    /**
     * ViewPager2's first child is its internal RecyclerView; this returns null before layout or
     * when no view carries the current tag.
     */
    private ShortViewHolder getCurrentVideoHolder() {
        RecyclerView recyclerView = (RecyclerView) pager.getChildAt(0);
        if (recyclerView == null) {
            return null;
        }
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        View currentVideo = pager.findViewWithTag(adapter.viewTypeAt(currentPosition));
        if (currentVideo == null) {
            return null;
        }
        return (ShortViewHolder) recyclerView.getChildViewHolder(currentVideo);
    }

    private void showVideos(List response) {
        if (response == null || response.isEmpty()) {
            return;
        }
        // Stays 0 when no video matches; with the extra absent, autoPlayVideoId is 0 and only a
        // video with sequence 0 would match.
        int landingIndex = 0;
        for (int i = 0; i < response.size(); ++i) {
            ShortViewData data = (ShortViewData) response.get(i);
            if (data.getVideo().getSequence() == autoPlayVideoId) {
                landingIndex = i;
                break;
            }
        }
        adapter.setItems(response);
        // Jumps without animation; each later emission from the observed query repeats this jump.
        pager.setCurrentItem(landingIndex, false);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void pauseCurrentVideo() {
        ShortViewHolder currentVideoHolder = getCurrentVideoHolder();
        if (currentVideoHolder != null) {
            currentVideoHolder.pausePlayback();
        }
    }

    private void releaseCurrentVideo() {
        ShortViewHolder currentVideoHolder = getCurrentVideoHolder();
        if (currentVideoHolder != null) {
            // Cancel any pending playbacks
            currentVideoHolder.getHandler().removeCallbacksAndMessages(null);
            currentVideoHolder.pausePlayback();
            adapter.releaseItem(currentVideoHolder);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shorts);
        pager = findViewById(R.id.pager);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Kept so getCurrentVideoHolder can find the visible page later.
                currentPosition = position;

                Bundle params = new Bundle();
                // The value adapter.viewTypeAt(position) returns is what gets logged as
                // short_video_id.
                params.putInt("short_video_id", adapter.viewTypeAt(position));
                AnalyticsEvents.logViewWithParams(
                    ShortVideosActivity.this, "short_video_pager_view", params);
            }
        });
        adapter = new FeedAdapter(this);

        pager.setAdapter(adapter);

        // getIntExtra defaults to 0 when the extra is missing.
        autoPlayVideoId = getIntent().getIntExtra("auto_play_video_id", 0);

        // Observing with this activity as owner stops updates once it is destroyed.
        ObnonexDatabase.getInstance(this).getShortVideoDao()
            .getShortVideos(UserProfile.getSavedLanguage(this))
            .observe(this, videos -> showVideos((List) videos));

        findViewById(R.id.close_button).setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onDestroy() {
        // Released before super so the holder's views are still in place.
        releaseCurrentVideo();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        pauseCurrentVideo();
        super.onPause();
    }
}
