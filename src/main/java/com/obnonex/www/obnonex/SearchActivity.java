/*
 * Runs a search screen whose single RecyclerView switches between two adapters: recent searches
 * read from a content provider, and network results for the current query. SearchQueryListener
 * drives it: empty text reloads the recent-search cursor, while non-empty text reschedules
 * searchRunnable, which calls search() for autocomplete results. Submitting runs a full search
 * through the listener instead. Tapping a result saves it as a recent search, then opens a
 * channel, a user or a deep link. The fields are package-visible because the listener reads and
 * writes them directly, so onCreate must have filled them before any listener callback runs.
 */
package com.obnonex.www.obnonex;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AppEventLogger;
import app.analytics.PathUtils;
import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.CursorRecyclerAdapter;
import com.obnonex.www.obnonex.util.DeepLinkHandler;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;

import search.SearchApi;
import search.SearchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import base.BaseActivity;

public class SearchActivity extends BaseActivity {

    /**
     * These fields are shared with SearchQueryListener, which swaps adapters, toggles emptyText
     * and schedules work on handler.
     */
    SearchView searchView;
    TextView emptyText;
    ResultAdapter resultAdapter;
    SuggestionAdapter suggestionAdapter;
    EmptyRecyclerView resultList;
    Handler handler;
    /**
     * Latest query text; the listener sets it on every change or submit, and search() reads it
     * later when the delayed runnable fires.
     */
    String query;

    /**
     * One long-lived instance so handler.removeCallbacks can cancel a pending search before a
     * newer one is posted, which gives the typing debounce.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search();
        }
    };

    /**
     * Stores a tapped result as a recent-search row in the suggestion columns; the subtitle is the
     * localized label for channel, user or radio, and any other type leaves TEXT_2 null.
     */
    private void saveSuggestion(SearchItem item) {
        ContentValues values = new ContentValues();
        String channelType = null;
        if (item.getType().equals("channel"))
            channelType = getResources().getString(R.string.channel_label);
        else if (item.getType().equals("user"))
            channelType = getResources().getString(R.string.user_label);
        else if (item.getType().equals("radio"))
            channelType = getResources().getString(R.string.radio_label);
        values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, item.getTitle());
        values.put(SearchManager.SUGGEST_COLUMN_TEXT_2, channelType);
        values.put(SearchManager.SUGGEST_COLUMN_ICON_1, item.getIconUrl());
        values.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA, item.getIntentData());
        // refreshRecentSearches sorts on this column, so the item just tapped comes first in the
        // list.
        values.put("last_search_ts", System.currentTimeMillis());
        getContentResolver().insert(ObnonexContract.SearchSuggestion.CONTENT_URI,
                values);
    }

    /**
     * Handles autocomplete responses; setItems replaces the whole list, and 1 marks it as coming
     * from autocomplete, whereas the listener's submit path passes 2.
     */
    private void showResults(JSONObject response) {
        resultAdapter.setItems(SearchApi.parseItems(this, response), 1);
    }

    /**
     * Unlike the listener's submit error path, this also reports the Volley error to Crashlytics.
     */
    private void showError(VolleyError error) {
        final int messageId = R.string.network_error_message;
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        Log.e(SearchActivity.class.getName(), error.toString());
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    /**
     * Column order matters: bindSuggestion reads these by index 0 to 4, not by name.
     */
    static final String[] SUGGESTION_PROJECTION = new String[] {
        "_id",
        "suggest_text_1",
        "suggest_text_2",
        "suggest_icon_1",
        "suggest_intent_data",
    };

    /**
     * Loads at most 50 recent searches, newest first; the LIMIT rides on the sort-order string, so
     * the provider must pass that string through to SQL for the cap to apply.
     */
    final void refreshRecentSearches() {
        Cursor cursor = getContentResolver().query(
            ObnonexContract.SearchSuggestion.CONTENT_URI,
            SUGGESTION_PROJECTION, null, null, "last_search_ts DESC LIMIT 50");
        // swapCursor hands back the cursor the adapter was using, which nothing else holds, so it
        // is closed here to avoid leaking it on every refresh.
        Cursor previous = suggestionAdapter.swapCursor(cursor);
        if (previous != null) {
            previous.close();
        }
    }

    private void openChannel(String channelId) {
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtra("channel_id", channelId);
        startActivity(intent);
    }

    private void openUser(long userId) {
        Intent intent = new Intent(this, UserActivity.class);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    /**
     * Runs when the debounced runnable fires: logs the query as an app event, requests
     * autocomplete, and points the list at resultAdapter right away, so older results stay visible
     * until the response replaces them.
     */
    public void search() {
        Map<String, String> eventFields = new HashMap<String, String>();
        eventFields.put("query_text", query);
        AppEventLogger.sendAppEvent(
            getApplicationContext(), 2,
            9, eventFields);
        SearchApi.autocomplete(this, query, response -> {
            showResults((JSONObject) response);
        }, error -> showError(error));
        resultList.setAdapter(resultAdapter);
    }

    /**
     * Passes a query from a new intent into the SearchView; submit=true makes the listener run a
     * full search. A null intent, missing query extra or missing view is ignored.
     */
    public void handleQueryIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String query = intent.getStringExtra(SearchManager.QUERY);
        if (query == null || searchView == null) {
            return;
        }
        searchView.setQuery(query, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Created on the main thread, so the debounced search posted to it also runs on the UI
        // thread and can touch views.
        handler = new Handler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Starts with no cursor; rows appear only after refreshRecentSearches swaps one in.
        suggestionAdapter = new SuggestionAdapter(this, null);
        resultAdapter = new ResultAdapter(new ArrayList<SearchItem>());

        resultList = (EmptyRecyclerView) findViewById(R.id.search_results);
        // The screen opens on recent searches; search() or a submit switches it to resultAdapter.
        resultList.setAdapter(suggestionAdapter);
        emptyText = (TextView) findViewById(R.id.empty_text);

        searchView = findViewById(R.id.search_view);

        SearchManager searchManager =
            (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Points the SearchView at the searchable configuration registered for this activity.
        ComponentName searchableInfo = new ComponentName(this, SearchActivity.class);
        searchView.setSearchableInfo(
            searchManager.getSearchableInfo(searchableInfo));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // The listener keeps a reference to this activity and uses its fields as its state.
        SearchQueryListener searchQueryListener = new SearchQueryListener(this);
        searchView.setOnQueryTextListener(searchQueryListener);

        searchView.requestFocus();
        // Focus plus empty text puts the view in its blank state; false avoids a submit.
        searchView.setQuery("", false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a search intent delivered to an already running instance fill and submit the query
        // box.
        handleQueryIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Detaches and closes the last suggestion cursor before the activity goes away.
        Cursor previous = suggestionAdapter.swapCursor(null);
        if (previous != null) {
            previous.close();
        }
        super.onDestroy();
    }

    /**
     * Holds the network results as a raw list of SearchItem objects, each bound as an icon, title
     * and type label.
     */
    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
        List items;
        int selectedPosition;

        ResultAdapter(List items) {
            this.items = items;
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView iconView;
            TextView subtitleView, titleView;

            ResultViewHolder(View view) {
                super(view);
                itemView = view;
                iconView = itemView.findViewById(R.id.result_icon);
                subtitleView = itemView.findViewById(R.id.result_subtitle);
                titleView = itemView.findViewById(R.id.result_title);
            }
        }

        /**
         * Saves the tapped item as a recent search first, then takes the entity id as the last
         * path segment of its intent data. Channels also record a click impression with the list
         * position and the "search_list" placement. Routing: channel opens ChannelActivity with
         * the id string, user parses it as a long for UserActivity, and any other type, such as
         * radio, hands the full intent data to DeepLinkHandler. Example: type "user" with last
         * segment "42" opens UserActivity with user_id 42.
         */
        private void onItemClick(SearchItem suggestion, String type, int position, View view) {
            saveSuggestion(suggestion);
            String entityId = PathUtils.lastPathSegment(suggestion.getIntentData());
            if ("channel".equals(type)) {
                ImpressionTracker.getInstance(getApplicationContext()).recordClick(
                    PlacementEvents.buildEventWithCurrentTime(
                        1,
                        entityId, position,
                        "search_list", getApplicationContext()),
                    1, entityId,
                    position, "search_list");
            }
            switch (type) {
                case "channel":
                    openChannel(entityId);
                    break;
                case "user":
                    openUser(Long.parseLong(entityId));
                    break;
                default:
                    DeepLinkHandler.handleDeepLink(SearchActivity.this,
                        Uri.parse(suggestion.getIntentData()));
                    break;
            }
        }

        /**
         * Fills one result row; the click listener captures the item, its type and the bind-time
         * position, which becomes the impression position.
         */
        public void bindItem(ResultViewHolder holder, final int position) {
            final SearchItem suggestion = (SearchItem) items.get(position);
            Glide.with(SearchActivity.this)
                .asBitmap()
                .load(suggestion.getIconUrl())
                .into(new BitmapImageViewTarget(holder.iconView) {
                    // Replaces the target's default bitmap setter so the icon is shown as a
                    // rounded drawable.
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        holder.iconView.setImageDrawable(
                            AppUtils.toRoundedDrawable(SearchActivity.this, resource));
                    }
                });
            holder.titleView.setText(suggestion.getTitle());
            String type = suggestion.getType();
            if (type.equals("channel")) {
                holder.subtitleView.setText(R.string.channel_label);
            } else if (type.equals("user")) {
                holder.subtitleView.setText(R.string.user_label);
            } else if (type.equals("radio")) {
                holder.subtitleView.setText(R.string.radio_label);
            }
            holder.itemView.setOnClickListener(view -> onItemClick(suggestion, type, position, view));
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_search_result, parent, false);
            return new ResultViewHolder(view);
        }

        /**
         * Swaps in a whole new list and redraws every row; there are no per-item change
         * notifications.
         */
        void setItems(List items, int selectedPosition) {
            this.items = items;
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }

    /**
     * Binds recent-search rows from the provider cursor; each row gets a visible delete button
     * next to the usual icon, title and subtitle.
     */
    class SuggestionAdapter extends CursorRecyclerAdapter<SuggestionAdapter.SuggestionViewHolder> {
        SuggestionAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindCursorView(
                SuggestionViewHolder holder, Cursor cursor) {
            bindSuggestion(holder, cursor);
        }

        class SuggestionViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView iconView, deleteButton;
            TextView subtitleView, titleView;

            SuggestionViewHolder(View view) {
                super(view);
                itemView = view;
                titleView = itemView.findViewById(R.id.result_title);
                subtitleView = itemView.findViewById(R.id.result_subtitle);
                iconView = itemView.findViewById(R.id.result_icon);
                deleteButton = itemView.findViewById(R.id.delete);
            }
        }

        /**
         * Works out the entity type from the stored intent data through PathUtils instead of from
         * the saved subtitle. A null type does nothing; user and channel open their screens by the
         * last path segment, and anything else is treated as a deep link. Channel taps also log an
         * impression at the cursor's current row.
         */
        private void onSuggestionClick(String intentData, Cursor cursor, View view) {
            String entityType = PathUtils.getEntityType(intentData, getApplicationContext());
            String entityId = PathUtils.lastPathSegment(intentData);
            if (entityType == "channel") {
                ImpressionTracker.getInstance(getApplicationContext()).recordClick(
                    PlacementEvents.buildEventWithCurrentTime(
                        1, entityId, cursor.getPosition(),
                        "search_list", getApplicationContext()),
                    1, entityId,
                    cursor.getPosition(), "search_list");
            }
            if (entityType == null) {
                return;
            }
            switch (entityType) {
                case "user":
                    openUser(Long.parseLong(entityId));
                    break;
                case "channel":
                    openChannel(entityId);
                    break;
                default:
                    DeepLinkHandler.handleDeepLink(SearchActivity.this,
                        Uri.parse(intentData));
                    break;
            }
        }

        /**
         * Removes the row by its _id, then requeries so the swapped-in cursor no longer holds it
         * and the list redraws without it.
         */
        private void deleteSuggestion(String id, View view) {
            getContentResolver().delete(
                ObnonexContract.SearchSuggestion.CONTENT_URI,
                    "_id = ?",
                    new String[] { String.valueOf(id) });
                refreshRecentSearches();
        }

        /**
         * Column indexes follow SUGGESTION_PROJECTION: 0 _id, 1 title, 2 subtitle, 3 icon URL, 4
         * intent data.
         */
        public void bindSuggestion(SuggestionViewHolder holder, Cursor cursor) {
            String title = cursor.getString(1);
            String subtitle = cursor.getString(2);
            String iconUrl = cursor.getString(3);
            String intentData = cursor.getString(4);
            String suggestionId = cursor.getString(0);
            holder.titleView.setText(title);
            holder.subtitleView.setText(subtitle);
            holder.deleteButton.setVisibility(View.VISIBLE);
            Glide.with(SearchActivity.this)
                .asBitmap()
                .load(iconUrl)
                .into(new BitmapImageViewTarget(holder.iconView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        holder.iconView.setImageDrawable(
                            AppUtils.toRoundedDrawable(SearchActivity.this, resource));
                    }
                });
            // The cursor is shared and will have moved by the time of a tap, so the row position
            // is captured now and restored in the click handler, letting onSuggestionClick report
            // this row's position.
            final int position = cursor.getPosition();
            holder.itemView.setOnClickListener(view -> {
                cursor.moveToPosition(position);
                onSuggestionClick(intentData, cursor, view);
            });
            // Deletes by the row id captured at bind time, which does not depend on where the
            // cursor is later.
            holder.deleteButton.setOnClickListener(view -> deleteSuggestion(suggestionId, view));
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_search_result, parent, false);
            return new SuggestionViewHolder(view);
        }
    }

}
