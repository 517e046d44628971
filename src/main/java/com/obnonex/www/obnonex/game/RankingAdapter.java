/*
 * Shows a leaderboard in a RecyclerView with one item_rank layout per RankItem, and setRankings
 * replaces the whole list at once. Each holder looks up its four views once, so binding only sets
 * the texts, the picture and, when enabled, a click handler.
 */
package com.obnonex.www.obnonex.game;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard rows: rank, picture, name and score. When openProfiles is set, a row opens that
 * player's profile.
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankViewHolder> {
    private final Context context;
    private final boolean openProfiles;
    private List<RankItem> rankings = new ArrayList<>();

    /**
     * The one-argument form makes rows open profiles. Pass false for a list whose rows should not
     * react to taps.
     */
    public RankingAdapter(Context context) {
        this(context, true);
    }

    public RankingAdapter(Context context, boolean openProfiles) {
        this.context = context;
        this.openProfiles = openProfiles;
    }

    /** A null list shows no rows. */
    public void setRankings(List<RankItem> rankings) {
        // null becomes an empty list, so getItemCount and binding never see null.
        // notifyDataSetChanged redraws every row, since no diff is computed.
        this.rankings = rankings == null ? new ArrayList<>() : rankings;
        notifyDataSetChanged();
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        RankItem item = rankings.get(position);
        // Every field is set on each bind, so a recycled row keeps nothing from the player it
        // showed before.
        holder.rank.setText(String.valueOf(item.getRank()));
        holder.name.setText(item.getName());
        holder.score.setText(String.valueOf(item.getScore()));
        ImageLoader.loadImageInto(context, item.getPicture(), holder.picture);
        // Each bind replaces the listener, so a click always uses the item now at that row. With
        // CLEAR_TOP, a profile screen already in the back stack comes to the front and the screens
        // above it close, instead of another copy stacking up.
        if (openProfiles) {
            // Named by class name, so the leaderboard does not need the profile screen to build.
            holder.itemView.setOnClickListener(v -> context.startActivity(new Intent()
                    .setClassName(context, "com.obnonex.www.obnonex.UserActivity")
                    .putExtra("user_id", item.getUserId())
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        }
    }

    @Override
    public int getItemCount() {
        return rankings.size();
    }

    static class RankViewHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final TextView name;
        final TextView score;
        final ImageView picture;

        RankViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.rank_text);
            name = itemView.findViewById(R.id.name_text);
            score = itemView.findViewById(R.id.score_text);
            picture = itemView.findViewById(R.id.picture_image);
        }
    }
}
