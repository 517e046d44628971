/*
 * Shows channels as a vertical list of category rows, and each row holds a horizontal strip of
 * channel cards. onCreateView sets up the toolbar, the retry button and the outer list, then
 * starts a channel fetch. It also observes a database query whose results flow through
 * showCategories, which groups them into sections and diffs them into CategoryAdapter. Each
 * category row owns a ChannelAdapter that diffs its own channel list, and every row takes card
 * views from one pool that the rows share. Tapping a row header opens ChannelListActivity; tapping
 * a card opens ChannelActivity and logs an app event.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;

import app.analytics.AppEventLogger;
import channels.ChannelCache;
import app.channels.ChannelFetcher;
import app.channels.ChannelListDiffCallback;
import app.channels.Languages;
import app.channels.SectionDiffCallback;
import app.channels.SectionItem;
import app.data.Schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelGridFragment extends Fragment {

    /**
     * Sent as the "button" value in the event logged when a card is tapped.
     */
    private static String buttonTag = "channel_card";

    /**
     * Kept so onHiddenChanged can install it as the action bar again.
     */
    private Toolbar toolbar;
    /**
     * Visible only while the grouped category list is empty; showCategories toggles it after each
     * submission.
     */
    private View emptyView;

    /**
     * Assigned in onCreateView before the database observer that calls showCategories is
     * registered, so showCategories always finds it set.
     */
    private CategoryAdapter categoryAdapter;

    /**
     * Outer adapter with one row per SectionItem; each row binds its own nested channel strip.
     */
    class CategoryAdapter extends RecyclerView.Adapter {

        private ArrayList categories;
        /**
         * One pool handed to every row's horizontal recycler, so card views scrolled out of one
         * row can be reused in another instead of inflated again.
         */
        RecyclerView.RecycledViewPool viewPool;

        CategoryAdapter(ArrayList categories) {
            this.categories = categories;
            viewPool = new RecyclerView.RecycledViewPool();
        }

        /**
         * The diff is computed against the old list before the field is swapped. Dispatching
         * afterwards makes RecyclerView read sizes and items from the new list, so these three
         * steps must stay in this order.
         */
        void submitCategories(ArrayList newSections) {
            DiffUtil.DiffResult diffResult =
                    DiffUtil.calculateDiff(
                            new SectionDiffCallback(this.categories, newSections));
            // update the list
            this.categories = newSections;
            diffResult.dispatchUpdatesTo(this);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            // The list holds SectionItem objects only; any other element type would throw
            // ClassCastException here.
            SectionItem item = (SectionItem) categories.get(position);
            categoryViewHolder.bind(item);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View item = inflater.inflate(R.layout.explore_channel_category_widget, parent, false);
            return new CategoryViewHolder(item);
        }

        class CategoryViewHolder
                extends RecyclerView.ViewHolder {

            TextView titleView;
            View containerView;
            RecyclerView channelRecycler;
            ChannelAdapter channelAdapter;

            /**
             * Each row builds its horizontal layout manager and adapter once; later binds only
             * push new data into them.
             */
            CategoryViewHolder(View sectionView) {
                super(sectionView);

                titleView = sectionView.findViewById(R.id.title);
                containerView = sectionView.findViewById(R.id.channel_group_container);
                channelRecycler = sectionView.findViewById(R.id.channel_items_recycler);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                        getContext(),
                        LinearLayoutManager.HORIZONTAL,
                        false);
                // Lets the nested list lay out its first three cards ahead of time when the row is
                // about to scroll into view.
                linearLayoutManager.setInitialPrefetchItemCount(3);
                channelRecycler.setLayoutManager(linearLayoutManager);
                channelAdapter = new ChannelAdapter(new ArrayList<Schedule>());
                channelRecycler.setAdapter(channelAdapter);
                channelRecycler.setRecycledViewPool(viewPool);
            }

           /**
            * Rebinding a recycled row replaces the click listener so it captures the current item.
            * It then diffs the new channels into the existing nested adapter rather than creating
            * a new one.
            */
           void bind(SectionItem item) {
                titleView.setText(item.getTitle());
                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ChannelListActivity.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("category", item.getCategory());
                        // With CLEAR_TOP, if the activity already exists in the task, the
                        // activities above it are finished and it is brought forward.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                channelAdapter.submitChannels(item.getChannels());
            }
        }
    }

    class ChannelAdapter extends RecyclerView.Adapter {

        private List channels;

        ChannelAdapter(List channels) {
            this.channels = channels;
        }

        /**
         * Loads the card image and tints the card from its colors. It also fills in the texts,
         * wires the tap, and sizes the image and badge from the screen width.
         */
        public void bindChannel(ChannelViewHolder holder, int position) {
            Schedule channel = (Schedule) channels.get(position);
            Glide
                    .with(getContext())
                    .load(channel.getCategory())
                    .into(holder.imageView);

            // tint the card from the loaded image's palette
            Glide
                    .with(getContext())
                    .asBitmap()
                    .load(channel.getCategory())
                    .into(new BitmapImageViewTarget(
                            holder.imageView) {
                        // Shows the bitmap, then generates the palette asynchronously; the
                        // listener applies colors once generation finishes.
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            view.setImageBitmap(resource);
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    // The vibrant swatch is preferred and the dominant swatch is
                                    // the fallback; when both are null, the card keeps whatever
                                    // colors it already had.
                                    Palette.Swatch swatch = null;
                                    if (palette.getVibrantSwatch() != null) {
                                        swatch = palette.getVibrantSwatch();
                                    } else {
                                        swatch = palette.getDominantSwatch();
                                    }
                                    if (swatch != null) {
                                        // Background comes from the swatch RGB, and the texts use
                                        // the swatch's matching text colors so they stay readable
                                        // on it.
                                        holder.cardView.setCardBackgroundColor(swatch.getRgb());
                                        holder.nameView.setTextColor(swatch.getBodyTextColor());
                                        holder.countView.setTextColor(swatch.getTitleTextColor());
                                    }

                                }
                            });
                        }
                    });
            holder.nameView.setText(channel.getSlug());

            // The second line shows the native-language name looked up from the schedule's version
            // value.
            holder.countView.setText(Languages.getNativeName(channel.getVersion()));
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(
                            getContext(),
                            ChannelActivity.class
                    );

                    // The id extra is taken from getTitle(), and the same value goes into the
                    // logged payload below.
                    intent.putExtra("channel_id", channel.getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // The event is logged after the activity starts; the payload names the host
                    // activity, this fragment, the button tag and the channel id.
                    HashMap<String, String> payload = new HashMap<>();
                    payload.put("activity", ChannelGridFragment.this.getActivity().getClass().getSimpleName());
                    payload.put("fragment", ChannelGridFragment.class.getSimpleName());
                    payload.put("button", buttonTag);
                    payload.put("channel_id", channel.getTitle());
                    AppEventLogger.sendAppEvent(getContext(),
                            2,
                            2,
                            payload);
                }
            });
            // Width is the display width divided by 2.8, truncated; a 1080-pixel display gives 385
            // pixels, and the next line halves that to a height of 192.
            holder.imageView.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2.8f);
            holder.imageView.getLayoutParams().height = holder.imageView.getLayoutParams().width / 2;
            // The badge is sized to cover the image exactly and appears only when the page index
            // is above zero.
            holder.badgeView.setVisibility(channel.getPageIndex() > 0 ? View.VISIBLE : View.GONE);
            holder.badgeView.getLayoutParams().width = holder.imageView.getLayoutParams().width;
            holder.badgeView.getLayoutParams().height = holder.imageView.getLayoutParams().height;
        }

        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View channelView = inflater.inflate(R.layout.explore_channel_widget, parent, false);
            return new ChannelViewHolder(channelView);
        }

        /**
         * Same calculate, swap, dispatch order as submitCategories, for the same reason.
         */
        void submitChannels(List newChannels) {
            DiffUtil.DiffResult diffResult =
                    DiffUtil.calculateDiff(
                            new ChannelListDiffCallback(this.channels, newChannels));
            // update the list
            this.channels = newChannels;
            diffResult.dispatchUpdatesTo(this);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindChannel((ChannelViewHolder) holder, position);
        }

        /**
         * Looks up the card's child views by id once per inflated card so binds can reuse them.
         */
        class ChannelViewHolder
                extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView imageView;
            TextView nameView;
            TextView countView;
            ImageView badgeView;

            ChannelViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardview);
                imageView = itemView.findViewById(R.id.category_card_image);
                nameView = itemView.findViewById(R.id.title);
                countView = itemView.findViewById(R.id.count);
                badgeView = itemView.findViewById(R.id.itemBadge);
            }
        }
    }

    /**
     * A null emission from the observed query is ignored, so the current list and empty view stay
     * as they were.
     */
    private void showCategories(List categories) {
        if (categories == null) {
            return;
        }
        // Groups the flat channel records into section items before diffing.
        ArrayList<SectionItem> sections = AppUtils.groupByEntity(categories);
        categoryAdapter.submitCategories(sections);
        // Checked after submission so it reflects the new list: an empty grouping shows the empty
        // view.
        if (categoryAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns silently when the fragment has no host activity; otherwise this toolbar becomes the
     * action bar, titled with the app name.
     */
    private void setupToolbar(Toolbar toolbar) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(R.string.app_name);
        // Up navigation is enabled only when the host is ExploreChannelsActivity.
        if (activity instanceof ExploreChannelsActivity) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explore_channels_fragment, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        final View loadingView = view.findViewById(R.id.loading);
        final View retryButton = view.findViewById(R.id.retry_button);
        // Retry clears the channel cache and then fetches again, handing the loading view and
        // retry button to ChannelFetcher.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelCache.clear(getContext());
                ChannelFetcher.loadChannelsWithViews(getContext(), loadingView, retryButton);
            }
        });
        RecyclerView categoryRecycler = view.findViewById(R.id.select_category);
        categoryAdapter = new CategoryAdapter(new ArrayList<SectionItem>());
        categoryRecycler.setAdapter(categoryAdapter);
        // Without an item animator, diff updates apply with no change animations.
        categoryRecycler.setItemAnimator(null);
        emptyView = view.findViewById(R.id.empty_view);
        ChannelFetcher.loadChannelsWithViews(getContext(), loadingView, retryButton);
        ChannelCache.clear(getContext());
        ObnonexDatabase db = ObnonexDatabase.getInstance(getContext());
        // Observed with the view lifecycle, so updates stop when the view is destroyed and a
        // recreated view registers afresh; every emission goes through showCategories.
        db.getTrackDao2().getLiveByCode(0).observe(
                getViewLifecycleOwner(),
                mChannels -> showCategories(mChannels));
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Installs this fragment's toolbar as the action bar again whenever the fragment is shown
        // after being hidden.
        if (!hidden) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
        }
    }

}
