/*
 * Reacts to a SearchView. Each text change either restores the recent-searches list (when the
 * query is empty) or reschedules the activity's delayed search runnable, while a submit runs a
 * network search at once. Submitting stores the query on the activity and shows the progress bar.
 * It then swaps in the result adapter with an empty list, hides the keyboard and calls
 * SuggestionApi.search with callbacks that fill the list or report the failure, and logs an
 * analytics event holding the query text. The listener reads and writes shared activity state:
 * query, resultsList, both adapters, emptyView, handler and searchRunnable.
 */
package com.obnonex.www.obnonex;

import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.analytics.Analytics;
import app.search.SearchSuggestion;
import app.search.SuggestionApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class QueryTextListener implements SearchView.OnQueryTextListener {
    final SearchActivity activity;

    QueryTextListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.query = query;
        ProgressBar progressBar =
                (ProgressBar) activity.findViewById(R.id.loading_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        // The result adapter is installed and cleared before the request starts, so suggestions or
        // older results are not shown while it is in flight.
        activity.resultsList.setAdapter(activity.resultAdapter);
        activity.resultAdapter.setResults(new ArrayList<>(),
                SearchActivity.SearchResultAdapter.MODE_DELIVERY_RESULTS);
        activity.emptyView.setVisibility(View.GONE);
        // The empty view is attached only in result mode; the empty-query branch of
        // onQueryTextChange detaches it again for the recent-searches list.
        activity.resultsList.setEmptyView(activity.emptyView);
        activity.searchView.clearFocus();
        InputMethodManager in = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (in != null) {
            in.hideSoftInputFromWindow(
                    activity.searchView.getWindowToken(), 0);
        }
        SuggestionApi.search(
                activity, query,
                response -> onSearchSuccess(
                        progressBar, (JSONObject) response),
                error -> onSearchError(
                        progressBar, error)
        );
        Map<String, String> data = new HashMap<>();
        data.put("query_text", query);
        Analytics.logEvent(
                activity.getApplicationContext(),
                2,
                9,
                data);
        // Returning true marks the submit as handled, so the SearchView takes no default action of
        // its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        activity.query = query;
        // An empty query brings back recent searches under the suggestion adapter and drops the
        // empty view, so a blank recent list shows nothing extra.
        if (query.isEmpty()) {
            activity.loadRecentSearches();
            activity.resultsList.setAdapter(activity.suggestionAdapter);
            activity.emptyView.setVisibility(View.GONE);
            activity.resultsList.setEmptyView(null);
        } else {
            // Search 300 ms after the last change of the query
            activity.handler.removeCallbacks(activity.searchRunnable);
            activity.handler.postDelayed(activity.searchRunnable,
                    300L);
        }
        return true;
    }

    private void onSearchSuccess(
            ProgressBar progressBar, JSONObject response) {
        // The bar is hidden in this and the error callback alike, so either reply ends the loading
        // state.
        progressBar.setVisibility(View.GONE);
        List<SearchSuggestion> results =
                SuggestionApi.parseResults(activity, response);
        activity.resultAdapter.setResults(
                results,
                SearchActivity.SearchResultAdapter.MODE_DELIVERY_RESULTS);
    }

    /**
     * A failure leaves the cleared result list in place; the user gets a short toast and the error
     * is logged under the activity's class name.
     */
    private void onSearchError(
            ProgressBar progressBar, VolleyError error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, R.string.error_occurred_please_try_later,
                Toast.LENGTH_SHORT).show();
        Log.e(SearchActivity.class.getName(), error.toString());
    }
}
