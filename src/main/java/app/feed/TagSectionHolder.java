/*
 * Shows a titled row of channels that carry every tag in the payload and match the saved language,
 * ordered by new_release_weight. bindFromJson collects the title and tags, and bindSection
 * replaces the observed query. Each result passes through showChannels into a NewChannelsAdapter
 * via submitList, and an empty or null result hides the row.
 */
package app.feed;

import app.data.FeedItemHolder;
import app.profile.UserProfile;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.sqlite.db.SimpleSQLiteQuery;

public class TagSectionHolder extends RecyclerView.ViewHolder {

    View root;
    TextView title;
    RecyclerView recycler;
    NewChannelsAdapter adapter;

    private Context context;
    private LifecycleOwner owner;
    /**
     * Held so that bindSection and a failed parse can remove its observers before anything else is
     * observed.
     */
    private LiveData channelsLiveData;

    public TagSectionHolder(View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.root = itemView;
        this.context = context;
        this.owner = owner;
        this.title = itemView.findViewById(R.id.sectionTitle);
        this.recycler = itemView.findViewById(R.id.recycler);

        adapter = new NewChannelsAdapter(context);
        recycler.setAdapter(adapter);
        ImpressionTracker.getInstance(context).attachScrollListener(recycler);
    }

    private void showChannels(List channels) {
        if (channels != null && channels.size() != 0) {
            root.setVisibility(View.VISIBLE);
            // An empty list is still submitted on the hide path, so old channels do not linger in
            // a recycled row.
            adapter.submitList(channels);
        } else {
            root.setVisibility(View.GONE);
            adapter.submitList(new ArrayList<>());
        }
    }

    public void bindSection(String title, ArrayList tags) {
        this.title.setText(title);
        if (channelsLiveData != null) {
            channelsLiveData.removeObservers(this.owner);
        }
        // The query is rebuilt on every bind, so the saved language is read again each time a
        // section is bound.
        channelsLiveData = ObnonexDatabase.getInstance(context).getChannelQueryDao().getChannels(new SimpleSQLiteQuery((buildTagQuery(tags))));
        channelsLiveData.observe(this.owner, channels -> showChannels((List) channels));
    }

    /**
     * If title or tags is missing, the JSONException is logged, the previous query is dropped and
     * the section is hidden.
     */
    public void bindFromJson(FeedItemHolder itemHolder) {
        // The tag list is created outside the try, so a failure partway through parsing leaves it
        // partly filled but unused.
        ArrayList tags = new ArrayList<>();
        try {
            JSONObject data = itemHolder.getItem().getPayload();
            if (data == null) throw new JSONException("No value for extra");
            String title = data.getString("title");
            JSONArray tagsJson = itemHolder.getItem().getPayload().getJSONArray("tags");
            for (int i = 0; i < tagsJson.length(); i++) {
                tags.add(tagsJson.getString(i));
            }
            bindSection(title, tags);
        } catch (JSONException e) {
            Log.d(TagSectionHolder.class.getSimpleName(), e.toString());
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
        String query = "SELECT * FROM channel ";
        query += String.format(
                "WHERE tags LIKE '%%%s%%'", TextUtils.join("%' AND tags LIKE '%", escapedTags));

        // The language int is formatted with Locale.ENGLISH so its digits stay ASCII whatever the
        // device locale. For tags [a] and language 2, the query ends WHERE tags LIKE '%a%' AND
        // language = 2 ORDER BY new_release_weight DESC.
        int language = UserProfile.getSavedLanguage(context);
        query += String.format(Locale.ENGLISH, " AND language = %d", language);

        // Highest new-release weight comes first, whereas TagFeedHolder orders by weight.
        query += " ORDER BY new_release_weight DESC";
        return query;
    }
}
