package app.db.view;

import android.content.Context;

import androidx.media3.common.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the inline players of a list's cards in step with the screen: pause() stops them,
 * resume() lets the one that was playing go on, release() frees them all.
 */
public class ListLifecycleHelper {
    private final Context context;
    private final List<Player> players = new ArrayList<>();
    private Player resumable;

    public ListLifecycleHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void register(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void pause() {
        for (Player player : players) {
            if (player.isPlaying()) {
                resumable = player;
                player.pause();
            }
        }
    }

    public void resume() {
        if (resumable != null) {
            resumable.play();
            resumable = null;
        }
    }

    public void release() {
        for (Player player : players) {
            player.release();
        }
        players.clear();
        resumable = null;
    }
}
