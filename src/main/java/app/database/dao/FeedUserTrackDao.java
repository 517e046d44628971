package app.database.dao;

import java.util.List;

/**
 * Same feed operations as FeedTrackDao, plus deleteById taking a long id.
 */
public interface FeedUserTrackDao {
    h1.e_2.c_2 getFeedTracks();

    void deleteById(long id);

    void deleteAll();

    int getCount();

    void insertAll(List tracks);
}
