package carousel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FeedItemHolder;
import app.feed.ChannelCardAdapter;
import app.tracking.ImpressionTracker;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.List;

/**
 * A home feed row (type 10): a titled, horizontally scrolling carousel of the channels of the
 * row's category.
 */
public class ChannelCarouselHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final LifecycleOwner owner;
    private final TextView title;
    private final ChannelCardAdapter adapter;
    private LiveData channels;

    public ChannelCarouselHolder(@NonNull View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.context = context;
        this.owner = owner;
        title = itemView.findViewById(R.id.section_title);
        RecyclerView recycler = itemView.findViewById(R.id.grid_view);
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = new ChannelCardAdapter(context);
        recycler.setAdapter(adapter);
        ImpressionTracker.getInstance(context).attachScrollListener(recycler);
    }

    public void bind(FeedItemHolder holder) {
        title.setText(holder.getItem().getPayload() != null
                ? holder.getItem().getPayload().optString("title") : "");
        // A recycled holder drops the query of the row it showed before.
        if (channels != null) {
            channels.removeObservers(owner);
        }
        channels = ObnonexDatabase.getInstance(context).getTrackDao2()
                .getLiveRange(holder.getItem().getSortOrder(), 0);
        channels.observe(owner, list -> adapter.submitChannels((List) list));
    }
}
