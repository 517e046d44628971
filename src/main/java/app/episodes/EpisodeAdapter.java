/*
 * Backs a RecyclerView list of SessionRecord items and picks one of three row layouts per
 * position. The record whose getElapsedMillis matches currentId gets a detailed row with a state
 * icon, and every other record gets a plain text row. While the loading flag is set, an animated
 * three-dot row is appended after the last record. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching holder and onBindViewHolder fills it. Both record
 * holders format createdAt through the adapter's shared HH:mm formatter.
 */
package app.episodes;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.content.res.AppCompatResources;
import app.data.SessionRecord;

public class EpisodeAdapter extends RecyclerView.Adapter {

    /**
     * Reports whether the extra loading row is counted in getItemCount and placed last.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Non-static so bind can reach the adapter's dateFormat; created only for VIEW_TYPE_EPISODE.
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final ImageView icon;

        public EpisodeViewHolder(View view) {
            super(view);
            title    = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            icon     = view.findViewById(R.id.icon);
        }

        public void bind(SessionRecord session) {
            title.setText(session.getLabel());
            // createdAt is read as epoch milliseconds and shown as 24-hour hours and minutes in
            // the default locale, for example 14:05.
            subtitle.setText(dateFormat.format(new Date(session.getCreatedAt())));
            // States 0 to 3 each select an icon; any other value leaves whatever drawable the
            // recycled view last showed.
            switch (session.getState()) {
                case 0:
                    icon.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_pause_circle_filled_black_24dp));
                    break;
                case 1:
                    icon.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_download_white_24dp));
                    break;
                case 2:
                    icon.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.obnonex_clipped));
                    break;
                case 3:
                    icon.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_error));
                    break;
            }
        }
    }

    /**
     * Used for every record row except the one matching currentId; same text binding as
     * EpisodeViewHolder but no icon.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;

        public TextViewHolder(View view) {
            super(view);
            title    = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }

        public void bind(SessionRecord episode) {
            title.setText(episode.getLabel());
            subtitle.setText(dateFormat.format(new Date(episode.getCreatedAt())));
        }
    }

    /**
     * Static because it needs no adapter state; it keeps its own three animators so it can cancel
     * them later.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private final View dot1;
        private final View dot2;
        private final View dot3;
        private ObjectAnimator dot1Animator;
        private ObjectAnimator dot2Animator;
        private ObjectAnimator dot3Animator;

        public LoadingViewHolder(View view) {
            super(view);
            dot1 = view.findViewById(R.id.dot1);
            dot2 = view.findViewById(R.id.dot2);
            dot3 = view.findViewById(R.id.dot3);
        }

        /**
         * Each dot fades alpha from 0.3 to 1.0 over 600 ms and back again, repeating forever. The
         * start delays of 0, 200 and 400 ms make the dots pulse in turn, so dot3 trails dot1 by a
         * third of the 1200 ms up-and-down cycle.
         */
        public void startAnimation() {
            // Cancels animators from an earlier bind so a rebound holder never runs two sets at
            // once.
            stopAnimation();
            dot1Animator = ObjectAnimator.ofFloat(dot1, "alpha", 0.3f, 1.0f);
            dot1Animator.setDuration(600);
            dot1Animator.setRepeatMode(ObjectAnimator.REVERSE);
            dot1Animator.setRepeatCount(ObjectAnimator.INFINITE);

            dot2Animator = ObjectAnimator.ofFloat(dot2, "alpha", 0.3f, 1.0f);
            dot2Animator.setDuration(600);
            dot2Animator.setRepeatMode(ObjectAnimator.REVERSE);
            dot2Animator.setRepeatCount(ObjectAnimator.INFINITE);
            dot2Animator.setStartDelay(200);

            dot3Animator = ObjectAnimator.ofFloat(dot3, "alpha", 0.3f, 1.0f);
            dot3Animator.setDuration(600);
            dot3Animator.setRepeatMode(ObjectAnimator.REVERSE);
            dot3Animator.setRepeatCount(ObjectAnimator.INFINITE);
            dot3Animator.setStartDelay(400);

            dot1Animator.start();
            dot2Animator.start();
            dot3Animator.start();
        }

        /**
         * The null checks cover a holder that was never started; cancel ends the infinite repeat.
         */
        public void stopAnimation() {
            if (dot1Animator != null) {
                dot1Animator.cancel();
            }
            if (dot2Animator != null) {
                dot2Animator.cancel();
            }
            if (dot3Animator != null) {
                dot3Animator.cancel();
            }
        }
    }

    private final Long currentId;
    private final SimpleDateFormat dateFormat;
    private final List items;
    private boolean loading;

    public EpisodeAdapter(List items, Long currentId) {
        // One formatter is shared by all record rows, which bind on the main thread.
        dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        this.loading = false;
        this.items = items;
        this.currentId = currentId;
    }

    @Override
    public int getItemCount() {
        // Example: 5 records with loading set gives 6 rows, and the sixth is the loading row.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The loading check comes first because the last row has no record behind it; with 5
        // records, position 5 would be past the end of items.
        if (loading && position == getItemCount() - 1) {
            return VIEW_TYPE_LOADING;
        }
        final SessionRecord session = (SessionRecord) items.get(position);
        // Only the record whose getElapsedMillis equals currentId gets the icon layout; currentId
        // is unboxed for the comparison.
        if (session.getElapsedMillis() == currentId)
            return VIEW_TYPE_EPISODE;
        else
            return VIEW_TYPE_TEXT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Same order as getItemViewType: the loading holder is handled before items.get, whose
        // index would be out of range for that row.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).startAnimation();
        } else {
            final SessionRecord session = (SessionRecord) items.get(position);
            if (holder instanceof EpisodeViewHolder) {
                ((EpisodeViewHolder) holder).bind(session);
            } else if (holder instanceof TextViewHolder) {
                ((TextViewHolder) holder).bind(session);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Any type other than episode or loading, including VIEW_TYPE_TEXT, falls through to the
        // text holder.
        if (type == VIEW_TYPE_EPISODE) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
            return new EpisodeViewHolder(view);
        } else if (type == VIEW_TYPE_LOADING) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lost_connection_msg, parent, false);
            return new TextViewHolder(view);
        }
    }

    /**
     * The values only need to be distinct, since they pass from getItemViewType to
     * onCreateViewHolder.
     */
    private static final int VIEW_TYPE_TEXT = 2;
    private static final int VIEW_TYPE_EPISODE = 1;
    private static final int VIEW_TYPE_LOADING = 3;
}
