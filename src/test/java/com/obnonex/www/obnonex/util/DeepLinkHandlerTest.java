package com.obnonex.www.obnonex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obnonex.www.obnonex.CommentListActivity;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.MediaRecordActivity;
import com.obnonex.www.obnonex.SignupReferralActivity;
import com.obnonex.www.obnonex.UserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {
    @Test
    public void aLinkReachesMainActivityAndOpensWhatItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri profile = Uri.parse("https://www.app.example/user/ada-king-98765");
        Intent view = new Intent(Intent.ACTION_VIEW, profile).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);

        // Links are only followed for a subscriber.
        DeepLinkHandler.handleDeepLink(app, profile);
        assertNull(shadowOf(app).getNextStartedActivity());
        UserProfile.saveSubscription(app, new JSONObject().put(UserProfile.endTimestampKey,
                System.currentTimeMillis() / 1000 + 3600));

        DeepLinkHandler.handleDeepLink(app, profile);
        Intent user = shadowOf(app).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(98765L, user.getLongExtra("user_id", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        UserProfile.saveUser(app, 7, "", "Ada", "King", "", "");
        DeepLinkHandler.handleDeepLink(app, Uri.parse("obnonex://track/ada-7/clip-42/comments"));
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(42, comments.getIntExtra(CommentListActivity.EXTRA_TRACK_ID, 0));
        assertEquals(7L, comments.getLongExtra(CommentListActivity.EXTRA_OWNER_ID, 0));
        assertEquals(7L, shadowOf(app).getNextStartedActivity().getLongExtra("user_id", 0));
        shadowOf(app).getNextStartedActivity();

        // The routes that open their screen at once.
        String[][] routes = {{"obnonex://watch/sea", MainActivity.class.getName()},
                {"obnonex://live/radio-3", MainActivity.class.getName()},
                {"obnonex://camera", MediaRecordActivity.class.getName()},
                {"obnonex://referral", SignupReferralActivity.class.getName()}};
        for (String[] route : routes) {
            DeepLinkHandler.handleDeepLink(app, Uri.parse(route[0]));
            assertEquals(route[0], route[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        DeepLinkHandler.handleDeepLink(app, Uri.parse("obnonex://nowhere/at-all"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
