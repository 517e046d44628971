package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.data.ObnonexContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;
import app.profile.UserProfile;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {
    private static View card(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static boolean shows(RecyclerView list, int id) {
        View card = card(list);
        return card != null && card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void likeAsksToSignInThenLikesAndUnlikesTheTrack() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject track = server.store.addTrack("c1", "Tide", 7);
        Store.User me = server.store.addUser("Ada", "Lovelace");
        int id = track.getInt("id");
        Application app = RuntimeEnvironment.getApplication();
        UserProfile.logout(app);
        ContentValues v = new ContentValues();
        v.put("track_id", id); v.put("title", "Tide"); v.put("state", 0); v.put("type", 2);
        v.put("reaction_type", 0); v.put("duration", 60000); v.put("parent_intent", "");
        v.put("parent_entity_name", "Night Stories"); v.put("url", track.getString("url"));
        app.getContentResolver().delete(ObnonexContract.Playlist.CONTENT_URI, null, null);
        app.getContentResolver().insert(ObnonexContract.Playlist.CONTENT_URI, v);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaylistFragment fragment = new PlaylistFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.playlist_recycler_view);
        Wait.until("the card", () -> shows(list, R.id.like));
        assertEquals("Tide", ((TextView) card(list).findViewById(R.id.title)).getText().toString());

        card(list).findViewById(R.id.like).performClick();
        Wait.until("sign-in dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("AUTH_TAG") != null);
        assertEquals(0, server.store.trackFor(track, me).getInt("reaction_type"));

        FollowTest.signIn(app, server, me);
        card(list).findViewById(R.id.like).performClick();
        Wait.until("unlike shown", () -> shows(list, R.id.unlike) && !shows(list, R.id.like));
        assertEquals(1, server.store.trackFor(track, me).getInt("reaction_type"));
        assertEquals(1, server.store.trackFor(track, me).getInt("likes_count"));

        card(list).findViewById(R.id.unlike).performClick();
        Wait.until("like shown again", () -> shows(list, R.id.like) && !shows(list, R.id.unlike));
        assertEquals(0, server.store.trackFor(track, me).getInt("likes_count"));
        new FollowTest().signOut();
    }
}
