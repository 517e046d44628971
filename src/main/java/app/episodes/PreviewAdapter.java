/*
 * Shows at most the first three OutboxEntry items as image thumbnails and reports taps to an
 * optional listener. onCreateViewHolder inflates one layout for every row, and onBindViewHolder
 * hands the entry at that position to the holder. The holder loads the entry's token through Glide
 * as a bitmap and draws it via AppUtils.toRoundedDrawable. When the token is empty, it shows the
 * default thumbnail instead.
 */
package app.episodes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.List;

import app.data.OutboxEntry;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class PreviewAdapter extends RecyclerView.Adapter {

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public PreviewViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            view.setOnClickListener(v -> onClick(v));
        }

        /**
         * Uses the live adapter position rather than one captured at bind. NO_POSITION, seen while
         * a row is removed or before layout, is ignored, and so is a null listener.
         */
        private void onClick(View v) {
            int i = getAdapterPosition();
            if (i != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    listener.onItemClick((OutboxEntry) items.get(i));
                }
            }
        }

        public void bind(OutboxEntry item) {
            // An empty token skips Glide and shows the default thumbnail directly, which also
            // replaces any image a recycled row held.
            if (!item.getToken().isEmpty()) {
                Activity activity = (Activity) itemView.getContext();
                // No load is started for a finishing activity, and the view keeps its previous
                // image.
                if ((activity == null) || (activity.isFinishing())) {
                    return;
                } else {
                    ((RequestBuilder) ((RequestBuilder) Glide.with(itemView.getContext())
                        .asBitmap()
                        .load(item.getToken())
                        .error(R.drawable.defaultthumbnail))
                        .placeholder(R.drawable.defaultthumbnail))
                        .into(new BitmapImageViewTarget(image) {
                            // view is the target's ImageView, the same one as image; it gets the
                            // drawable AppUtils.toRoundedDrawable builds from the bitmap.
                            public void applyBitmap(Bitmap bitmap, Transition transition) {
                                ((ImageView) view).setImageDrawable(AppUtils.toRoundedDrawable(PreviewViewHolder.this.itemView.getContext(), bitmap));
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition transition) {
                                this.applyBitmap((Bitmap) resource, transition);
                            }
                        });
                }
            } else {
                image.setImageResource(R.drawable.defaultthumbnail);
            }
        }
    }

    private List items;
    private OnItemClickListener listener;

    public PreviewAdapter(List items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PreviewViewHolder.
        bindItem((PreviewViewHolder) holder, position);
    }

    public void bindItem(@NonNull PreviewViewHolder holder, int position) {
        final OutboxEntry episode = (OutboxEntry) items.get(position);
        holder.bind(episode);
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloads_preview, parent, false);
        return new PreviewViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Caps the preview: with 7 entries only positions 0 to 2 are bound, and with 2 entries
        // there are 2 rows.
        return Math.min(items.size(), 3);
    }

    public interface OnItemClickListener {
        void onItemClick(OutboxEntry item);
    }
}
