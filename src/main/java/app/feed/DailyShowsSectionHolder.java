/*
 * Holds one feed row that shows a titled horizontal list of daily shows read from the database as
 * LiveData. bind reads the title and a "flags" number from the feed item's JSON payload, queries
 * page 1 for that number and the saved language, and observes the result with the given
 * LifecycleOwner. Each emission goes through updateShows into the DailyShowsAdapter. The row hides
 * itself when the list is empty or the payload can't be read.
 */
package app.feed;

import context.AppContextProvider;

import app.data.FeedItemHolder;
import app.data.Selection;

import app.profile.UserProfile;

import app.tracking.ImpressionTracker;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DailyShowsSectionHolder extends RecyclerView.ViewHolder {
    View root;
    TextView title;
    RecyclerView recycler;
    DailyShowsAdapter adapter;
    private LifecycleOwner owner;
    /**
     * The query observed for the current binding, kept so the next bind can detach its observers
     * first.
     */
    private LiveData liveData;

    public DailyShowsSectionHolder(@NonNull View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.owner = owner;
        root = itemView;
        title = itemView.findViewById(R.id.title);
        recycler = itemView.findViewById(R.id.recycler);
        adapter = new DailyShowsAdapter(context);
        recycler.setAdapter(adapter);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        // Lets ImpressionTracker watch the inner list's scrolling.
        ImpressionTracker.getInstance(context).attachScrollListener(recycler);
    }

    private void updateShows(List<Selection> items) {
        if (items == null || items.size() == 0) {
            root.setVisibility(View.GONE);
            // An empty list is submitted so the adapter drops the items of an earlier binding.
            adapter.submitList(new ArrayList<Selection>());
        } else {
            root.setVisibility(View.VISIBLE);
            adapter.submitList(items);
        }
    }

    public void bind(FeedItemHolder feedItem) {
        // Recycled holders are rebound; without detaching, the old query would keep pushing
        // another row's shows into this adapter.
        if (liveData != null) {
            liveData.removeObservers(owner);
        }
        try {
            // A null payload becomes the same JSONException as a missing key, so both take the
            // hide path.
            if (feedItem.getItem().getPayload() == null) throw new JSONException("No value for extra");
            String channelTitle = feedItem.getItem().getPayload().getString("title");
            title.setText(channelTitle);
            // getInt throws when "flags" is absent or not numeric, which also hides the row.
            int languageId = feedItem.getItem().getPayload().getInt("flags");
            liveData = ObnonexDatabase.getInstance(AppContextProvider.getContext())
                    .getTrackDao2()
                    .getPage(languageId, 1, UserProfile.getSavedLanguage(AppContextProvider.getContext()));
        } catch (JSONException e) {
            Log.d(TagSectionHolder.class.getSimpleName(), e.toString());
            updateShows(null);
            return;
        }
        // The raw cast matches the untyped liveData field.
        liveData.observe(owner, value -> updateShows((List) value));
    }
}
