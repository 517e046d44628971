package com.obnonex.www.obnonex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.media3.session.MediaLibraryService;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.UserProfile;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.BackendServer;

/**
 * The app on a phone of 360 by 740 dp, walked by touch from its start: on each screen every shown
 * control has room, lies on the screen and takes a touch at its centre, and every shown text has room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
public class ScreenWalkTest {
    private ServiceController<MediaPlayerService> player;

    @After
    public void stop() {
        if (player != null) player.destroy();
        new app.profile.FollowTest().signOut();
    }

    @Test
    public void fromTheStartEachScreenWithinThreeTouchesIsUsable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        player = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
        UserProfile.logout(context);
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = (LoginActivity) next(start);
        check(login);
        tap(login.findViewById(R.id.google_sign_in_button));
        shadowOf(login).getNextStartedActivity();
        login.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.zab("{\"id\":\"1\",\"tokenId\":\"google-token:walk@example.com\","
                        + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}")));
        Wait.until("signed in", login::isFinishing);
        shadowOf(login).getNextStartedActivity();   // the trial offer, over MainActivity
        MainActivity main = (MainActivity) next(login);
        RecyclerView feed = main.findViewById(R.id.feedRecyclerView);
        Wait.until("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 5);
        check(main);
        // The language menu opens its sheet; Go Premium opens the trial offer.
        tap(main.findViewById(R.id.languageMenu));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        check(sheet.getWindow().getDecorView());
        sheet.dismiss();
        tap(main.findViewById(R.id.premiumButton));
        check(next(main));
        // A channel's card opens its page; a track's play puts it in the mini player.
        tap(inList(feed, R.id.card));
        check(next(main));
        tap(inList(feed, R.id.play_button));
        MediaPlayerServiceTest.deliver(player);
        Wait.until("the mini player", () -> main.findViewById(R.id.title_text_view).isShown());
        View controls = main.findViewById(R.id.sticky_player_controls);
        View play = controls.findViewById(androidx.media3.ui.R.id.exo_play), pause = controls.findViewById(androidx.media3.ui.R.id.exo_pause);
        Wait.until("its play or pause control", () -> play.isShown() || pause.isShown());
        check(main);
        tap(play.isShown() ? play : pause);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0);
        tap(tabs.getChildAt(1));
        Wait.until("the top profiles", () -> ((RecyclerView) main.findViewById(R.id.top_artists_list)).getChildCount() > 0);
        check(main);
        tap(main.findViewById(R.id.search_button));
        check(next(main));

        tap(tabs.getChildAt(2));
        Wait.until("the profile", () -> main.findViewById(R.id.recyclerView) != null && main.findViewById(R.id.recyclerView).isShown());
        check(main);
    }

    /** The activity that the given one started, built and shown. */
    private static Activity next(Activity from) throws Exception {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The window's first frame, as a device draws it (it sets the splash animation going).
        View window = next.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return next;
    }

    /** The first control of that id that scrolling the list brings into its box. */
    private static View inList(RecyclerView list, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            ShadowLooper.idleMainLooper();
            View found = control(list, id);
            if (found != null) return found;
        }
        throw new AssertionError("no control " + list.getResources().getResourceEntryName(id) + " in the list");
    }

    private static View control(View v, int id) {
        if (!v.isShown()) return null;
        Rect box = new Rect();
        if (v.getId() == id && v.hasOnClickListeners() && v.getGlobalVisibleRect(box) && box.width() == v.getWidth() && box.height() == v.getHeight()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = control(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the centre of the view, through its window, as a finger does. */
    private static void tap(View v) {
        Rect box = shown(v);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, box.exactCenterX(), box.exactCenterY(), 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The view's box in its window; it is shown, has room and lies on the screen. */
    private static Rect shown(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Rect box = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
        View root = v.getRootView();
        String what = v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "")
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "") + " at " + box;
        assertTrue(what + " is shown", v.isShown());
        assertTrue(what + " has room", !box.isEmpty());
        assertTrue(what + " lies on the screen", scroller(v) != null || box.left >= 0 && box.right <= root.getWidth()
                && box.top >= 0 && box.bottom <= root.getHeight());
        return box;
    }

    /**
     * On the activity's screen, each shown control and text within the screen's first page has room,
     * lies on the screen, and a touch at a control's centre reaches it.
     */
    private static void check(Activity activity) {
        check(activity.getWindow().getDecorView());
    }

    private static void check(View root) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        check(root, root);
    }

    private static void check(View root, View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean control = v.hasOnClickListeners();
        if (control || v instanceof TextView && ((TextView) v).length() > 0) {
            Rect box = shown(v);
            if (control && inSight(v, box.centerX(), box.centerY())) {
                View hit = hit(root, box.centerX(), box.centerY());
                assertTrue(v + " takes a touch, not " + hit, hit != null && (isWithin(hit, v) || isWithin(v, hit)));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(root, ((ViewGroup) v).getChildAt(i));
        }
    }

    /** The list or scroll view that the view lies in, which brings it on the screen by scrolling; or null. */
    private static View scroller(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof RecyclerView || p instanceof ScrollView || p instanceof NestedScrollView) return (View) p;
        }
        return null;
    }

    /** Whether the window point lies on the screen and, for a view that scrolls, in its scroller's box. */
    private static boolean inSight(View v, int x, int y) {
        View root = v.getRootView();
        View in = scroller(v);
        if (in == null) in = root;
        int[] at = new int[2];
        in.getLocationInWindow(at);
        return x >= Math.max(0, at[0]) && y >= Math.max(0, at[1]) && x < Math.min(root.getWidth(), at[0] + in.getWidth())
                && y < Math.min(root.getHeight(), at[1] + in.getHeight());
    }

    private static boolean isWithin(View v, View ancestor) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (p == ancestor) return true;
        return false;
    }

    /** The topmost clickable view at the window point, the one a touch there reaches. */
    private static View hit(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View h = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (h != null) return h;
            }
        }
        return v.isClickable() ? v : null;
    }
}
