package warmup;

import android.content.Context;

import com.obnonex.www.obnonex.util.NetworkClient;

/**
 * Creates the shared request queue ahead of the feed's first page requests.
 */
public abstract class WarmupTask {
    public static void run(Context context) {
        NetworkClient.getInstance(context);
    }
}
