/*
 * Binds a list of channel lookups into cards that show a profile picture, the owner's full name
 * and a subtitle. The adapter only routes each position to ChannelViewHolder.bind, which does all
 * the work. Glide decodes the picture as a bitmap and shows a portrait placeholder while loading
 * and on error. A custom target turns the loaded bitmap into a drawable before it is set on the
 * logo view.
 */
package app.channels;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.ResourceLookup;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {
    List channels;
    private Context context;

    public ChannelAdapter(final Context context, List channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        // Needs a non-null channels list, because there is no null guard here.
        return channels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelViewHolder) holder).bind((ResourceLookup) channels.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.channel_item, parent, false);
        return new ChannelViewHolder(itemView);
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView titleView;
        TextView subtitleView;
        View root;

        ChannelViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            logo = root.findViewById(R.id.logo);
            titleView = root.findViewById(R.id.title);
            subtitleView = root.findViewById(R.id.subtitle);
        }

        public void bind(ResourceLookup resource) {
            // A null entry collapses its card to GONE instead of drawing empty views.
            if (null == resource) {
                root.setVisibility(View.GONE);
                return;
            }

            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).asBitmap()
                    .load(resource.getProfile().getPicture())
                    .error(R.drawable.placeholder_portrait_music))
                    .placeholder(R.drawable.placeholder_portrait_music))
                    .into(new BitmapImageViewTarget(logo) {
                        @Override
                        public void onResourceReady(Bitmap loaded, com.bumptech.glide.request.transition.Transition transition) {
                            // Replaces the target's default handling: the bitmap goes through
                            // AppUtils.bitmapToDrawable in setLogo and is then set on the logo
                            // view.
                            setLogo((Bitmap) loaded, transition);
                        }

                        public void setLogo(
                                Bitmap bitmap,
                                com.bumptech.glide.request.transition.Transition transition) {
                            logo.setImageDrawable(
                                    AppUtils.bitmapToDrawable(context, bitmap));
                        }
                    });
            // Joins the first and last name with one space, so "A" and "B" give "A B". A null part
            // prints as "null".
            titleView.setText(String.format("%s %s", resource.getProfile().getFirstName(), resource.getProfile().getLastName()));
            // The subtitle is ResourceLookup.resolveString applied to the page window's total,
            // with the context passed in for resources.
            subtitleView.setText(ResourceLookup.resolveString(resource.getPageWindow().getTotal(), context));
        }
    }
}
