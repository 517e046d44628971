package sync;

import android.content.Context;

import com.obnonex.www.obnonex.channel.FetchChannelCategoryList;

/**
 * Loads the channel categories into the cache that the home feed's category rows read.
 */
public abstract class DataPreloader {
    public static void preload(Context context) {
        FetchChannelCategoryList.execute(context);
    }
}
