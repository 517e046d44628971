/*
 * Binds a feed section that lists channels in the order given by the payload's channel_ids array.
 * bind maps each id, as a string, to its index in the array, queries the rows with those ids as
 * LiveData, and on each emission sorts the returned list with ChannelOrderComparator before
 * passing it to TopShowsAdapter. The previous query's observers are removed first, so the holder
 * follows only its current item; a null or empty result hides the section.
 */
package app.feed;

import context.AppContextProvider;

import app.tracking.ImpressionTracker;
import app.data.FeedItemHolder;
import app.data.Schedule;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderedShowsHolder extends RecyclerView.ViewHolder {
    private LifecycleOwner owner;
    View rootView;
    TextView titleView;
    RecyclerView channelList;
    TopShowsAdapter adapter;
    private LiveData channelsLiveData; // should be one at a time

    public OrderedShowsHolder(View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.owner = owner;
        rootView = itemView;
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        channelList = (RecyclerView) rootView.findViewById(R.id.lv_channels);
        adapter = new TopShowsAdapter(context);
        channelList.setAdapter(adapter);
        ImpressionTracker.getInstance(context).attachScrollListener(channelList);
    }

    private void showSorted(Map<String, Integer> orderMap, List<Schedule> channels) {
        if (channels == null || channels.size() == 0) {
            rootView.setVisibility(View.GONE);
            // TopShowsAdapter.setItems redraws only when the list differs, so passing an empty
            // list clears any rows left from an earlier binding.
            adapter.setItems(new ArrayList<>());
            return;
        }
        Comparator<Schedule> comparator = new ChannelOrderComparator(orderMap);
        // Sorts the emitted list in place, restoring the payload's order that the id query does
        // not keep.
        Collections.sort(channels, comparator);
        rootView.setVisibility(View.VISIBLE);
        adapter.setItems(channels);
    }

    // bind feed item to the holder
    public void bind(FeedItemHolder holder) {
        // detach old listener if it exists
        if (this.channelsLiveData != null) {
            this.channelsLiveData.removeObservers(this.owner);
        }
        try {
            // The payload must contain a "title" string; a missing key makes getString throw, and
            // bind rethrows it unchecked.
            titleView.setText(holder.getItem().getPayload().getString("title"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Map<String, Integer> orderMap = new HashMap<>();

        if (holder.getItem().getPayload() != null) {
            JSONArray categoryArray = holder.getItem().getPayload().optJSONArray(
                    "channel_ids");
            // For example, channel_ids [12, 7] gives {"12": 0, "7": 1}; a repeated id keeps its
            // last index because put overwrites.
            for (int i=0; categoryArray != null && i < categoryArray.length(); i++) {
                orderMap.put(String.valueOf(categoryArray.opt(i)), i);
            }
        }
        // The query receives the map's keys, so repeated ids are sent only once and in hash order;
        // the sort in showSorted puts the results back in payload order.
        channelsLiveData = ObnonexDatabase.getInstance(AppContextProvider.getContext())
                .getTrackDao2()
                .getLiveByIds(new ArrayList<>(orderMap.keySet()));
        channelsLiveData.observe(
                owner, (seedChannels) -> showSorted(orderMap, (List<Schedule>) seedChannels));
    }
}
