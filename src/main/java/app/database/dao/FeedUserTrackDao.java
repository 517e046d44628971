package app.database.dao;

import androidx.paging.DataSource;

import java.util.List;

import app.data.SimpleFeedItem;

/**
 * Same feed operations as FeedTrackDao, plus deleteById taking a long id.
 */
public interface FeedUserTrackDao {
    DataSource.Factory getFeedTracks();

    void deleteById(long id);

    void deleteAll();

    int getCount();

    void insertAll(List<SimpleFeedItem> tracks);
}
