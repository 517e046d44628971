package app.database.dao;

import app.data.TrackInfo;

import java.util.List;

/**
 * Comment rows stored as TrackInfo. The getBy methods return sorted query results.
 */
public interface CommentDao {

    int countByChannelId(String channelId);


    int countByTrackId(int id);


    h1.e_2.c_2 getByTrackId(int id);


    h1.e_2.c_2 getByChannelId(String channelId);


    public void insertAll(List<TrackInfo> items);

}
