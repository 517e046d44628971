/*
 * Declares feed-track storage: paged reads, deletion by id or of all rows, counting, and bulk
 * insertion of content nodes.
 */
package app.database.dao;

import androidx.paging.DataSource;

import java.util.List;

import app.data.ContentNode;

public interface FeedUserTrackDao {
    DataSource.Factory getFeedTracks();

    void deleteById(long id);

    void deleteAll();

    int getCount();

    void insertAll(List<? extends ContentNode> tracks);
}
