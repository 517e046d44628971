/*
 * Talks to the chat server through Volley and copies what it returns into the local app database.
 * Each fetch or send method builds a HeaderedJsonRequest and enqueues it on the shared
 * NetworkClient. Its success listener parses the JSON into OutboxEntry or SessionRecord objects,
 * passes them to a store method that writes on the database executor, and then calls the caller's
 * callback without waiting for that write. Failures reach callers as strings, with a status code
 * for sends. markMessagesRead runs the other way: it tells the server first and updates local rows
 * only after the server answers.
 */
package app.chat.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it is used without creating instances.
 */
public abstract class ChatApi {

    /**
     * Package-visible entry for persisting one server message JSON; it returns at once because the
     * parse and insert run later on the database executor.
     */
    static void storeMessage(Context context, JSONObject msg) {
        storeMessageInBackground(context, msg);
    }
    /**
     * Result of sendMessage; code is the HTTP status when the server answered, otherwise 400 for a
     * payload-building failure or 500 for everything else.
     */
    public interface MessageSendCallback {
        void onSuccess(String message, int characterId, String requestId);
        void onError2(String error, int code);
    }
    public interface CharactersCallback {
        void onSuccess(List<app.data.OutboxEntry> characters);
        void onError(String error);
    }

    public interface HistoryCallback {
        void onSuccess(List<app.data.SessionRecord> messages);
        void onError(String error);
    }

    /**
     * Lists characters, optionally for one channel; a null or empty channelUuid drops the
     * channel_id query parameter so the request carries no channel filter.
     */
    public static void fetchCharacters(Context context, String channelUuid, CharactersCallback callback) {
        String url;

        if (channelUuid == null || channelUuid.isEmpty()) {
            url = "https://api.chatapp.example/character-chat/characters";
        } else {
            url = "https://api.chatapp.example/character-chat/characters?channel_id=" + channelUuid;
        }

        HeaderedJsonRequest request = new HeaderedJsonRequest(
                context,
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A body with no boolean success key, or success true but no
                            // characters array, throws JSONException and is reported as an invalid
                            // format; one malformed entry aborts the whole list, so nothing is
                            // stored.
                            if (response.getBoolean("success")) {
                                JSONArray characters = response.getJSONArray("characters");
                                List<app.data.OutboxEntry> characterList = parseCharacters(characters);
                                // The write is queued on the database executor, so onSuccess below
                                // can run before the rows exist locally.
                                storeCharacters(context,characterList);
                                callback.onSuccess(characterList);
                            } else {
                                String error = response.optString("error", "Failed to fetch characters");
                                callback.onError(error);
                            }
                        } catch (JSONException e) {
                            callback.onError("Invalid response format");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The VolleyError detail is dropped here; callers see only this fixed text
                        // and no status code.
                        callback.onError("Network error occurred");
                    }
                }
        );

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * Loads the message history for one character; parsed records are stored in the background and
     * delivered to the callback in the server's array order.
     */
    public static void fetchHistory(Context context, int characterId, int page, HistoryCallback callback) {
        String url ="https://api.chatapp.example/character-chat/history/v1/"  + characterId;

        HeaderedJsonRequest request = new HeaderedJsonRequest(
                context,
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                JSONArray messages = response.getJSONArray("messages");
                                List<app.data.SessionRecord> messageList = parseHistory(messages);
                                // As with characters, the insert is queued and the callback below
                                // does not wait for it.
                                storeHistory(context, messageList);
                                callback.onSuccess(messageList);
                            } else {
                                String error = response.optString("error", "Failed to fetch history");
                                callback.onError(error);
                            }
                        } catch (JSONException e) {
                            callback.onError("Invalid response format");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError("Network error occurred");
                    }
                }
        );

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * Maps one server message onto a SessionRecord; id, from_user_id, to_user_id and time_created
     * are required and throw JSONException when missing, while body falls back to an empty string.
     */
    public static app.data.SessionRecord parseMessage(JSONObject json) throws JSONException {
        app.data.SessionRecord msg = new app.data.SessionRecord();
        msg.setBytesRead(json.getLong("id"));
        msg.setElapsedMillis(json.getLong("from_user_id"));
        msg.setLastOffset(json.getLong("to_user_id"));
        msg.setLabel(json.optString("body", ""));
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // leaves the metadata unset.
        if (!json.isNull("attachment")) {
            JSONObject attachment = json.getJSONObject("attachment");
            msg.setMetadata(attachment);
        }
        // Server times arrive in seconds; for example a time_created of 1500 becomes 1500000 ms.
        msg.setCreatedAt(json.getLong("time_created") * 1000); // Convert to ms

        // A read time gives state 2 and an end time in milliseconds; an unread message gets state
        // 1 and a null end time, so the record's end time must accept null.
        if (!json.isNull("time_read")) {
            msg.setEndTime(json.getLong("time_read") * 1000); // Convert to ms
            msg.setState(2);
        } else {
            msg.setEndTime(null);
            msg.setState(1);
        }
        return msg;
    }



    /**
     * Runs the upsert on the calling thread; it is reached only through storeCharacters' executor
     * task.
     */
    private static void insertCharacters(Context context, List<app.data.OutboxEntry> list) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        app.database.dao.AiCharacterDaoBase dao = db.getAiCharacterDaoBase();
        dao.upsertAll(list);
    }

    /**
     * Blocking insert of the whole history list; reached only through storeHistory's executor
     * task.
     */
    private static void insertHistory(Context context, List<app.data.SessionRecord> messages) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        app.database.dao.ListenStatsDao dao = db.getListenStatsDao();
        dao.insertAll(messages);
    }

    /**
     * Parses and inserts one message on the executor thread; a parse failure is rethrown unchecked
     * on that thread, so it never reaches the sendMessage callback, which does not wait for this
     * task.
     */
    private static void insertMessage(Context context, JSONObject msgJson){

        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        app.database.dao.ListenStatsDao deviceDao = db.getListenStatsDao();

        try {
            app.data.SessionRecord message = parseMessage(msgJson);
            deviceDao.insertItem(message);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Tells the server that a set of message ids were read, then stamps the same ids locally with
     * the current time; an empty list returns without any request.
     */
    public static void markMessagesRead(Context context, List<Long> messageIds) {
        if (messageIds.isEmpty()) return;

        JSONObject body = new JSONObject();
        try {
            // The list is copied into a JSON array, so ids 5 and 9 produce the body {"ids":[5,9]}.
            JSONArray ids = new JSONArray(messageIds);
            body.put("ids", ids);
        } catch (JSONException e) {
            return;
        }

        HeaderedJsonRequest request = new HeaderedJsonRequest(
                context,
                Request.Method.PUT,
                "https://api.chatapp.example/messages/mark-read/",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Local rows change only after a successful response, and the write is
                        // queued on the database executor like the other stores; the read time is
                        // taken when the task runs, not when the request was sent.
                        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
                            long currentTime = System.currentTimeMillis();
                            ObnonexDatabase db = ObnonexDatabase.getInstance(context);
                            app.database.dao.ListenStatsDao deviceDao = db.getListenStatsDao();
                            deviceDao.markRead(messageIds, currentTime);
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the local rows stay unread and the error is only logged;
                        // there is no retry and no callback.
                        Log.d(ChatApi.class.getSimpleName(),error.toString());
                    }
                }
        );

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * Builds a character entry: id and name are required, channel_id and image_url default to
     * empty, chat_user_id defaults to 0 when absent, and version is fixed at 1.
     */
    public static app.data.OutboxEntry parseCharacter(JSONObject charJson) throws JSONException {
        app.data.OutboxEntry character = new app.data.OutboxEntry();
        character.setStatus(charJson.getInt("id"));
        character.setMessage(charJson.getString("name"));
        character.setTarget(charJson.optString("channel_id", ""));
        character.setToken(charJson.optString("image_url", ""));
        character.setSentAt(charJson.optLong("chat_user_id"));
        character.setVersion(1);
        // Created and updated times are the local parse time rather than server values, and the
        // two separate calls can differ by a millisecond.
        character.setCreatedAt(System.currentTimeMillis());
        character.setUpdatedAt(System.currentTimeMillis());
        return character;
    }

    /**
     * Parses in array order; the first malformed element throws and discards every entry already
     * parsed.
     */
    private static List<app.data.OutboxEntry> parseCharacters(JSONArray charactersArray) throws JSONException {
        List<app.data.OutboxEntry> characters = new ArrayList<>();
        for (int i = 0; i < charactersArray.length(); i++) {
            JSONObject charJson = charactersArray.getJSONObject(i);
            characters.add(parseCharacter(charJson));
        }
        return characters;
    }

    /**
     * Same all-or-nothing rule as parseCharacters: one bad message makes the caller report an
     * invalid format.
     */
    private static List<app.data.SessionRecord> parseHistory(JSONArray messagesArray) throws JSONException {
        List<app.data.SessionRecord> messages = new ArrayList<>();
        for (int i = 0; i < messagesArray.length(); i++) {
            JSONObject msgJson = messagesArray.getJSONObject(i);
            messages.add(parseMessage(msgJson));
        }
        return messages;
    }

    /**
     * Returns at once; the upsert runs later on the shared database executor, so callers must not
     * assume the rows exist when this returns.
     */
    private static void storeCharacters(Context context, List<app.data.OutboxEntry> list) {

        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
                insertCharacters(context,list);
                });
    }

    private static void storeHistory(Context context, List<app.data.SessionRecord> messages) {
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            insertHistory(context, messages);
        });
    }

    private static void storeMessageInBackground(Context context, JSONObject message) {
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            insertMessage(context, message);
        });
    }

    /**
     * Posts one user message to a character and stores the message object that the server returns
     * in its response.
     */
    public static void sendMessage(Context context, int characterId, String message, MessageSendCallback callback) {
        final String url = "https://api.chatapp.example/character-chat/chat/v1/" + characterId;

        // Create JSON payload using org.json
        JSONObject jsonBody = new JSONObject();
        try {
            // If building the payload fails, nothing is sent and the callback gets code 400.
            jsonBody.put("message", message);
        } catch (JSONException e) {
            callback.onError2("Failed to create request", 400);
            return;
        }
        HeaderedJsonRequest jsonRequest = new HeaderedJsonRequest(
                context,
                Request.Method.POST,
                url,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getBoolean("success")) {
                                JSONObject msg = response.getJSONObject("message");
                                // Storage is queued before the callback and not awaited; the
                                // callback gets a fixed text and an empty request id.
                                storeMessage(context,msg);
                                callback.onSuccess("Message sent successfully",characterId,"");
                            } else {
                                String error = response.optString("error", "Unknown error");
                                // A response that reports success false is passed on with code
                                // 500, whatever HTTP status came with it.
                                callback.onError2(error, 500);
                            }
                        } catch (JSONException e) {
                            callback.onError2("Invalid response format", 500);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // When there is no network response, such as on a timeout or with no
                        // connection, these defaults stand: "Network error" and 500.
                        String errorMessage = "Network error";
                        int statusCode = 500;

                        if (error.networkResponse != null) {
                            NetworkResponse response = error.networkResponse;
                            statusCode = response.statusCode;

                            // The body is read as UTF-8 JSON and its error field is used; a 403
                            // with {"error":"Blocked"} gives onError2("Blocked", 403), while a
                            // non-JSON body keeps "Network error" but still reports 403.
                            try {
                                String responseBody = new String(response.data, "utf-8");
                                JSONObject errorJson = new JSONObject(responseBody);
                                errorMessage = errorJson.optString("error", "Network error");
                            } catch (Exception e) {
                                // Use default error message
                            }
                        }
                        callback.onError2(errorMessage, statusCode);
                    }
                }
        );
        // Ten-second initial timeout, at most one retry and a backoff multiplier of 1; a retry
        // sends the same POST again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        NetworkClient.getInstance(context).enqueueRequest(jsonRequest);
    }
}
