/*
 * Implements ShortVideoDao over the short_video table, joining channel rows in when reading.
 * insert maps Chapter objects to rows through an insertion adapter inside one transaction, and
 * clear runs a shared DELETE in its own transaction. getShortVideos binds the language into a
 * pooled query and returns LiveData that re-runs whenever short_video or channel changes. For each
 * row it builds a Schedule from the channel columns and a Chapter from the video columns, and
 * pairs them in a ShortViewData.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.Chapter;
import app.data.JsonUtils;
import app.data.Schedule;
import app.db.view.ShortViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Caches no data; every emitted list comes from a new cursor.
 */
public final class ShortVideoDaoImpl implements ShortVideoDao {
    private final RoomDatabase __db;

    /**
     * Writes one short_video row per Chapter; reused by every insert call.
     */
    private final EntityInsertionAdapter<Chapter> __insertionAdapterOfChapter;

    /**
     * Shared statement for clear, compiled on first acquire.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public ShortVideoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChapter = new EntityInsertionAdapter<Chapter>(__db) {
            @Override
            protected String createQuery() {
                // The id is bound as given, with no nullif, so a Chapter with sequence 0 is stored
                // with id 0 rather than a new row id.
                return "INSERT OR REPLACE INTO `short_video` (`id`,`url`,`rank`,`short_channel_id`,`thumbnail`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Chapter value) {
                bindEntity(stmt, value);
            }

            // Mapping: sequence to id, type to url, count to rank, name to short_channel_id, url
            // to thumbnail. short_channel_id is the column getShortVideos joins to
            // channel.channel_id.
            protected void bindEntity(SupportSQLiteStatement stmt, Chapter value) {
                stmt.bindLong(1, value.getSequence());
                // The three string fields may be null and then bind NULL. A NULL short_channel_id
                // never matches in the join, so getShortVideos never returns that video.
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                stmt.bindLong(3, value.getCount());
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUrl());
                }
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM short_video";
                return _query;
            }
        };
    }

    @Override
    public void insert(List<Chapter> shortVideos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfChapter.insert(shortVideos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // The outer finally frees the shared statement even when the delete throws.
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public LiveData<List<ShortViewData>> getShortVideos(int language) {
        final String _sql = "SELECT channel.*, short_video.* FROM short_video join channel on channel.channel_id = short_video.short_channel_id  and channel.language = ? order by short_video.rank";
        // One argument slot, for the language. It is bound once here and reused on each re-run
        // until the callable is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, language);
        // A write to short_video or channel, including insert or clear above, triggers a new
        // call().
        return __db.getInvalidationTracker().createLiveData(new String[]{"short_video",
                "channel"}, false, new Callable<List<ShortViewData>>() {
            @Override
            public List<ShortViewData> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // channel.* and short_video.* come out as one flat row, so these lookups by
                    // name depend on the two tables' column names not overlapping; channel uses
                    // _id while short_video uses id.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfClientFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
                    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
                    final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
                    final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
                    final int _cursorIndexOfSubscribersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
                    final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
                    final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
                    final int _cursorIndexOfPurchased = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfNewReleaseWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
                    final int _cursorIndexOfChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
                    final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
                    final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
                    final int _cursorIndexOfRemovedFromHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
                    final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
                    final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "short_channel_id");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
                    // Sized to the row count before any row is read.
                    final List<ShortViewData> _result = new ArrayList<ShortViewData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        // No all-NULL check here: the inner join means each row has both a channel
                        // and a video, so both objects are built for every row.
                        final Chapter _tmpVideo;
                        final Schedule _tmpChannel;
                        _tmpChannel = new Schedule();
                        // Channel mapping, first part: _id to sequenceNo, channel_id to title,
                        // name, description, img_url to category, language to version,
                        // client_flags to rank, category to depth, subscribed to offset, creator
                        // to episodes, plays_count to weight, subscribers_count to maxRetries,
                        // comments_count to level, status to size.
                        _tmpChannel.setSequenceNo(_cursor.getInt(_cursorIndexOfId));
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfChannelId)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfChannelId);
                        }
                        _tmpChannel.setTitle(_tmpTitle);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _tmpChannel.setName(_tmpName);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        _tmpChannel.setDescription(_tmpDescription);
                        final String _tmpCategory;
                        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
                            _tmpCategory = null;
                        } else {
                            _tmpCategory = _cursor.getString(_cursorIndexOfImgUrl);
                        }
                        _tmpChannel.setCategory(_tmpCategory);
                        // Numeric columns are read directly; only text columns get a null check,
                        // so a NULL number does not become null here.
                        _tmpChannel.setVersion(_cursor.getInt(_cursorIndexOfLanguage));
                        _tmpChannel.setRank(_cursor.getInt(_cursorIndexOfClientFlags));
                        _tmpChannel.setDepth(_cursor.getInt(_cursorIndexOfCategory));
                        _tmpChannel.setOffset(_cursor.getInt(_cursorIndexOfSubscribed));
                        _tmpChannel.setEpisodes(_cursor.getInt(_cursorIndexOfCreator));
                        _tmpChannel.setWeight(_cursor.getInt(_cursorIndexOfPlaysCount));
                        _tmpChannel.setMaxRetries(_cursor.getInt(_cursorIndexOfSubscribersCount));
                        _tmpChannel.setLevel(_cursor.getInt(_cursorIndexOfCommentsCount));
                        _tmpChannel.setSize(_cursor.getInt(_cursorIndexOfStatus));
                        final String _tmpPhotoUrl;
                        if (_cursor.isNull(_cursorIndexOfConfig)) {
                            _tmpPhotoUrl = null;
                        } else {
                            _tmpPhotoUrl = _cursor.getString(_cursorIndexOfConfig);
                        }
                        // Rest of the channel mapping: config to scheduleJson, tags to timeZoneId,
                        // category_ids to items, time_created to createdAt, purchased to
                        // lastIndex, price to pageIndex, currency to imageUrl, weight to ratio,
                        // new_release_weight to score, recommended_channels to rawData, premium to
                        // enabled, original to priority, is_removed_from_history to flags.
                        _tmpChannel.setScheduleJson(_tmpPhotoUrl);
                        final String _tmpReason;
                        if (_cursor.isNull(_cursorIndexOfTags)) {
                            _tmpReason = null;
                        } else {
                            _tmpReason = _cursor.getString(_cursorIndexOfTags);
                        }
                        _tmpChannel.setTimeZoneId(_tmpReason);
                        final String _tmpThumbnailUrl;
                        if (_cursor.isNull(_cursorIndexOfCategoryIds)) {
                            _tmpThumbnailUrl = null;
                        } else {
                            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfCategoryIds);
                        }
                        // category_ids is stored as text and passed to JsonUtils.parseJsonArray,
                        // possibly as null, to build the items list.
                        _tmpChannel.setItems(JsonUtils.parseJsonArray(_tmpThumbnailUrl));
                        // time_created is read as a long rather than an int.
                        _tmpChannel.setCreatedAt(_cursor.getLong(_cursorIndexOfTimeCreated));
                        _tmpChannel.setLastIndex(_cursor.getInt(_cursorIndexOfPurchased));
                        _tmpChannel.setPageIndex(_cursor.getInt(_cursorIndexOfPrice));
                        final String _tmpCurrency;
                        if (_cursor.isNull(_cursorIndexOfCurrency)) {
                            _tmpCurrency = null;
                        } else {
                            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                        }
                        _tmpChannel.setImageUrl(_tmpCurrency);
                        // weight and new_release_weight are the two columns read as doubles.
                        _tmpChannel.setRatio(_cursor.getDouble(_cursorIndexOfWeight));
                        _tmpChannel.setScore(_cursor.getDouble(_cursorIndexOfNewReleaseWeight));
                        final String _tmpRawData;
                        if (_cursor.isNull(_cursorIndexOfChannels)) {
                            _tmpRawData = null;
                        } else {
                            _tmpRawData = _cursor.getString(_cursorIndexOfChannels);
                        }
                        _tmpChannel.setRawData(_tmpRawData);
                        _tmpChannel.setEnabled(_cursor.getInt(_cursorIndexOfPremium));
                        _tmpChannel.setPriority(_cursor.getInt(_cursorIndexOfOriginal));
                        _tmpChannel.setFlags(_cursor.getInt(_cursorIndexOfRemovedFromHistory));
                        // The video mapping mirrors bindEntity: id to sequence, url to type, rank
                        // to count, short_channel_id to name, thumbnail to url. A Chapter written
                        // by insert therefore reads back with the same fields.
                        _tmpVideo = new Chapter();
                        _tmpVideo.setSequence(_cursor.getInt(_cursorIndexOfId_1));
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        _tmpVideo.setType(_tmpType);
                        _tmpVideo.setCount(_cursor.getInt(_cursorIndexOfCount));
                        final String _tmpName_1;
                        if (_cursor.isNull(_cursorIndexOfName_1)) {
                            _tmpName_1 = null;
                        } else {
                            _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
                        }
                        _tmpVideo.setName(_tmpName_1);
                        final String _tmpUrl;
                        if (_cursor.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        } else {
                            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        }
                        _tmpVideo.setUrl(_tmpUrl);
                        // One ShortViewData per joined row; a channel with three videos appears
                        // three times, as three separate Schedule objects.
                        final ShortViewData _item = new ShortViewData();
                        _item.setChannel(_tmpChannel);
                        _item.setVideo(_tmpVideo);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query once this callable is collected
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns the shared immutable empty list; trying to add to it throws
     * UnsupportedOperationException.
     */
    public static List getEmptyList() {
        return Collections.emptyList();
    }
}
