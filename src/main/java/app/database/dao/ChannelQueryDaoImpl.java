/*
 * Room implementation of the channel raw-query DAO. getChannels wraps the caller's query in
 * LiveData that runs the query again whenever the channel table is invalidated. readChannel turns
 * each row into a Schedule. The caller writes the query text, so readChannel looks up every column
 * by name and skips any the query did not select; a query that selects only some columns still
 * maps. Column values go to Schedule setters whose names differ from the column names, and
 * readChannel is the one place that fixes which column feeds which property.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.data.JsonUtils;
import app.data.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelQueryDaoImpl implements ChannelQueryDao {
  // Used both for invalidation tracking and for running the query.
  private final RoomDatabase database;

  public ChannelQueryDaoImpl(final RoomDatabase database) {
    this.database = database;
  }

  @Override
  public LiveData<List<Schedule>> getChannels(final SupportSQLiteQuery query) {
    // Only channel is named as an observed table, so the LiveData runs the query again only on
    // channel changes, even when the caller's query joins other tables. false means the query does
    // not run inside a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // This runs each time the LiveData becomes active or channel is invalidated, with no
        // cancellation signal. The finally block closes the cursor even if mapping a row throws.
        final Cursor _cursor = DBUtil.query(ChannelQueryDaoImpl.this.database, query, false, null);
        try {
          // Sized to the row count. An empty result gives an empty list, never null.
          final List<Schedule> _result = new ArrayList<Schedule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item;
            _item = readChannel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Returns an empty list because this DAO declares no type converters.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns missing from the query result are skipped.
  private Schedule readChannel(final Cursor _cursor) {
    // Column indexes are looked up again on every row, since readChannel is called once per row.
    // getColumnIndex returns -1 for a column the query did not select, and each block below checks
    // for that value.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
    final int _cursorIndexOfChannelId = CursorUtil.getColumnIndex(_cursor, "channel_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
    final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndex(_cursor, "img_url");
    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndex(_cursor, "language");
    final int _cursorIndexOfClientFlags = CursorUtil.getColumnIndex(_cursor, "client_flags");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndex(_cursor, "category");
    final int _cursorIndexOfSubscribed = CursorUtil.getColumnIndex(_cursor, "subscribed");
    final int _cursorIndexOfCreator = CursorUtil.getColumnIndex(_cursor, "creator");
    final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndex(_cursor, "plays_count");
    final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndex(_cursor, "subscribers_count");
    final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndex(_cursor, "comments_count");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
    final int _cursorIndexOfConfig = CursorUtil.getColumnIndex(_cursor, "config");
    final int _cursorIndexOfTags = CursorUtil.getColumnIndex(_cursor, "tags");
    final int _cursorIndexOfCategoryIds = CursorUtil.getColumnIndex(_cursor, "category_ids");
    final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndex(_cursor, "time_created");
    final int _cursorIndexOfPurchased = CursorUtil.getColumnIndex(_cursor, "purchased");
    final int _cursorIndexOfPrice = CursorUtil.getColumnIndex(_cursor, "price");
    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndex(_cursor, "currency");
    final int _cursorIndexOfWeight = CursorUtil.getColumnIndex(_cursor, "weight");
    final int _cursorIndexOfNewReleaseWeight = CursorUtil.getColumnIndex(_cursor, "new_release_weight");
    final int _cursorIndexOfRecommendedChannels = CursorUtil.getColumnIndex(_cursor, "recommended_channels");
    final int _cursorIndexOfPremium = CursorUtil.getColumnIndex(_cursor, "premium");
    final int _cursorIndexOfOriginal = CursorUtil.getColumnIndex(_cursor, "original");
    final int _cursorIndexOfIsRemovedFromHistory = CursorUtil.getColumnIndex(_cursor, "is_removed_from_history");
    final Schedule _item;
    // A field whose column is absent keeps whatever value the Schedule constructor gave it.
    _item = new Schedule();
    // _id is read with getInt and stored as sequenceNo. Int columns get no isNull check, unlike
    // the String columns.
    if (_cursorIndexOfId != -1) {
      final int _tmpSequenceNo;
      _tmpSequenceNo = _cursor.getInt(_cursorIndexOfId);
      _item.setSequenceNo(_tmpSequenceNo);
    }
    // channel_id is stored through setTitle. SQL NULL is kept as a null String, not as an empty
    // one.
    if (_cursorIndexOfChannelId != -1) {
      final String _tmpTitle;
      if (_cursor.isNull(_cursorIndexOfChannelId)) {
        _tmpTitle = null;
      } else {
        _tmpTitle = _cursor.getString(_cursorIndexOfChannelId);
      }
      _item.setTitle(_tmpTitle);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      _item.setName(_tmpName);
    }
    if (_cursorIndexOfDescription != -1) {
      final String _tmpDescription;
      if (_cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
      }
      _item.setDescription(_tmpDescription);
    }
    // img_url is stored through setCategory.
    if (_cursorIndexOfImgUrl != -1) {
      final String _tmpCategory;
      if (_cursor.isNull(_cursorIndexOfImgUrl)) {
        _tmpCategory = null;
      } else {
        _tmpCategory = _cursor.getString(_cursorIndexOfImgUrl);
      }
      _item.setCategory(_tmpCategory);
    }
    // language is read as an int into version.
    if (_cursorIndexOfLanguage != -1) {
      final int _tmpVersion;
      _tmpVersion = _cursor.getInt(_cursorIndexOfLanguage);
      _item.setVersion(_tmpVersion);
    }
    // client_flags goes to rank.
    if (_cursorIndexOfClientFlags != -1) {
      final int _tmpRank;
      _tmpRank = _cursor.getInt(_cursorIndexOfClientFlags);
      _item.setRank(_tmpRank);
    }
    // The category column is read as an int into depth, separate from the img_url value stored
    // through setCategory above.
    if (_cursorIndexOfCategory != -1) {
      final int _tmpDepth;
      _tmpDepth = _cursor.getInt(_cursorIndexOfCategory);
      _item.setDepth(_tmpDepth);
    }
    // subscribed goes to offset.
    if (_cursorIndexOfSubscribed != -1) {
      final int _tmpOffset;
      _tmpOffset = _cursor.getInt(_cursorIndexOfSubscribed);
      _item.setOffset(_tmpOffset);
    }
    // creator is read as an int into episodes.
    if (_cursorIndexOfCreator != -1) {
      final int _tmpEpisodes;
      _tmpEpisodes = _cursor.getInt(_cursorIndexOfCreator);
      _item.setEpisodes(_tmpEpisodes);
    }
    // plays_count goes to weight.
    if (_cursorIndexOfPlaysCount != -1) {
      final int _tmpWeight;
      _tmpWeight = _cursor.getInt(_cursorIndexOfPlaysCount);
      _item.setWeight(_tmpWeight);
    }
    // subscribers_count goes to maxRetries.
    if (_cursorIndexOfSubscribersCount != -1) {
      final int _tmpMaxRetries;
      _tmpMaxRetries = _cursor.getInt(_cursorIndexOfSubscribersCount);
      _item.setMaxRetries(_tmpMaxRetries);
    }
    // comments_count goes to level.
    if (_cursorIndexOfCommentsCount != -1) {
      final int _tmpLevel;
      _tmpLevel = _cursor.getInt(_cursorIndexOfCommentsCount);
      _item.setLevel(_tmpLevel);
    }
    // status goes to size.
    if (_cursorIndexOfStatus != -1) {
      final int _tmpSize;
      _tmpSize = _cursor.getInt(_cursorIndexOfStatus);
      _item.setSize(_tmpSize);
    }
    // config is kept as raw text in scheduleJson and is not parsed here.
    if (_cursorIndexOfConfig != -1) {
      final String _tmpScheduleJson;
      if (_cursor.isNull(_cursorIndexOfConfig)) {
        _tmpScheduleJson = null;
      } else {
        _tmpScheduleJson = _cursor.getString(_cursorIndexOfConfig);
      }
      _item.setScheduleJson(_tmpScheduleJson);
    }
    // tags is stored as a String through setTimeZoneId.
    if (_cursorIndexOfTags != -1) {
      final String _tmpTimeZoneId;
      if (_cursor.isNull(_cursorIndexOfTags)) {
        _tmpTimeZoneId = null;
      } else {
        _tmpTimeZoneId = _cursor.getString(_cursorIndexOfTags);
      }
      _item.setTimeZoneId(_tmpTimeZoneId);
    }
    // This is the only column that is parsed. The category_ids text, or null when the column is
    // NULL, goes through JsonUtils.parseJsonArray, and the parsed result is stored with setItems.
    if (_cursorIndexOfCategoryIds != -1) {
      final String _tmpCategory_ids;
      if (_cursor.isNull(_cursorIndexOfCategoryIds)) {
        _tmpCategory_ids = null;
      } else {
        _tmpCategory_ids = _cursor.getString(_cursorIndexOfCategoryIds);
      }
      _item.setItems(JsonUtils.parseJsonArray(_tmpCategory_ids));
    }
    // time_created is the only column read as a 64-bit long, so large values keep their full
    // range.
    if (_cursorIndexOfTimeCreated != -1) {
      final long _tmpCreatedAt;
      _tmpCreatedAt = _cursor.getLong(_cursorIndexOfTimeCreated);
      _item.setCreatedAt(_tmpCreatedAt);
    }
    // purchased goes to lastIndex.
    if (_cursorIndexOfPurchased != -1) {
      final int _tmpLastIndex;
      _tmpLastIndex = _cursor.getInt(_cursorIndexOfPurchased);
      _item.setLastIndex(_tmpLastIndex);
    }
    // price is read with getInt into pageIndex.
    if (_cursorIndexOfPrice != -1) {
      final int _tmpPageIndex;
      _tmpPageIndex = _cursor.getInt(_cursorIndexOfPrice);
      _item.setPageIndex(_tmpPageIndex);
    }
    // currency is stored as a String through setImageUrl.
    if (_cursorIndexOfCurrency != -1) {
      final String _tmpImageUrl;
      if (_cursor.isNull(_cursorIndexOfCurrency)) {
        _tmpImageUrl = null;
      } else {
        _tmpImageUrl = _cursor.getString(_cursorIndexOfCurrency);
      }
      _item.setImageUrl(_tmpImageUrl);
    }
    // weight is read as a double into ratio.
    if (_cursorIndexOfWeight != -1) {
      final double _tmpRatio;
      _tmpRatio = _cursor.getDouble(_cursorIndexOfWeight);
      _item.setRatio(_tmpRatio);
    }
    // new_release_weight goes to score, also as a double.
    if (_cursorIndexOfNewReleaseWeight != -1) {
      final double _tmpScore;
      _tmpScore = _cursor.getDouble(_cursorIndexOfNewReleaseWeight);
      _item.setScore(_tmpScore);
    }
    // recommended_channels is stored unparsed in rawData, unlike category_ids.
    if (_cursorIndexOfRecommendedChannels != -1) {
      final String _tmpRawData;
      if (_cursor.isNull(_cursorIndexOfRecommendedChannels)) {
        _tmpRawData = null;
      } else {
        _tmpRawData = _cursor.getString(_cursorIndexOfRecommendedChannels);
      }
      _item.setRawData(_tmpRawData);
    }
    // premium goes to enabled as an int.
    if (_cursorIndexOfPremium != -1) {
      final int _tmpEnabled;
      _tmpEnabled = _cursor.getInt(_cursorIndexOfPremium);
      _item.setEnabled(_tmpEnabled);
    }
    // original goes to priority.
    if (_cursorIndexOfOriginal != -1) {
      final int _tmpPriority;
      _tmpPriority = _cursor.getInt(_cursorIndexOfOriginal);
      _item.setPriority(_tmpPriority);
    }
    // is_removed_from_history goes to flags.
    if (_cursorIndexOfIsRemovedFromHistory != -1) {
      final int _tmpFlags;
      _tmpFlags = _cursor.getInt(_cursorIndexOfIsRemovedFromHistory);
      _item.setFlags(_tmpFlags);
    }
    // Returned even when no known column matched. A query whose columns are all unknown therefore
    // gives Schedules with default values rather than an error.
    return _item;
  }
}
