package channels;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The explore grid's cached channel art: cleared before a reload so covers are fetched again.
 */
public abstract class ChannelCache {

    /** Must run on the main thread, as Glide's memory cache requires. */
    public static void clear(Context context) {
        Glide.get(context).clearMemory();
    }
}
