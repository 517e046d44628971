/*
 * Shows one switch per notification type, backed by a single integer bitmask. onCreate fetches the
 * mask from NotificationApi, and only a response containing NotificationTypes.KEY stores it in the
 * adapter, hides the progress bar and shows the list. Each toggle flips that type's bit in the
 * adapter's mask and saves the whole mask through NotificationSaver. A switch is drawn checked
 * when its type's bit is clear.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;

import com.android.volley.Response;

import java.util.List;

import notification.NotificationApi;
import notification.NotificationSaver;
import notification.NotificationTypes;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPreferencesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_prefs);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        EmptyRecyclerView notificationList = findViewById(R.id.notificationRecyclerView);
        final NotificationAdapter adapter = new NotificationAdapter();
        notificationList.setAdapter(adapter);
        NotificationApi.fetch(getApplicationContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the response is null or lacks the key, the progress bar stays visible and the
                // list stays hidden.
                if (response != null && response.has(NotificationTypes.KEY)) {
                    try {
                        adapter.setSelected(response.getInt(NotificationTypes.KEY));
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        findViewById(R.id.notificationRecyclerView).setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        Log.e(NotificationPreferencesActivity.class.getName(), e.toString());
                    }
                }
            }
        });    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen; any other item goes to the default handling.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

        /**
         * One row per entry of NotificationTypes.TYPES; each entry is an Integer type used both as
         * the bit to test and as the key for its title and description.
         */
        private List items = NotificationTypes.TYPES;

        /**
         * The shared bitmask for all rows. It is 0 until the server response arrives, and every
         * toggle updates it in place.
         */
        int selected;

        NotificationAdapter() {
        }

        @Override
        public void onBindViewHolder(@NonNull NotificationAdapter.NotificationViewHolder channelRowViewHolder, int i) {
            channelRowViewHolder.bind((Integer) items.get(i));
        }

        @NonNull
        @Override
        public NotificationAdapter.NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_notification, parent, false);
            return new NotificationAdapter.NotificationViewHolder(view);
        }

        void setSelected(int selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class NotificationViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView descriptionText;
            Switch toggle;

            NotificationViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.titleView);
                descriptionText = itemView.findViewById(R.id.description);
                toggle = itemView.findViewById(R.id.toggleSwitch);
            }

            /**
             * Flips the bit for this type in the shared mask, then sends the whole mask, not just
             * the changed bit. The switch has already changed its own checked state on click, so
             * no rows are redrawn here.
             */
            private void onToggle(Integer notificationType, View view) {
                JSONObject payload = new JSONObject();
                try {
                    selected = AppUtils.toggleBit(selected, notificationType);
                    payload.put(NotificationTypes.KEY, selected);
                } catch (JSONException e) {
                    Log.d(NotificationPreferencesActivity.class.getSimpleName(), e.toString());
                }
                NotificationSaver.save(getApplicationContext(), payload);
            }

            void bind(final Integer notificationType) {
                titleText.setText(NotificationTypes.getTitle(getApplicationContext(), notificationType));
                descriptionText.setText(NotificationTypes.getDescription(getApplicationContext(), notificationType));
                // A clear bit means the switch is on. Example: with the type's bit set in the
                // mask, the switch shows off.
                toggle.setChecked(AppUtils.isBitClear(selected, notificationType));
                // Reassigned on every bind, so a recycled row toggles its current type rather than
                // the one it showed before.
                toggle.setOnClickListener(v -> onToggle(notificationType, v));
            }
        }
    }
}
