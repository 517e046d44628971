/*
 * Runs a query built by the caller over channel rows and exposes the result as observable
 * LiveData.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.data.Schedule;

import java.util.List;

public interface ChannelQueryDao {
  LiveData<List<Schedule>> getChannels(SupportSQLiteQuery query);
}
