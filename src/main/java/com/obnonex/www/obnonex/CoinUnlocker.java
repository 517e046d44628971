/*
 * Unlocks content with coins: it posts the request and, on success, stores the returned
 * transaction in the local database before handing the response to the caller.
 * saveTransactionFromJson maps the response fields onto a Counters row and flattens its track ids
 * into a comma-separated string. The database executor then runs a transaction that inserts the
 * row and looks up content by that string. UnlockCallback runs the optional runnable once the
 * lookup completes.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.Counters;

public abstract class CoinUnlocker {
    /**
     * Sends a coin unlock request for the given content, saves the returned
     * transaction and passes the response on to the given listener.
     */
    public static void unlockCoins(
            Context context,
            JSONObject postBody,
            Response.Listener unlockMethod
    ) {
        HeaderedJsonRequest request = new HeaderedJsonRequest(
                context,
                1,
                "https://api.app.example/coin/unlock/",
                postBody,
                new Response.Listener() {
                    public void onUnlockResponse(JSONObject response) {
                        // Stored with no follow-up runnable; the caller's listener runs right
                        // after the write is scheduled and does not wait for it.
                        CoinUnlocker.saveTransactionFromJson(
                                context,
                                response,
                                null
                        );
                        unlockMethod.onResponse(response);
                    }

                    @Override
                    public void onResponse(Object response) {
                        onUnlockResponse((JSONObject) response);
                    }
                },
                (volleyError) -> {
                    // Failures are only logged; the caller's listener is not called, so it gets no
                    // signal that the unlock failed.
                    logVolleyError(volleyError);
                }
        );
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static void logVolleyError(VolleyError v) { Log.d(CoinUnlocker.class.getSimpleName(), v.toString()); }

    private static void insertTransaction(
            ObnonexDatabase db, Counters transaction, String trackIds,
            Runnable onCompleteMethod
    ) {
        db.getCoinTransactionDao().insert(transaction);
        // The lookup runs on the io scheduler and reports completion on the main thread, where
        // UnlockCallback runs the runnable if it is not null.
        db.getContentDao().findByName(trackIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UnlockCallback(onCompleteMethod));
    }

    private static void insertTransactionAsync(
            Context context, Counters transaction, String trackIds,
            Runnable runnable
    ) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        // Runs insertTransaction inside runInTransaction on the calling thread, which in this
        // class is always the database executor.
        db.runInTransaction(() -> insertTransaction(db, transaction, trackIds, runnable));
    }

    static public void saveTransactionFromJson(
            Context context,
            JSONObject transactionJson,
            Runnable runnable
    ) {
        Counters transaction = new Counters();
        // Ids are collected as Integers. After the loop, for example, [3, 7] becomes "3, 7", and
        // an empty or absent track_ids array becomes an empty string.
        List trackIds = new ArrayList();
        // Fields are read in order, so a missing or mistyped key stops parsing at that point; the
        // later fields keep their defaults and the row is still inserted.
        try {
            transaction.setCount(transactionJson.getInt("id"));
            transaction.setOffset(transactionJson.getInt("amount"));
            transaction.setTotal(transactionJson.getInt("type"));
            transaction.setTitle(transactionJson.getString("details"));
            transaction.setLimit(transactionJson.getInt("time_created"));
            // details is read twice: as a string, which is stored as the title, and as an object
            // that holds the optional track_ids array.
            JSONArray transactionTrackIds = transactionJson
                    .getJSONObject("details")
                    .optJSONArray("track_ids");
            for (int i = 0; transactionTrackIds != null && i < transactionTrackIds.length(); i++) {
                trackIds.add(transactionTrackIds.getInt(i));
            }
        } catch (JSONException e) { Log.d(CoinUnlocker.class.getSimpleName(), e.toString()); }

        // Comma-separated ids without the list brackets
        String trackListStringMatchFormat = trackIds.toString().replaceAll(
                "[\\[\\]]", ""
        );
        // Insert into db in the background
        ObnonexDatabase.getDatabaseExecutor().execute(
                () -> insertTransactionAsync(
                        context, transaction, trackListStringMatchFormat, runnable
                )
        );
    }
}
