/*
 * Declares feed track storage: bulk insert, paged reading, full clearing and counting.
 */
package app.database.dao;

import androidx.paging.DataSource;

import java.util.List;

public interface FeedTrackDao {
    void insertAll(List tracks);

    DataSource.Factory getFeedTracks();

    void deleteAll();

    int getCount();
}
