/*
 * Renders the continue-listening section. The constructor builds a nested ContinueListeningAdapter
 * and attaches impression tracking to its list. bind sets the title from the feed item's payload
 * and subscribes to the database's recent channel plays. Each LiveData emission goes through
 * updateList, which hides the whole section when there is nothing to show. The current LiveData is
 * kept so a rebind can drop the earlier observer first.
 */
package app.feed;

import app.tracking.ImpressionTracker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.data.FeedItemHolder;

/**
 * Holder for entries inside continue listening section
 */
public class ContinueListeningHolder extends RecyclerView.ViewHolder {
    View view;
    TextView titleText;
    RecyclerView recyclerView;
    ContinueListeningAdapter adapter;

    private LifecycleOwner lifecycleOwner;
    private Context context;
    private LiveData liveData;

    public ContinueListeningHolder(@NonNull View itemView, Context context, LifecycleOwner lifecycleOwner,
                                   PlaybackHost playerHost) {
        super(itemView);
        this.view = itemView;
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;

        titleText = itemView.findViewById(R.id.section_title);
        recyclerView = itemView.findViewById(R.id.channels_recyclerview);
        adapter = new ContinueListeningAdapter(context, playerHost);
        recyclerView.setAdapter(adapter);
        // A zero change duration stops the item animator from cross-fading cards on each list
        // update.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        ImpressionTracker.getInstance(context).attachScrollListener(recyclerView);
    }

    private void updateList(List infoList) {
        // A null or empty result hides the section and submits an empty list, so stale cards are
        // removed.
        if (infoList == null || infoList.size() == 0) {
            view.setVisibility(View.GONE);
            adapter.submitList(new ArrayList<>());
        } else {
            view.setVisibility(View.VISIBLE);
            adapter.submitList(infoList);
        }
    }

    public void bind(FeedItemHolder item) throws JSONException {
        // Throws when the payload is missing or has no title, before any observer changes, so a
        // failed bind keeps the previous subscription.
        if (item.getItem().getPayload() == null) throw new JSONException("No value for extra");
        titleText.setText(item.getItem().getPayload().getString("title"));

        // Removes the observer left by an earlier bind, so a recycled holder does not get updates
        // from two subscriptions.
        if (this.liveData != null) {
            this.liveData.removeObservers(this.lifecycleOwner);
        }

        this.liveData = ObnonexDatabase.getInstance(context)
                .getTrackListenEventDao().observeRecentChannelPlays();

        this.liveData.observe(lifecycleOwner, (infoList) -> {
            updateList((List) infoList);
        });
    }
}
