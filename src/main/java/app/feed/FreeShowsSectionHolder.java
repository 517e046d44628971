/*
 * Holds one feed row with a title and a horizontal list of free shows drawn from the database.
 * bind sets the title from the payload, then observes a query filtered by the payload's "flags"
 * value and passes each emission to updateShows. updateShows feeds FreeShowsAdapter and hides the
 * whole row when the list is empty.
 */
package app.feed;

import app.tracking.ImpressionTracker;

import android.content.Context;
import android.util.Log;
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
import app.data.Schedule;

public class FreeShowsSectionHolder extends RecyclerView.ViewHolder {
    View root;
    TextView title;
    RecyclerView recycler;
    FreeShowsAdapter adapter;
    private Context context;
    private LifecycleOwner owner;
    /**
     * The current binding's query, detached on the next bind.
     */
    private LiveData liveData;

    public FreeShowsSectionHolder(@NonNull View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.root = itemView;
        this.context = context;
        this.owner = owner;
        title = itemView.findViewById(R.id.title);
        recycler = itemView.findViewById(R.id.recycler);
        adapter = new FreeShowsAdapter(context);
        recycler.setAdapter(adapter);
        ImpressionTracker.getInstance(context).attachScrollListener(recycler);
    }

    private void updateShows(List<Schedule> items) {
        if (items == null || items.size() == 0) {
            root.setVisibility(View.GONE);
            // Submitting an empty list clears shows left over from a previous binding.
            adapter.submitList(new ArrayList<Schedule>());
        } else {
            root.setVisibility(View.VISIBLE);
            adapter.submitList(items);
        }
    }

    public void bind(FeedItemHolder feedItem) {
        try {
            if (feedItem.getItem().getPayload() == null) throw new JSONException("No value for extra");
            String sectionTitle = feedItem.getItem().getPayload().getString("title");
            title.setText(sectionTitle);
        } catch (JSONException e) {
            // A missing or unreadable title is only logged: the old title text stays and the list
            // query below still runs.
            Log.d(FreeShowsSectionHolder.class.getSimpleName(), e.toString());
        }

        if (liveData != null) {
            // Detaching the old query keeps it from filling this recycled row with another
            // section's shows.
            liveData.removeObservers(owner);
        }
        // With no payload, or no numeric "flags", the filter value is 0, optInt's default; the
        // other two arguments are passed as 0 and 1.
        liveData = ObnonexDatabase.getInstance(context).getTrackDao2()
                .getByFlags(feedItem.getItem().getPayload() != null
                        ? feedItem.getItem().getPayload().optInt("flags") : 0, 0, 1);
        liveData.observe(owner, value -> updateShows((List) value));
    }

}
