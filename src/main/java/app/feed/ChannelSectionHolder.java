/*
 * Binds one feed section made of a title and a horizontal list of channels fed by a LiveData query
 * whose flags come from the feed item's payload. Each bind removes this owner's observers from the
 * previous query before it subscribes to the new one, so a recycled holder follows only the query
 * of its current item. When the query emits null or an empty list, the whole section is hidden and
 * the adapter cleared; otherwise the section is shown with the emitted rows.
 */
package app.feed;

import context.AppContextProvider;

import app.tracking.ImpressionTracker;
import app.data.FeedItemHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

public class ChannelSectionHolder extends RecyclerView.ViewHolder {
    private LifecycleOwner owner;
    private Context context;
    View rootView;
    TextView titleView;
    RecyclerView channelList;
    FeaturedAdapter adapter;
    private LiveData channelsLiveData; // should be one at a time

    public ChannelSectionHolder(View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.context = context;
        this.owner = owner;
        rootView = itemView;
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        channelList = (RecyclerView) rootView.findViewById(R.id.lv_channels);
        adapter = new FeaturedAdapter(context);
        channelList.setAdapter(adapter);
        LinearLayoutManager llManager = new LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false);
        channelList.setLayoutManager(llManager);
        ImpressionTracker.getInstance(context).attachScrollListener(channelList);
    }

    private void showChannels(List channels) {
        if (channels == null || channels.size() == 0) {
            rootView.setVisibility(View.GONE);
            // Clearing the adapter as well as hiding the view keeps stale rows from a previous
            // binding out of the list.
            adapter.setItems(new ArrayList<>());
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        adapter.setItems(channels);
    }

    // bind feed item to the holder
    public void bind(FeedItemHolder holder) {
        // detach old listener if it exists
        if (this.channelsLiveData != null) {
            this.channelsLiveData.removeObservers(this.owner);
        }
        // optString returns the default title resource when the payload has no "title" key,
        // matching the fallback used when there is no payload at all.
        if (holder.getItem().getPayload() != null) {
            titleView.setText(
                    holder.getItem().getPayload().optString(
                            "title",
                            context.getString(R.string.home_section_title)));
        } else {
            titleView.setText(context.getString(R.string.home_section_title));
        }

        // A missing payload or a missing "flags" key both query with 0, since optInt also defaults
        // to 0.
        int category = holder.getItem().getPayload() != null
                ? holder.getItem().getPayload().optInt("flags")
                : 0;
        channelsLiveData = ObnonexDatabase.getInstance(AppContextProvider.getContext())
                .getTrackDao2()
                .getLiveByFlags(category);
        // LiveData sends its latest value to a new observer once the owner is at least started, so
        // the section can fill right after bind without a new database change.
        channelsLiveData.observe(this.owner, channels -> showChannels((List) channels));
    }
}
