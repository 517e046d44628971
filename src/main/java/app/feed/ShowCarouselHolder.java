/*
 * Drives a ViewPager2 carousel whose pages pair each Selection with a display name. bind
 * subscribes to two LiveData sources: every Badge row from one DAO, and the Selection rows for the
 * payload's channel_ids from another. Each Selection becomes a NamedItem named after the cached
 * Badge whose getHeight equals the first entry of its item list, or with an empty name when none
 * matches. Either source may emit first: applyChannels renames the items already shown when Badges
 * arrive, and applyItems names new items with whatever Badges are cached. Empty emissions from
 * either source are ignored, so the carousel keeps its last items.
 */
package app.feed;

import context.AppContextProvider;

import app.tracking.ImpressionTracker;
import app.data.FeedItemHolder;
import app.data.NamedItem;
import app.data.Selection;
import app.data.Badge;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// Carousel holder
public class ShowCarouselHolder
        extends RecyclerView.ViewHolder {
    private Context context;
    public ViewPager2 carousel;
    private PagerAdapter carouselAdapter;
    private List<NamedItem> items;
    private List<Badge> cachedChannels;
    private LifecycleOwner owner;
    private LiveData dataLiveData;
    private LiveData channelsLiveData;

    public ShowCarouselHolder(View itemView, Context context, LifecycleOwner owner) {
        super(itemView);
        this.context = context;
        this.owner = owner;
        carousel = (ViewPager2) itemView.findViewById(R.id.container);
        // Keeps two pages on each side of the current one laid out, so the neighbours showing in
        // the side padding are already drawn.
        carousel.setOffscreenPageLimit(2);
        // set the height and width of carousel items
        carousel.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Half the full screen width, so 1080 px wide gives a 540 px high carousel.
        carousel.getLayoutParams().height = carousel.getLayoutParams().width/2;
        carouselAdapter = new PagerAdapter(context);
        carousel.setAdapter(carouselAdapter);
        // Tweak the padding to show the sides of the adjacent items
        carousel.setClipToPadding(false);
        // These values are raw pixels, not dp, so the visible width of the neighbouring pages
        // changes with screen density.
        carousel.setPadding(24, 0, 24, 0);
        // ViewPager2 holds its pages in an internal RecyclerView as its first child; the tracker
        // is attached to that child because ViewPager2 itself is not a RecyclerView.
        View child = carousel.getChildAt(0);
        RecyclerView recyclerView = (RecyclerView) child;
        recyclerView.setClipToPadding(false);
        ImpressionTracker.getInstance(context).attachScrollListener(recyclerView);
        cachedChannels = new ArrayList<>();
        items = new ArrayList<>();
    }

    /**
     * Builds a page entry for one selection, starting with an empty name that is kept when the
     * selection has no ids or no cached Badge matches.
     */
    private NamedItem toItem(Selection selection) {
        NamedItem item = new NamedItem();
        item.setCategory(selection);
        item.setName("");

        JSONArray ids = selection.getItem().getItems();
        if (ids.length() == 0) {
            return item;
        }
        // name the item after the cached entry matching its first id
        int currentId = (int) ids.opt(0);
        // Linear scan over the cached Badges; the first one whose getHeight equals the id supplies
        // the name.
        for (int i = 0; i < cachedChannels.size(); i++) {
            if (currentId == cachedChannels.get(i).getHeight()) {
                item.setName(cachedChannels.get(i).getTitle());
                return item;
            }
        }
        return item;
    }

    private void applyChannels(List<Badge> channels) {
        // An empty emission leaves both the cache and the shown pages as they were.
        if (channels.size() == 0) {
            return;
        }
        cachedChannels = channels;
        List<NamedItem> namedItems = new ArrayList<>();
        // Rebuilds every current page from its stored Selection, so names computed before the
        // Badges were cached are filled in.
        for (NamedItem item: this.items) {
            namedItems.add(toItem(item.getCategory()));
        }
        // The holder keeps its own copy, separate from the list handed to the adapter, as the
        // source for the next rename.
        this.items = new ArrayList<>(namedItems);
        this.carouselAdapter.setItems(namedItems);
    }

    private void applyItems(List<Selection> selections) {
        // An empty result keeps the current pages instead of clearing the carousel.
        if (selections.size() == 0) {
            return;
        }
        List<NamedItem> namedItems = new ArrayList<>();
        for (Selection s: selections) {
            namedItems.add(toItem(s));
        }
        this.items = new ArrayList<>(namedItems);
        this.carouselAdapter.setItems(namedItems);
    }

    // bind feed item to the holder
    public void bind(FeedItemHolder holder) {
        // The Badge subscription is renewed on each bind, so a recycled holder keeps only one
        // observer on it for this owner.
        if (channelsLiveData != null) {
            channelsLiveData.removeObservers(owner);
        }
        channelsLiveData = ObnonexDatabase.getInstance(AppContextProvider.getContext())
                .getAiCharacterDao()
                .observeAll();
        channelsLiveData.observe(owner, channels -> applyChannels((List<Badge>) channels));

        // Ids are turned into strings with String.valueOf, so numeric JSON ids query as their
        // decimal text.
        List<String> slugs = new ArrayList<>();
        if (holder.getItem().getPayload() != null) {
            JSONArray categories = holder.getItem().getPayload().optJSONArray(
                "channel_ids");
            for (int i=0; categories != null && i < categories.length(); i++) {
                slugs.add(String.valueOf(categories.opt(i)));
            }
        }
        // detach old listener if it exists
        if (dataLiveData != null) {
            dataLiveData.removeObservers(owner);
        }
        dataLiveData = ObnonexDatabase.getInstance(AppContextProvider.getContext())
                .getTrackDao2()
                .getLiveByIds(slugs);
        dataLiveData.observe(owner, data -> applyItems((List<Selection>) data));
    }
}
