/*
 * Renders the originals section. A nested StoryAdapter is fed from the database's channels in the
 * "Originals" category, the title comes from the feed item's payload, and a more button opens
 * ExploreChannelsActivity. bind swaps the LiveData subscription each time, and every emission goes
 * through updateList, which hides the whole section on an empty result. Unlike
 * ContinueListeningHolder, a missing title is only logged, so the subscription still goes ahead.
 */
package app.feed;

import app.tracking.ImpressionTracker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.ExploreChannelsActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.data.FeedItemHolder;

/**
 * Holder for entries inside originals section
 */
public class OriginalsSectionHolder extends RecyclerView.ViewHolder {
    View view;
    TextView titleText;
    LinearLayout moreButton;
    RecyclerView recyclerView;
    StoryAdapter adapter;
    private LifecycleOwner lifecycleOwner;
    private Context context;
    private LiveData liveData;

    public OriginalsSectionHolder(@NonNull View itemView, Context context, LifecycleOwner lifecycleOwner) {
        super(itemView);
        this.context = context;
        this.view = itemView;
        this.lifecycleOwner = lifecycleOwner;

        titleText = itemView.findViewById(R.id.section_title);
        moreButton = itemView.findViewById(R.id.section_more_btn);
        recyclerView = itemView.findViewById(R.id.channels_recyclerview);
        adapter = new StoryAdapter(context);
        recyclerView.setAdapter(adapter);
        ImpressionTracker.getInstance(context).attachScrollListener(recyclerView);
    }

    private void openExploreChannels(View v) {
        Intent intent = new Intent(context, ExploreChannelsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void updateList(List infoList) {
        // A null or empty result hides the section and clears the adapter, so no stale stories
        // stay visible.
        if (infoList == null || infoList.size() == 0) {
            view.setVisibility(View.GONE);
            adapter.setItems(new ArrayList<>());
        } else {
            view.setVisibility(View.VISIBLE);
            adapter.setItems(infoList);
        }
    }

    public void bind(FeedItemHolder item) {
        try {
            // Throwing on a missing payload makes it the same logged JSONException as a missing
            // title, and the previous title text is left unchanged.
            if (item.getItem().getPayload() == null) throw new JSONException("No value for extra");
            titleText.setText(item.getItem().getPayload().getString("title"));
        } catch (JSONException e) {
            Log.d(TagFeedHolder.class.getSimpleName(), e.toString());
        }

        moreButton.setOnClickListener((v) -> {
            OriginalsSectionHolder.this.openExploreChannels(v);
        });

        // Drops the observer from a previous bind, so a recycled holder follows only the current
        // LiveData.
        if (this.liveData != null) {
            this.liveData.removeObservers(this.lifecycleOwner);
        }

        // The category name is fixed, so every bind observes the same query; the item only
        // supplies the title.
        liveData = ObnonexDatabase.getInstance(context)
                .getTrackDao2().getChannelsByCategory("Originals");

        liveData.observe(lifecycleOwner, (infoList) -> {
            updateList((List) infoList);
        });
    }
}
