/*
 * Declares channel storage calls: observe, insert a paged response, clear all, delete by id.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.data.PagedResponse;

public interface ChannelDao {

    LiveData getChannels();

    void insert(PagedResponse channels);

    void clear();

    void deleteById(int channelId);
}
