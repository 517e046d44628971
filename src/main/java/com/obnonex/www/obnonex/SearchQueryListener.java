/*
 * Handles text changes and submits from the SearchView by working directly on SearchActivity's
 * shared fields. Every change stores the query. Empty text brings back the recent-searches cursor
 * with no empty view, and other text reposts the activity's searchRunnable 300 ms out, so only the
 * last keystroke in a burst triggers autocomplete. A submit shows a spinner, clears and shows the
 * results list, hides the keyboard, runs a full search and logs the query; whichever callback
 * returns hides the spinner.
 */
package com.obnonex.www.obnonex;

import search.SearchApi;
import search.SearchItem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.analytics.AppEventLogger;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final SearchActivity activity;

    SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    private void showSearchResults(ProgressBar spinner, JSONObject response) {
        spinner.setVisibility(View.GONE);
        // Selected position 2 tags these items as coming from a submitted search, not from
        // autocomplete.
        activity.resultAdapter.setItems(SearchApi.parseItems(activity, response), 2);
    }

    private void showSearchError(ProgressBar spinner, VolleyError error) {
        spinner.setVisibility(View.GONE);
        final int messageId = R.string.network_error_message;
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
        Log.e(SearchActivity.class.getName(), error.toString());
    }

    @Override
    public boolean onQueryTextChange(String queryText) {
        activity.query = queryText;
        if (queryText.isEmpty()) {
            activity.refreshRecentSearches();
            activity.resultList.setAdapter(activity.suggestionAdapter);
            activity.emptyText.setVisibility(View.GONE);
            // Removing the empty view keeps the "no results" text from showing over an empty
            // recent-searches list.
            activity.resultList.setEmptyView(null);
        } else {
            // Debounce typing before running a search
            activity.handler.removeCallbacks(activity.searchRunnable);
            // Example: typing "a" then "b" 100 ms later cancels the first post, so a single search
            // for "ab" runs 300 ms after the "b".
            activity.handler.postDelayed(activity.searchRunnable, 300L);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String queryText) {
        activity.query = queryText;
        ProgressBar spinner = activity.findViewById(R.id.progress_circular);
        spinner.setVisibility(View.VISIBLE);
        activity.resultList.setAdapter(activity.resultAdapter);
        // Clears stale results so the empty view, attached just below, is what shows until the
        // response arrives.
        activity.resultAdapter.setItems(new ArrayList<SearchItem>(), 2);
        activity.emptyText.setVisibility(View.GONE);
        activity.resultList.setEmptyView(activity.emptyText);
        activity.searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.searchView.getWindowToken(), 0);
        }
        SearchApi.search(activity, queryText, response -> {
            showSearchResults(spinner, (JSONObject) response);
        }, error -> {
            showSearchError(spinner, error);
        });
        Map<String, String> eventFields = new HashMap<String, String>();
        eventFields.put("query_text", queryText);
        AppEventLogger.sendAppEvent(
            activity.getApplicationContext(), 2,
            9, eventFields);
        // Returning true marks the submit as handled, so SearchView does not also start its
        // default search intent.
        return true;
    }
}
