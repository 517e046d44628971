/*
 * Shows a one-to-one chat with a character, observing both the character record and the recent
 * messages from the local database and sending typed messages through ChatApi. The message list is
 * rebuilt from each database emission, sorted by creation time. onCreate keeps a fixed order: read
 * the intent, bind views, build the adapter over the shared messages list, then start the
 * observers, whose callbacks touch the views and the adapter. A sent message appears at once as a
 * local entry and is removed again if the send fails while it is still last. On each list update,
 * messages whose last offset equals the user id and whose end time is null are passed to
 * ChatApi.markMessagesRead.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import base.BaseActivity;

import app.chat.api.ChatApi;
import app.data.OutboxEntry;
import app.data.SessionRecord;
import app.episodes.EpisodeAdapter;
import app.profile.UserProfile;

public class CharacterChatActivity extends BaseActivity {
    /**
     * Starts as the intent extra and is replaced by the bound record's status in bindCharacter;
     * queries and ChatApi calls read it at call time.
     */
    private int characterId;
    private String channelId;

    /**
     * Stays null until the database emits a record; sendMessage and loadMessagesIfReady both stop
     * early while it is null.
     */
    private OutboxEntry character;
    /**
     * Saved user id narrowed to int; stored on outgoing messages and compared with each message's
     * last offset when collecting ids to mark read.
     */
    private int userId;
    private ObnonexDatabase database;

    private ImageView avatarView;
    private TextView nameView;
    private RecyclerView messageList;
    private EditText inputField;
    private ImageButton sendButton;
    private View loadingView;
    private View emptyView;

    private TextView titleView;
    private TextView subtitleView;

    /**
     * The same list instance is handed to the adapter, so every change here must be followed by an
     * adapter notify call to show on screen.
     */
    private final List<SessionRecord> messages = new ArrayList<>();
    private EpisodeAdapter adapter;

    /**
     * Keys written here must match those read in readIntentExtras; a missing character id reads
     * back as -1 and closes the screen.
     */
    public static Intent createIntent(Context context, int characterId, String channelId) {
        Intent intent = new Intent(context, CharacterChatActivity.class);
        intent.putExtra("character_id", characterId);
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        characterId = intent.getIntExtra("character_id", -1);
        channelId = intent.getStringExtra("channel_id");
        // -1 is the default for a missing extra; finish() only schedules the close, so onCreate
        // still runs its remaining setup.
        if (characterId == -1) {
            Toast.makeText(this,
                    "Invalid character",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void bindViews() {
        avatarView = findViewById(R.id.characterAvatar);
        nameView = findViewById(R.id.characterName);
        messageList = findViewById(R.id.messageList);
        inputField = findViewById(R.id.inputField);
        sendButton = findViewById(R.id.sendButton);
        loadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.emptyView);
        titleView = findViewById(R.id.titleText);
        subtitleView = findViewById(R.id.subtitleText);

        findViewById(R.id.backButton).setOnClickListener(v -> onBackClicked());

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is visible only while the field holds text; clearing the field
                // in sendMessage hides it again through this callback.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onBackClicked() {
        finish();
    }

    /**
     * Guards the empty adapter, where position itemCount - 1 would be -1.
     */
    private void scrollToLastPosition() {
        int itemCount = adapter.getItemCount();
        if (itemCount > 0) {
            messageList.scrollToPosition(itemCount - 1);
        }
    }

    /**
     * The observer fires again whenever the row changes, so bindCharacter can run several times;
     * the loading view is hidden only once a non-null record arrives.
     */
    private void loadCharacter() {
        showLoading(true);

        database.getAiCharacterDaoBase()
                .observeByCharacterId(characterId)
                .observe(this, new Observer<OutboxEntry>() {
                    @Override
                    public void onChanged(OutboxEntry s) {
                        if (s != null) {
                            bindCharacter(s);
                            showLoading(false);
                        } else {
                            // No local record for this id: asks the server for the channel's
                            // characters while the loading view stays visible.
                            fetchChannelCharacters();
                        }
                    }
                });
    }

    private void fetchChannelCharacters() {
        ChatApi.fetchCharacters(this, channelId,
                new ChatApi.CharactersCallback() {
                    @Override
                    public void onSuccess(List characters) {
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }

    /**
     * Message observation needs a bound character; bindCharacter calls this once one is set.
     */
    private void loadMessagesIfReady() {
        if (character == null) {
            return;
        }
        observeMessages();
    }

    private void fetchRecentMessages() {
        ChatApi.fetchHistory(this, characterId, 1000,
                new ChatApi.HistoryCallback() {
                    @Override
                    public void onSuccess(List messages) {
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
    }

    private void observeMessages() {
        database.getListenStatsDao()
                .getRecentMessages(characterId, 50)
                .observe(this, new Observer<List<SessionRecord>>() {
                    @Override
                    public void onChanged(List<SessionRecord> s) {
                        // Counts are compared before the list is replaced: for example, 3 shown
                        // and 4 delivered counts as a new message and scrolls, while a change that
                        // keeps the count does not scroll.
                        boolean newMessageAdded = messages.size() != s.size();

                        // Sort by creation time so the most recent message is shown at the bottom.
                        s.sort(new Comparator<SessionRecord>() {
                            @Override
                            public int compare(SessionRecord o1, SessionRecord o2) {
                                return Long.compare(o1.getCreatedAt(), o2.getCreatedAt());
                            }
                        });
                        // The delivered list is sorted in place, then copied into the shared list
                        // so the adapter shows the new order after notifyDataSetChanged.
                        messages.clear();
                        messages.addAll(s);
                        adapter.notifyDataSetChanged();
                        updateEmptyState();

                        if (newMessageAdded && !messages.isEmpty()) {
                            scrollToBottom();
                        }

                        // Collects getBytesRead() from each matching message; markMessagesRead is
                        // called on every emission, even when no id matched.
                        List<Long> messageIds = new ArrayList<>();
                        for (int i = 0; i < messages.size(); i++) {
                            SessionRecord message = messages.get(i);
                            if (message.getLastOffset() == userId &&
                                    message.getEndTime() == null) {
                                messageIds.add(message.getBytesRead());
                            }
                        }
                        ChatApi.markMessagesRead(CharacterChatActivity.this, messageIds);
                    }
                });
    }

    private void scrollToBottom() {
        Log.d("ChatLog", "Scroll to bottom called");
        // Posting defers the scroll until after the pending layout pass, so newly inserted rows
        // exist when the last position is used.
        if (!messages.isEmpty() || adapter.isLoading()) {
            messageList.post(this::scrollToLastPosition);
        }
    }

    private void sendMessage() {
        // Trimmed first, so input of only spaces counts as empty and sends nothing.
        String text = inputField.getText().toString().trim();
        if (TextUtils.isEmpty(text))
            return;

        if (character == null) {
            Toast.makeText(this, "No character selected",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Clearing the field also hides the send button through the text watcher; the button stays
        // disabled until a send callback re-enables it.
        inputField.setText("");
        sendButton.setEnabled(false);

        // updateEmptyState is not called on this path, so the first message must switch the empty
        // view to the list here.
        if (messages.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
        }

        // A local entry appended at once so the message shows before the server answers.
        SessionRecord userMessage = new SessionRecord();
        userMessage.setElapsedMillis(userId);
        userMessage.setLastOffset(characterId);
        userMessage.setLabel(text);
        userMessage.setCreatedAt(System.currentTimeMillis());
        userMessage.setState(0);
        messages.add(userMessage);
        adapter.notifyItemInserted(messages.size() - 1);

        // Waits 100 ms, then scrollToBottom posts once more to the list's queue, so the scroll
        // runs after the inserted row is laid out.
        messageList.postDelayed(this::scrollToBottom, 100);

        ChatApi.sendMessage(this, characterId, text,
                new ChatApi.MessageSendCallback() {
                    @Override
                    public void onSuccess(String response, int status, String newIdtoPoll) {
                        // View changes from both callbacks are moved to the main thread with
                        // runOnUiThread.
                        runOnUiThread(this::enableSendButton);
                    }

                    @Override
                    public void onError2(String message, int status) {
                        runOnUiThread(() -> handleSendError(message, status));
                    }

                    private void handleSendError(String message, int status) {
                        CharacterChatActivity.this.sendButton.setEnabled(true);

                        // Remove the pending message if the user's message is still the last one
                        if (!messages.isEmpty() && messages.get(messages.size() - 1) == userMessage) {
                            messages.remove(messages.size() - 1);
                            // After removal, size() equals the removed entry's old index: with 5
                            // entries, index 4 is removed, size becomes 4, and item 4 is reported
                            // removed.
                            adapter.notifyItemRemoved(messages.size());
                            updateEmptyState();
                        }

                        // A 429 status or any status of 500 and above replaces the given message
                        // with fixed text; for example, 503 shows the unavailable text while 400
                        // shows the message passed in.
                        if (status == 429) {
                            message = "Too many messages. Please wait a moment.";
                        } else if (status >= 500) {
                            message = "Service temporarily unavailable. Please try again later.";
                        }
                        Toast.makeText(CharacterChatActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                    private void enableSendButton() {
                        CharacterChatActivity.this.sendButton.setEnabled(true);
                    }
                });
    }

    private void bindCharacter(OutboxEntry outboxEntry) {
        character = outboxEntry;

        // The record's status replaces the intent id, so later queries and sends use the id held
        // by the record.
        characterId = outboxEntry.getStatus();

        nameView.setText(outboxEntry.getMessage());

        updateHeader();

        // An empty token means there is no avatar source, so the default drawable is set directly.
        if (!outboxEntry.getToken().isEmpty()) {
            // Skips starting a Glide load while the activity is finishing.
            if (!isFinishing()) {
                RequestBuilder<Bitmap> rq = Glide.with(CharacterChatActivity.this).asBitmap()
                        .load(outboxEntry.getToken())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar);
                // The custom target swaps the plain bitmap for a rounded drawable from AppUtils;
                // placeholder and error both show the default avatar.
                rq.into(new BitmapImageViewTarget(avatarView) {
                    @Override
                    public void onResourceReady(
                            Bitmap resource,
                            Transition transition) {
                        applyBitmap((Bitmap) resource, transition);
                    }

                    public void applyBitmap(Bitmap resource, Transition transition) {
                        ((ImageView) view).setImageDrawable(
                                AppUtils.toRoundedDrawable(CharacterChatActivity.this, resource));
                    }
                });
            }
        } else {
            avatarView.setImageResource(R.drawable.default_avatar);
        }

        // Now that character is set, this starts the message observation.
        loadMessagesIfReady();
    }

    private void bindListeners() {
        sendButton.setOnClickListener(v -> onSendClicked());
        inputField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    /**
     * Every editor action, whatever its id or key event, sends the message and is consumed by
     * returning true.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        sendMessage();
        return true;
    }

    private void onSendClicked() {
        sendMessage();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layout = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation anchored to the bottom of the list.
        layout.setStackFromEnd(true);
        messageList.setLayoutManager(layout);
        // The adapter holds the shared messages list and the saved user id.
        adapter = new EpisodeAdapter(messages, UserProfile.getSavedUserId(this));
        messageList.setAdapter(adapter);
    }

    /**
     * Hiding the loading view does not restore the list or the empty view; updateEmptyState does
     * that.
     */
    private void showLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isLoading) {
            emptyView.setVisibility(View.GONE);
            messageList.setVisibility(View.GONE);
        }
    }

    /**
     * Format name by removing digits, splitting on '-', capitalizing words,
     * and joining them with spaces.
     * Example: "hello-world123" → "Hello World"
     *
     * @param name Input string such as "hello-world123"
     * @return Formatted name string
     */
    public static String formatDisplayName(String name) {
        // Null or empty input is returned unchanged.
        if (name == null || name.isEmpty())
            return name;

        String s = name;

        // Remove digits (anywhere)
        s = s.replaceAll("[0-9]", "");

        // Split on '-' only
        String[] parts = s.split("-");

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Leading or doubled dashes leave empty pieces, which are skipped: "--a1-b" becomes
            // "--a-b", splits into "", "", "a", "b" and yields "A B".
            if (part.isEmpty())
                continue;

            if (out.length() > 0)
                out.append(" ");

            out.append(capitalize(part));
        }

        return out.toString();
    }

    /**
     * Capitalize first letter, lowercase remainder.
     * E.g. "heLLo" → "Hello"
     */
    private static String capitalize(String in) {
        if (in == null || in.isEmpty())
            return in;

        // Case changes use the default locale; a one-letter input yields just that letter in upper
        // case, since the remainder is empty.
        String first = in.substring(0, 1).toUpperCase();
        String rest = in.substring(1).toLowerCase();

        return first + rest;
    }

    private void updateEmptyState() {
        // The empty view shows only when there are no messages and the adapter reports no loading.
        if (messages.isEmpty() && !adapter.isLoading()) {
            emptyView.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
        }
    }

    private void updateHeader() {
        if (character != null) {
            // The title takes the same getMessage() value shown in nameView plus the target run
            // through formatDisplayName; the subtitle uses the name alone.
            titleView.setText(getResources().getString(R.string.title_message_of_character, character.getMessage(), formatDisplayName(character.getTarget())));
            subtitleView.setText(getResources().getString(R.string.subtitle_only_you_and, character.getMessage()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_chat);
        // Read before any observer starts, because the read-marking filter compares against it.
        userId = (int) UserProfile.getSavedUserId(this);

        readIntentExtras();

        bindViews();
        setupRecyclerView();
        bindListeners();

        // The observers start only after the views and adapter exist, because their callbacks
        // touch both.
        database = ObnonexDatabase.getInstance(this);
        loadCharacter();
        // Observed here as well as from bindCharacter, so messages load without waiting for the
        // character record.
        observeMessages();
        // Fetch the recent message history from the server
        fetchRecentMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
