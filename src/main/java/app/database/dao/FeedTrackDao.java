package app.database.dao;

import java.util.List;

/**
 * Feed list operations over feed_user_track, implemented by FeedTrackDaoImpl.
 */
public interface FeedTrackDao {
    void insertAll(List tracks);

    h1.e_2.c_2 getFeedTracks();

    void deleteAll();

    int getCount();
}
