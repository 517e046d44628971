/*
 * Shows a list of users as grid cells with each user's picture, loaded by Glide, and their full
 * name. setItems replaces the whole list and redraws it. onBindViewHolder passes each user to its
 * holder's bind, which stores the user so the TrackableEntry getters can report its id, position
 * and placement. A tap records a click with ImpressionTracker first and then starts UserActivity
 * for that user.
 */
package home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.data.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The explore screen's grid of top profiles; a tap opens the profile.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileHolder> {
    private final Context context;
    private List<User> items = new ArrayList<>();

    public ProfileAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<User> users) {
        // A null list becomes an empty one so getItemCount never fails; a non-null list is kept as
        // given, not copied.
        this.items = users == null ? new ArrayList<>() : users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ProfileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_user_item, parent, false);
        return new ProfileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class ProfileHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        final ImageView image;
        final TextView name;
        /**
         * Set only by bind, so getEntityId works only on a holder that has been bound.
         */
        private User boundUser;

        ProfileHolder(View view) {
            super(view);
            image = view.findViewById(R.id.profile_image);
            name = view.findViewById(R.id.channel_title);
        }

        void bind(User user) {
            boundUser = user;
            Glide.with(context).load(user.getPicture()).into(image);
            // With an empty last name the result "Ann " is trimmed to "Ann".
            name.setText(String.format(Locale.ENGLISH, "%s %s", user.getFirstName(), user.getLastName()).trim());
            // The listener is set again on each bind, so a recycled cell opens the user it shows
            // now rather than an earlier one.
            itemView.setOnClickListener(v -> open(user));
        }

        private void open(User user) {
            // The click is recorded before the screen starts, using the same type, id, position
            // and placement for the event and for the call.
            ImpressionTracker.getInstance(context).recordClick(
                    PlacementEvents.buildEventWithCurrentTime(getEntityType(), getEntityId(),
                            getItemPosition(), getPlacement(), context),
                    getEntityType(), getEntityId(), getItemPosition(), getPlacement());
            Intent intent = new Intent(context, UserActivity.class);
            // The id goes in as a long extra, so the receiver has to read it as a long.
            intent.putExtra("user_id", (long) user.getUserId());
            context.startActivity(intent);
        }

        @Override
        public int getItemPosition() {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the holder is not
            // attached to a position.
            return getAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 5;
        }

        @Override
        public String getEntityId() {
            return String.valueOf(boundUser.getUserId());
        }

        @Override
        public String getPlacement() {
            return "top_user_list";
        }
    }
}
