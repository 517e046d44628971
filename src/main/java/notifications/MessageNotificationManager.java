/*
 * Turns a chat push carrying message and character JSON into a conversation notification.
 * onMessageReceived hands the Bundle to the shared executor. handleMessage then upserts the
 * character, inserts the message, and builds a base notification that opens CharacterChatActivity
 * over MainActivity. postNotification queues a second task that downloads the character's picture,
 * publishes a long-lived conversation shortcut on Android 11 and later, applies MessagingStyle and
 * posts under one fixed ID. Each failed step logs and stops the chain.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.chat.api.ChatApi;
import app.data.OutboxEntry;
import app.data.SessionRecord;

import com.obnonex.www.obnonex.CharacterChatActivity;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores an incoming chat message and its character, then posts a messaging-style notification.
 * All work after onMessageReceived runs on one background thread shared by all instances.
 */
public class MessageNotificationManager {
    /**
     * The channel is created with high importance, so message notifications alert with sound and
     * lights on Android O and later.
     */
    private static final String CHANNEL_ID = "message_notifications";
    private static final String CHANNEL_NAME = "Message Notifications";
    /**
     * Static, so it is shared by every instance; nothing here ever shuts it down.
     */
    private static final ExecutorService SHARED_EXECUTOR = Executors.newSingleThreadExecutor();
    private final Context context;
    private final ExecutorService executor;

    public MessageNotificationManager(Context context) {
        this.context = context;
        // A single thread handles messages one at a time in arrival order and keeps database and
        // network work off the caller's thread. All instances share this one thread.
        this.executor = SHARED_EXECUTOR;
        // Runs on every construction. Creating a channel whose id already exists does not change
        // its importance, so repeat calls can only update the name and description.
        createChannel();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Notifications for incoming messages");
            channel.enableLights(true);
            channel.enableVibration(true);

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Handles an incoming message notification
     */
    public void onMessageReceived(Bundle data) {
        // Returns at once; parsing, storage and posting happen later on the executor, in arrival
        // order.
        executor.execute(() -> handleMessage(data));
    }

    private void handleMessage(Bundle data) {
        try {
            String messageJson = data.getString("message");
            String characterJson = data.getString("character");
            
            // Both extras are required; if either is missing, handling ends with nothing stored.
            if (messageJson == null || characterJson == null) {
                Log.e("MessageNotificationManager", "Missing message or character data");
                return;
            }

            JSONObject message = new JSONObject(messageJson);
            JSONObject character = new JSONObject(characterJson);

            // Save character first
            OutboxEntry savedCharacter = storeCharacter(character);
            // The character is stored before the message, and a failed character save stops the
            // message from being stored at all.
            if (savedCharacter == null) {
                Log.e("MessageNotificationManager", "Failed to store character");
                return;
            }

            // Then save message
            SessionRecord savedMessage = storeMessage(message);
            if (savedMessage == null) {
                Log.e("MessageNotificationManager", "Failed to store message");
                return;
            }

            // Show notification
            showNotification(savedMessage, savedCharacter);
        } catch (JSONException e) {
            Log.e("MessageNotificationManager", "Error parsing JSON data", e);
        } catch (Exception e) {
            Log.e("MessageNotificationManager", "Error handling notification", e);
        }
    }

    /**
     * Runs as its own executor task after handleMessage returns. It downloads the picture and
     * builds a Person keyed by getStatus() and named by getMessage(). It then finishes the builder
     * from showNotification with MessagingStyle and posts it.
     */
    private void showMessageNotification(OutboxEntry character, NotificationCompat.Builder builder, SessionRecord message) {
        Bitmap profileImage = loadBitmap(character.getToken());
        // A failed download leaves the icon null; cropCircle is applied only to a real bitmap.
        IconCompat xiaomiAvatar = profileImage != null ? IconCompat.createWithBitmap(AppUtils.cropCircle(profileImage)) : null;

        Person messagingUser = new Person.Builder()
                .setName(character.getMessage())
                .setKey(String.valueOf(character.getStatus()))
                .setIcon(xiaomiAvatar)
                .setImportant(true)
                .build();

        // Uses the same key as the Person, e.g. getStatus() of 42 gives "char_42", so each
        // character keeps one shortcut that later messages update.
        String shortcutId = "char_" + character.getStatus();

        // Add shortcut for Android 11+ (API 30+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The shortcut uses the same back stack as the content intent: MainActivity as parent,
            // then the chat screen.
            Intent shortcutIntent = CharacterChatActivity.createIntent(context, character.getStatus(), character.getTarget());
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.setAction(Intent.ACTION_VIEW);

            // Create a task stack for the shortcut
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context)
                    .addParentStack(MainActivity.class)
                    .addNextIntent(shortcutIntent);

            // Long-lived and linked to the Person; together with setShortcutId below, this lets
            // the system show the notification as a conversation.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, shortcutId)
                    .setLongLived(true)
                    .setShortLabel(character.getMessage())
                    .setPerson(messagingUser)
                    .setIcon(profileImage != null ? IconCompat.createWithBitmap(AppUtils.cropCircle(profileImage)) : null)
                    .setIntents(stackBuilder.getIntents()) // Use the task stack intents
                    .build();

            // pushDynamicShortcut adds the shortcut or updates the one with this id.
            ShortcutManagerCompat.pushDynamicShortcut(context, shortcut);
            builder.setShortcutId(shortcutId);
        } else {
            // For older Android versions, use the large icon directly
             builder.setLargeIcon(profileImage != null ? AppUtils.cropCircle(profileImage) : null);
        }

        // This replaces the small icon set in showNotification. The style holds only the current
        // message, with the character as both the user and the sender.
        builder.setStyle(new NotificationCompat.MessagingStyle(messagingUser)
                        .addMessage(message.getLabel(), message.getCreatedAt(), messagingUser)
                        .setConversationTitle(character.getMessage()))
                .setCategory("msg")
                .setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed ID 1001, so every message from any character replaces the previous message
        // notification.
        manager.notify(1001, builder.build());
    }

    private void postNotification(final NotificationCompat.Builder builder, final OutboxEntry character, final SessionRecord message) {
        // Queued behind the current task on the same single thread, so it runs after handleMessage
        // finishes and never runs in parallel with another message.
        executor.execute(() -> showMessageNotification(character, builder, message));
    }


    /**
     * Blocking HTTP fetch on the executor thread. It returns null on IOException or when
     * BitmapFactory cannot decode the body, and the connection is disconnected in finally once it
     * has been opened.
     */
    private Bitmap loadBitmap(String urlString) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            Log.e("MessageNotificationManager", "Error loading image from URL", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Upsert keyed by getStatus(). An existing row keeps its attempts and createdAt, while every
     * other field comes from the payload; a new row is inserted as parsed. Returns null only when
     * parsing throws.
     */
    private OutboxEntry storeCharacter(JSONObject characterJson) {
        try {
            OutboxEntry character = ChatApi.parseCharacter(characterJson);
            
            // Set before the lookup, so both the update and the insert carry the current time.
            character.setUpdatedAt(System.currentTimeMillis());
            OutboxEntry existing = ObnonexDatabase.getInstance(context).getAiCharacterDaoBase()
                    .findByCharacterId(character.getStatus());
            
            if (existing != null) {
                character.setAttempts(existing.getAttempts());
                character.setCreatedAt(existing.getCreatedAt());
                ObnonexDatabase.getInstance(context).getAiCharacterDaoBase().update(character);
            } else {
                ObnonexDatabase.getInstance(context).getAiCharacterDaoBase().insert(character);
            }
            
            return character;
        } catch (JSONException e) {
            Log.e("MessageNotificationManager", "Error parsing character data", e);
            return null;
        }
    }

    /**
     * Parses the message and inserts it through getListenStatsDao. Returns null when parsing
     * throws; a DAO failure propagates to the generic catch in handleMessage.
     */
    private SessionRecord storeMessage(JSONObject messageJson) {
        try {
            SessionRecord message = ChatApi.parseMessage(messageJson);

            ObnonexDatabase.getInstance(context).getListenStatsDao().insertItem(message);

            return message;

        } catch (JSONException e) {
            Log.e("MessageNotificationManager", "Error parsing message data", e);
        }

        return null;
    }

    /**
     * Builds the base notification and hands it to postNotification; nothing is shown until that
     * queued task runs.
     */
    private void showNotification(SessionRecord message, OutboxEntry character) {
        try {
            Intent intent = CharacterChatActivity.createIntent(context, character.getStatus(), character.getTarget());
            // If createIntent yields intents that differ only in extras, request code 0 with
            // FLAG_UPDATE_CURRENT makes later messages reuse this PendingIntent and replace its
            // extras.
            PendingIntent pendingIntent = TaskStackBuilder.create(context)
                    .addParentStack(MainActivity.class)
                    .addNextIntent(intent)
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // setWhen uses the message's createdAt rather than the post time, and setOnlyAlertOnce
            // keeps a repost under the same ID silent while the notification is still showing.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_chat_white_24dp)
                    .setContentTitle(character.getMessage())
                    .setContentText(message.getLabel())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory("msg")  // Use CATEGORY_MESSAGE
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true)
                    .setWhen(message.getCreatedAt());

            postNotification(builder, character, message);
        } catch (Exception e) {
            Log.e("MessageNotificationManager", "Error showing notification", e);
        }
    }
}
