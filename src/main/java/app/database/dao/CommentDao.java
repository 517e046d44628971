/*
 * Declares comment queries: counts and paged lists by track id or by channel id, plus a bulk
 * insert.
 */
package app.database.dao;

import androidx.paging.DataSource;

import app.data.TrackInfo;

import java.util.List;

public interface CommentDao {

    int countByChannelId(String channelId);


    int countByTrackId(int id);


    DataSource.Factory getByTrackId(int id);


    DataSource.Factory getByChannelId(String channelId);


    public void insertAll(List<TrackInfo> items);

}
