/*
 * Shows a titled channel row whose channels are picked by tags from the payload. bindFromJson
 * turns the payload's tags array into a list, and bindSection swaps the observed LiveData for a
 * raw SQL query built by buildTagQuery. showChannels then fills the ChannelListAdapter or hides
 * the row, and the adapter reports clicks under the home_feed placement.
 */
package app.feed;

import app.tracking.ImpressionTracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.sqlite.db.SimpleSQLiteQuery;

import app.data.FeedItemHolder;

public class TagFeedHolder extends RecyclerView.ViewHolder {
    private Context context;
    View root;
    TextView title;
    RecyclerView recycler;
    ChannelListAdapter adapter;
    private LifecycleOwner owner;
    /**
     * The current query, kept so it can be detached on rebind or on a parse failure.
     */
    private LiveData channelsLiveData;

    public TagFeedHolder(View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.context = context;
        this.root = itemView;
        this.owner = owner;

        this.title = itemView.findViewById(R.id.sectionTitle);
        this.recycler = itemView.findViewById(R.id.recycler);

        adapter = new ChannelListAdapter(context, "home_feed");
        recycler.setAdapter(adapter);
        ImpressionTracker.getInstance(context).attachScrollListener(recycler);
    }

    private void showChannels(List channels) {
        if (channels != null && channels.size() != 0) {
            root.setVisibility(View.VISIBLE);
            adapter.setChannels(channels);
        } else {
            root.setVisibility(View.GONE);
            adapter.setChannels(new ArrayList<>());
        }
    }

    /**
     * Observers of the previous query are removed before the new one is built, so a recycled
     * holder never receives rows for its old tags.
     */
    public void bindSection(String title, ArrayList tags) {
        this.title.setText(title);
        if (channelsLiveData != null) {
            channelsLiveData.removeObservers(this.owner);
        }

        channelsLiveData = ObnonexDatabase.getInstance(context)
                    .getChannelQueryDao()
                    .getChannels(new SimpleSQLiteQuery(buildTagQuery(tags)));
        channelsLiveData.observe(this.owner, channels -> showChannels((List) channels));
    }

    /**
     * A missing title or tags array is logged, the previous query is dropped and the section is
     * hidden.
     */
    public void bindFromJson(FeedItemHolder itemHolder) {
        try {
            JSONObject data = itemHolder.getItem().getPayload();
            if (data == null) throw new JSONException("No value for extra");
            String title = data.getString("title");
            JSONArray tagsJson = itemHolder.getItem().getPayload().getJSONArray("tags");
            ArrayList tags = new ArrayList<>();
            // getString throws for an element it cannot return as a string, which sends the whole
            // section to the catch and hides it.
            for (int i = 0; i < tagsJson.length(); i++) {
                tags.add(tagsJson.getString(i));
            }
            bindSection(title, tags);
        } catch (JSONException e) {
            Log.d(TagFeedHolder.class.getSimpleName(), e.toString());
            if (channelsLiveData != null) {
                channelsLiveData.removeObservers(this.owner);
            }
            showChannels(null);
        }
    }

    /**
     * Generate query that matches channels with all specified tags
     */
    public String buildTagQuery(ArrayList tags) {
        // Double single quotes so a tag cannot end the SQL string literal
        ArrayList<String> escapedTags = new ArrayList<>();
        for (Object tag : tags) {
            escapedTags.add(String.valueOf(tag).replace("'", "''"));
        }
        // For tags [a, b] the result is SELECT * FROM channel WHERE tags LIKE '%a%' AND tags LIKE
        // '%b%' ORDER BY weight DESC. With no tags, the condition becomes tags LIKE '%%', which
        // matches every row whose tags value is not null.
        String query = "SELECT * FROM channel ";
        query += String.format("WHERE tags LIKE '%%%s%%'",
                TextUtils.join("%' AND tags LIKE '%", escapedTags));
        // Highest weight comes first; unlike TagSectionHolder, no language filter is added.
        query += " ORDER BY weight DESC";
        return query;
    }
}
