/*
 * Shows one feed section: a title over a horizontal list of channels read from the local database
 * for a category. The feed passes a payload to bindFromJson, which reads the title and category id
 * and hands them to bindCategory. That method swaps the observed LiveData, and each emission goes
 * through showChannels, which either fills the ChannelListAdapter or hides the whole row. The
 * LifecycleOwner given at construction scopes every observation.
 */
package app.feed;

import app.data.FeedItemHolder;
import app.profile.UserProfile;
import app.tracking.ImpressionTracker;

import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryHolder extends RecyclerView.ViewHolder {
    private Context context;
    View root;
    TextView title;
    RecyclerView recycler;
    ChannelListAdapter adapter;
    private LifecycleOwner owner;
    /**
     * The query currently observed, kept so that a later bind or a failed parse can detach it;
     * null until the first bind.
     */
    private LiveData channelsLiveData;

    public CategoryHolder(View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.context = context;
        this.root = itemView;
        this.owner = owner;

        this.title = itemView.findViewById(R.id.sectionTitle);
        this.recycler = itemView.findViewById(R.id.recycler);

        adapter = new ChannelListAdapter(context, "category_channel_list");
        recycler.setAdapter(adapter);
        ImpressionTracker.getInstance(context).attachScrollListener(recycler);
    }

    /**
     * An empty or null result collapses the row with GONE and still passes an empty list, so stale
     * channels from a recycled binding are diffed away.
     */
    private void showChannels(List channels) {
        if (channels != null && channels.size() != 0) {
            root.setVisibility(View.VISIBLE);
            adapter.setChannels(channels);
        } else {
            root.setVisibility(View.GONE);
            adapter.setChannels(new ArrayList<>());
        }
    }

    public void bindCategory(String title, Integer categoryId) {
        this.title.setText(title);
        // Detaching first keeps the old category's query from writing into this recycled holder
        // once it shows a new category.
        if (channelsLiveData != null) {
            channelsLiveData.removeObservers(this.owner);
        }

        channelsLiveData = ObnonexDatabase.getInstance(context)
                    .getTrackDao2()
                    .getPage(
                            categoryId,
                            1,
                            UserProfile.getSavedLanguage(context));
        channelsLiveData.observe(this.owner, channels -> showChannels((List) channels));
    }

    public void bindFromJson(FeedItemHolder itemHolder) {
        try {
            JSONObject data = itemHolder.getItem().getPayload();
            // A missing payload takes the same path as malformed JSON: log, detach the query, hide
            // the row.
            if (data == null) throw new JSONException("No value for extra");
            String title = data.getString("title");
            // getInt throws if category_id is missing or not a number. The previous query is then
            // dropped and the section hidden.
            Integer categoryId = itemHolder.getItem().getPayload().getInt("category_id");
            bindCategory(title , categoryId);
        } catch (JSONException e) {
            Log.d(CategoryHolder.class.getSimpleName(), e.toString());
            if (channelsLiveData != null) {
                channelsLiveData.removeObservers(this.owner);
            }
            showChannels(null);
        }
    }
}
