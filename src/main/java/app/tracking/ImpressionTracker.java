/*
 * Records impressions and clicks of list items and stores them for upload. A scroll listener on a
 * RecyclerView, plus one delayed run after attaching, checks each laid-out item whose holder is a
 * TrackableEntry and records a view when the item is at least 90 percent on screen. Clicks come in
 * through recordClick. Each event goes to Firebase Analytics, with views sent only when their id
 * is not yet stored, and is saved as a UserEvent on the database executor. flushEvents uploads all
 * stored events.
 */
package app.tracking;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.Locale;

import app.data.UserEvent;

public class ImpressionTracker {
    /**
     * Share of a view's area, in percent, that must be on screen before isViewVisible returns
     * true.
     */
    private final static Double VISIBLE_PERCENT_THRESHOLD = 90.0;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static ImpressionTracker instance;
    /**
     * Static so the static helpers below can reach the database and analytics; the constructor
     * sets it to the application context.
     */
    private static Context appContext;
    private Handler handler;

    private ImpressionTracker(Context context) {
        appContext = context.getApplicationContext();
        handler = new Handler();
    }

    public static ImpressionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ImpressionTracker(context);
        }
        return instance;
    }

    /**
     * Returns true only for a shown, attached view with a positive area, at least the threshold
     * share of which is on screen. getGlobalVisibleRect returns false when no part is visible.
     */
    public static boolean isViewVisible(View view) {
        boolean isVisible = false;
        if (view != null
                && view.getVisibility() == View.VISIBLE
                && view.getParent() != null) {

            Rect rect = new Rect();
            if (!view.getGlobalVisibleRect(rect)) {
                return false;
            }

            // Long multiplication keeps the pixel products of large views from overflowing int.
            long viewVisibleArea = (long) rect.height() * rect.width();
            long viewArea = (long) view.getHeight() * view.getWidth();

            // Example: a 100 by 200 view has area 20000, so at least 18000 visible pixels are
            // needed, such as 100 by 180.
            if (viewArea > 0
                    && viewVisibleArea >= (VISIBLE_PERCENT_THRESHOLD / 100D) * viewArea) {
                isVisible = true;
            }
        }

        return isVisible;
    }

    /**
     * Casts the layout manager to LinearLayoutManager, so other managers throw ClassCastException
     * here. Only positions whose bound view holder implements TrackableEntry are checked.
     */
    private void trackVisibleItems(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        int firstVisibleIndex =
                (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        int lastVisibleIndex =
                (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition());

        // findFirstVisibleItemPosition returns -1 when nothing is laid out, so the start is
        // clamped to 0. The last index is then -1 too, and the loop does not run.
        for (int i = Math.max(firstVisibleIndex, 0); i <= lastVisibleIndex; i++) {
            if (recyclerView.findViewHolderForAdapterPosition(i) instanceof TrackableEntry) {
                TrackableEntry entry = (TrackableEntry) recyclerView.findViewHolderForAdapterPosition(i);
                View itemView = recyclerView.getLayoutManager().findViewByPosition(i);
                if (entry != null && isViewVisible(itemView)) {
                    try {
                        // event type 1 is a view
                        recordEvent(1,
                                entry.toEventString(appContext), entry.getEntityType(),
                                entry.getEntityId(), entry.getItemPosition(),
                                entry.getPlacement());
                    } catch (Exception e) {
                        // A failure while recording one item is logged with that item's details,
                        // and the loop moves on to the next item.
                        FirebaseCrashlytics.getInstance().log(
                                String.format(
                                        Locale.ENGLISH,
                                        "Placement: %s Position: %s Entity Type: %s Entity Id: %s %s",
                                        entry.getPlacement(), entry.getItemPosition(),
                                        entry.getEntityType(), entry.getEntityId(),
                                        e.toString()));
                    }
                }
            }
        }
    }

    /**
     * Runs on the database executor and sends the view to analytics only if no event with this id
     * is stored yet. View ids are built from the session id, so the same item at the same position
     * and placement keeps one id for the whole session and, once stored, is not sent again.
     */
    private static void logViewEvent(String eventId, Bundle bundle) {
        if (ObnonexDatabase.getInstance(appContext).getUserEventDao().findById(eventId) == null) {
            FirebaseAnalytics
                    .getInstance(appContext).logEvent("view", bundle);
        }
    }

    private static void insertEvent(UserEvent event) {
        ObnonexDatabase.getInstance(appContext).getUserEventDao().insert(event);
    }

    /**
     * Reads every stored event and hands the list to the uploader, which deletes those events
     * after a successful response.
     */
    private static void uploadPendingEvents(Context context) {
        UserEventUploader.uploadUserEvents(
                context,
                ObnonexDatabase.getInstance(context).getUserEventDao().getAll());
    }

    /**
     * Builds an analytics bundle and a UserEvent from the same arguments. Clicks go to analytics
     * at once, views only through the duplicate check in logViewEvent, and both kinds are stored.
     */
    private void recordEvent(
            int eventType,
            String eventId,
            int entityType,
            String entityId,
            int position,
            String placement) {

        final Bundle bundle = new Bundle();
        // Only entity types 1, 2 and 27 add an id key; for any other type the bundle holds just
        // position and placement.
        switch (entityType) {
            case 1:
                bundle.putString("channel_id", entityId);
                break;
            case 2:
                bundle.putString("track_id", entityId);
                break;
            case 27:
                bundle.putString("category_id", entityId);
                break;
        }
        bundle.putInt("position", position);
        bundle.putString("placement", placement);
        // event type 2 is a click, 1 is a view
        if (eventType == 2) {
            FirebaseAnalytics.getInstance(appContext).logEvent("click", bundle);
        } else if (eventType == 1) {
            ObnonexDatabase.getDatabaseExecutor()
                    .execute(() -> logViewEvent(eventId, bundle));
        }

        UserEvent userEvent = new UserEvent();
        userEvent.setEventId(eventId);
        userEvent.setEventType(eventType);
        userEvent.setEntityId(entityId);
        userEvent.setEntityType(entityType);
        userEvent.setPosition(position);
        // A placement name missing from PLACEMENT_IDS gives a null placement id here.
        userEvent.setPlacement((Integer) PlacementEvents.PLACEMENT_IDS.get(placement));

        ObnonexDatabase.getDatabaseExecutor().execute(() -> insertEvent(userEvent));
    }

    /**
     * Runs the upload on the database executor because it reads all stored events first.
     */
    public static void flushEvents(Context context) {
        ObnonexDatabase.getDatabaseExecutor().execute(() -> uploadPendingEvents(context));
    }

    /**
     * Records visible items whenever scrolling becomes idle or dragging, skipping the settling
     * state. It also runs once 4000 ms after attaching, so items already on screen before any
     * scroll are counted.
     */
    public void attachScrollListener(RecyclerView recyclerView) {
        Runnable recordViews = () -> trackVisibleItems(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 2 is the settling state
                if (newState != 2) {
                    recordViews.run();
                }
            }
        });

        // The handler posts on the looper of the thread that created the tracker.
        handler.postDelayed(recordViews, 4000);
    }

    /**
     * Clicks carry event type 2. The caller supplies the event id, for example one from
     * buildEventWithCurrentTime.
     */
    public void recordClick(
            String eventId,
            int entityType,
            String entityId,
            int position,
            String placement) {
        recordEvent(2, eventId, entityType,
                entityId, position, placement);
    }
}
