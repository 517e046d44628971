/*
 * Runs against the in-process BackendServer and reads what reached the app-event route through
 * FeedRoutes.eventsFor. The first test posts two events directly and finds each by its type and
 * event pair. The second sends the install-referrer broadcast and waits for an event that carries
 * the campaign.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.feed2.RemoteFeedTest;
import standin.BackendServer;
import standin.FeedRoutes;

/** App events reach the backend with their type, event and value; a missing value is an empty object. */
@RunWith(RobolectricTestRunner.class)
public class AppEventLoggerTest {
    @Test
    public void appEventIsPosted() throws Exception {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Counting first lets the scan below skip events that earlier tests left in the shared
        // list.
        int before = FeedRoutes.eventsFor("app-event").size();
        AppEventLogger.sendAppEvent(context, 2, 2, Collections.singletonMap("button", "home_tab"));
        // The value map is null here; the last assertion expects it to arrive as an empty JSON
        // object.
        AppEventLogger.sendAppEvent(context, 3, 1, null);

        // Waits for both events by type: other tests' late events may arrive in between.
        JSONObject[] found = new JSONObject[2];
        RemoteFeedTest.waitFor("both events", () -> {
            List<String> events = FeedRoutes.eventsFor("app-event");
            // The scan repeats from before on each poll, which does no harm because a later match
            // only overwrites the same slot.
            for (String e : events.subList(before, events.size())) {
                JSONObject json = new JSONObject(e);
                if (json.getInt("type") == 2 && json.getInt("event") == 2) found[0] = json;
                else if (json.getInt("type") == 3 && json.getInt("event") == 1) found[1] = json;
            }
            return found[0] != null && found[1] != null;
        });
        assertEquals("home_tab", found[0].getJSONObject("value").getString("button"));
        // A length of 0 means the value object has no keys.
        assertEquals(0, found[1].getJSONObject("value").length());
    }

    /** Google Play's install-referrer broadcast reaches the app's receiver, which posts the campaign. */
    @Test
    public void installReferrerIsPostedAsACampaignEvent() throws Exception {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit to this app, so only the app's own receivers get
        // it.
        context.sendBroadcast(new android.content.Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", "utm_source=play&utm_medium=ad"));
        // Matches on the raw JSON text, so it relies on the body being written without spaces
        // around colons, and it also requires "type":4.
        com.obnonex.www.obnonex.Wait.until("the campaign event", () -> FeedRoutes.eventsFor("app-event").stream()
                .anyMatch(e -> e.contains("\"utm_source\":\"play\"") && e.contains("\"type\":4")));
    }
}
