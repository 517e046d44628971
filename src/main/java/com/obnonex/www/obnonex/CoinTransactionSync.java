/*
 * Downloads the user's coin transactions and replaces the locally stored copy with them. The
 * request goes onto the shared NetworkQueue. Its success handler reads the "transactions" array
 * and converts each element into a Counters record. The resulting list is handed to the database
 * executor, where one database transaction deletes every stored row and inserts the new ones. An
 * optional caller listener receives the raw response, and failures are only logged.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.util.Log;

import app.data.Counters;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkQueue;
import com.obnonex.www.obnonex.util.VersionedJsonRequest;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CoinTransactionSync {
    public static void fetchTransactions(Context context) {
        fetchTransactionsWithCallback(context, null);
    }

    public static void fetchTransactionsWithCallback(final Context context, final Response.Listener listener) {
        final VersionedJsonRequest request = new VersionedJsonRequest(context,
                0,
                "https://api.app.example/coin/transactions/",
                null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        // The anonymous listener is raw, so Volley calls this Object overload; it
                        // casts and forwards to the JSONObject overload below, which overrides
                        // nothing.
                        onResponse((JSONObject) o);
                    }

                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray transactionsJson = response.getJSONArray("transactions");
                            parseTransactions(context, transactionsJson);
                            // The listener runs once the save has been queued on the executor, so
                            // the new rows may not be stored yet when it fires.
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        } catch (JSONException e) {
                            Log.d(CoinTransactionSync.class.getSimpleName(), e.toString());
                        }
                    }
                },
                error -> logError(error));

        NetworkQueue.getInstance(context).add(request);
    }

    private static void logError(VolleyError error) {
        Log.d(CoinTransactionSync.class.getSimpleName(), error.toString());
    }

    /**
     * Empties the table before inserting, so rows absent from the latest response do not survive;
     * an empty list leaves the table empty.
     */
    private static void replaceTransactions(ObnonexDatabase db, List audioSpecList) {
        db.getCoinTransactionDao().deleteAll();
        db.getCoinTransactionDao().insertAll(audioSpecList);
    }

    private static void saveTransactions(Context context, List audioSpecList) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        // Running delete and insert in one transaction means they commit together rather than
        // exposing an emptied table in between.
        db.runInTransaction(() -> replaceTransactions(db, audioSpecList));
    }

    private static void parseTransactions(Context context, JSONArray transactions) {
        List audioSpecList = new ArrayList();
        // A bad element is logged and skipped while the loop goes on. For example, with three
        // elements where the second lacks "amount", two records are saved.
        for (int i = 0; i < transactions.length(); i++) {
            try {
                JSONObject transaction = transactions.getJSONObject(i);
                Counters audioSpec = new Counters();
                // Transaction fields are stored in Counters setters: id in count, amount in
                // offset, type in total, details in title and time_created in limit. Readers
                // must use the same mapping.
                audioSpec.setCount(transaction.getInt("id"));
                audioSpec.setOffset(transaction.getInt("amount"));
                audioSpec.setTotal(transaction.getInt("type"));
                audioSpec.setTitle(transaction.getString("details"));
                audioSpec.setLimit(transaction.getInt("time_created"));
                audioSpecList.add(audioSpec);
            } catch (JSONException e) {
                Log.d(CoinTransactionSync.class.getSimpleName(), e.toString());
            }
        }
        // The write runs on the database executor, off the thread that delivered the response.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> saveTransactions(context, audioSpecList));
    }
}
