/*
 * Shows a titled row of the user's subscriptions from the local database, filtered by the saved
 * language. Unlike the other section holders, it starts its query once in the constructor rather
 * than per bind. The row follows that LiveData for the holder's whole life, while bindFromJson
 * only sets the title.
 */
package app.feed;

import app.db.view.ListLifecycleHelper;
import app.data.FeedItemHolder;
import app.profile.UserProfile;
import app.tracking.ImpressionTracker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.List;

import org.json.JSONObject;

import app.playlist.PlaylistAdapter;

public class SubscriptionSectionHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView title;
    RecyclerView recycler;
    PlaylistAdapter adapter;

    public SubscriptionSectionHolder(View itemView, Context context, LifecycleOwner owner, ListLifecycleHelper lifecycleHelper) {
        super(itemView);
        this.context = context;

        this.title = itemView.findViewById(R.id.sectionTitle);
        this.recycler = itemView.findViewById(R.id.subscriptionRecycler);

        adapter = new PlaylistAdapter(this.context, lifecycleHelper);
        recycler.setAdapter(adapter);

        ObnonexDatabase db =
                ObnonexDatabase.getInstance(this.context);

        // The language is read once at construction, so a later change of the saved language does
        // not reach this query.
        int savedLanguage = UserProfile.getSavedLanguage(this.context);
        db.getTrackDao2()
                .getSubscriptions(savedLanguage)
                .observe(owner, subscriptions -> showSubscriptions((List) subscriptions));

        ImpressionTracker.getInstance(context).attachScrollListener(recycler);
    }

    private void showSubscriptions(List subscriptions) {
        // Null or empty results are ignored, so the adapter keeps whatever it last showed and the
        // row is never hidden.
        if (subscriptions != null && !subscriptions.isEmpty()) {
            adapter.setItems(subscriptions);
        }
    }

    public void bindFromJson(FeedItemHolder itemHolder) {
        JSONObject data = itemHolder.getItem().getPayload();
        title.setText(data != null ? data.optString("title") : "");
    }
}
