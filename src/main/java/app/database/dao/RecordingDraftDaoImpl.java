/*
 * Reads and edits rows of the recording_draft table, one row at a time, picked by its path column.
 * Each write method binds its arguments into one of six shared compiled statements built in the
 * constructor. It runs that statement inside its own transaction and hands it back in a finally
 * block. getTrack instead builds a pooled query that joins the draft to category and music, and
 * wraps it in LiveData. That LiveData re-runs the mapping whenever any of those three tables
 * changes.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.ItemRecord;
import app.db.detail.UploadDraft;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecordingDraftDaoImpl implements TrackDao {
    /**
     * Database that every statement and query runs against; it also supplies the transaction calls
     * and the invalidation tracker.
     */
    private final RoomDatabase __db;

    /**
     * Writes the category column of the draft at a path; used by updateStatus.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateCategory;

    /**
     * Writes the language column; used by updateCount.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateCount;

    /**
     * Writes channel_id, category and language together in one statement; used by updateTrack.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateTrack;

    /**
     * Writes music_id; used by updateFlag.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFlag;

    /**
     * Writes the title column; used by updateCategory.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateCategory_1;

    /**
     * Removes draft rows at a path; used by deleteTrack.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTrack;

    /**
     * Only builds the statement wrappers; a SharedSQLiteStatement compiles its SQL on first
     * acquire, so constructing this does not touch the database.
     */
    public RecordingDraftDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfUpdateCategory = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the new category value and placeholder 2 is the path that picks
                // the row; the bind order in updateStatus must match.
                final String _query = "UPDATE recording_draft SET category=? WHERE path=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateCount = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE recording_draft SET language=? WHERE path=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTrack = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Four placeholders in this order: channel_id, category, language, path.
                // updateTrack binds title, count, id and path into them in that order.
                final String _query = "UPDATE recording_draft SET channel_id=?, category=?, language=? WHERE path=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateFlag = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE recording_draft SET music_id=? WHERE path=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateCategory_1 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE recording_draft SET title=? WHERE path=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteTrack = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Every row whose path equals the bound value is removed, not just the first.
                final String _query = "DELETE FROM recording_draft where path=?";
                return _query;
            }
        };
    }

    /**
     * Writes title into channel_id, count into category and id into language for the draft whose
     * path matches. For example, updateTrack("p", "7", 3, 1) sets channel_id "7", category 3 and
     * language 1 on row "p". A null argument stores SQL NULL. A null path matches no row, because
     * NULL never equals anything in SQL, so nothing changes.
     */
    @Override
    public void updateTrack(String path, String title, Integer count, Integer id) {
        // Room check that fails fast when this blocking call is made from inside a suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        // acquire hands back the cached compiled statement when it is free, or a new one if
        // another caller holds it; it must be released below either way.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTrack.acquire();
        int _argIndex = 1;
        if (title == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, title);
        }
        _argIndex = 2;
        if (count == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, count);
        }
        _argIndex = 3;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, id);
        }
        _argIndex = 4;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        // The outer try makes sure the statement is released even if the transaction calls throw;
        // the inner try ends the transaction whether or not the update succeeded.
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                // If executeUpdateDelete throws, this line is skipped and endTransaction rolls the
                // change back.
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // Returning the statement lets the next call reuse the compiled SQL instead of
            // preparing it again.
            __preparedStmtOfUpdateTrack.release(_stmt);
        }
    }

    /**
     * Deletes the drafts whose path matches; a null path binds NULL and deletes nothing. An active
     * LiveData from getTrack for that path then re-queries and emits null.
     */
    @Override
    public void deleteTrack(String path) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrack.acquire();
        int _argIndex = 1;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteTrack.release(_stmt);
        }
    }

    /**
     * Stores status into the category column of the matching draft. getTrack joins
     * category.category_id on that column, so changing it also changes which category_name the
     * draft reads back.
     */
    @Override
    public void updateStatus(String path, Integer status) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategory.acquire();
        int _argIndex = 1;
        if (status == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, status);
        }
        _argIndex = 2;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateCategory.release(_stmt);
        }
    }

    /**
     * Stores count into the language column of the matching draft; getTrack later reads that
     * column back as the record's rating.
     */
    @Override
    public void updateCount(String path, Integer count) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCount.acquire();
        int _argIndex = 1;
        if (count == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, count);
        }
        _argIndex = 2;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateCount.release(_stmt);
        }
    }

    /**
     * Stores the string id into the title column of the matching draft, which getTrack returns as
     * the record's tag. A null id sets the title to NULL.
     */
    @Override
    public void updateCategory(String path, String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategory_1.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        _argIndex = 2;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateCategory_1.release(_stmt);
        }
    }

    /**
     * Stores id into music_id. getTrack joins music on that column, so the draft's audio_url
     * follows this value, and it becomes null when no music row has that id.
     */
    @Override
    public void updateFlag(String path, Integer id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFlag.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, id);
        }
        _argIndex = 2;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateFlag.release(_stmt);
        }
    }

    /**
     * Returns LiveData that, while observed, runs the join on Room's query executor and emits the
     * draft for path, or null when no row matches. Both joins are LEFT, so a draft with no
     * matching category or music still comes back, with category_name or audio_url set to null.
     */
    @Override
    public LiveData<UploadDraft> getTrack(String path) {
        final String _sql = "SELECT recording_draft.*, category_name, audio_url FROM recording_draft LEFT JOIN category ON recording_draft.category = category.category_id LEFT JOIN music ON recording_draft.music_id = music.music_id where path=?";
        // Pooled query with one argument slot. It is bound once here and reused on every re-run,
        // so it is released only when the callable is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        // The table list decides when the query re-runs: an insert, update or delete on
        // recording_draft, category or music triggers a new call(). false means call() is not
        // wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"recording_draft",
                "category", "music"}, false, new Callable<UploadDraft>() {
            @Override
            public UploadDraft call() {
                // Each re-run opens a new cursor over the same bound query; the finally below
                // closes it on success and on error.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name; a missing column throws
                    // IllegalArgumentException instead of reading the wrong field.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "music_id");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfCreatedTs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ts");
                    final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
                    final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
                    final UploadDraft _result;
                    // Only the first row is mapped: with several rows for one path the rest are
                    // ignored, and with none the result is null.
                    if(_cursor.moveToFirst()) {
                        final ItemRecord _tmpTrack;
                        // Column-to-field mapping: _id to sequence, title to tag, path to
                        // category, duration to count, music_id to offset, state to index, type to
                        // version, channel_id to title, language to rating, category to position,
                        // created_ts to priority.
                        _tmpTrack = new ItemRecord();
                        final Integer _tmpSequence;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpSequence = null;
                        } else {
                            _tmpSequence = _cursor.getInt(_cursorIndexOfId);
                        }
                        _tmpTrack.setSequence(_tmpSequence);
                        final String _tmpTag;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTag = null;
                        } else {
                            _tmpTag = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _tmpTrack.setTag(_tmpTag);
                        final String _tmpCategory;
                        if (_cursor.isNull(_cursorIndexOfPath)) {
                            _tmpCategory = null;
                        } else {
                            _tmpCategory = _cursor.getString(_cursorIndexOfPath);
                        }
                        _tmpTrack.setCategory(_tmpCategory);
                        // duration, music_id, state and created_ts are read straight with getInt.
                        // The boxed fields around them are checked first and become null for a
                        // NULL column.
                        _tmpTrack.setCount(_cursor.getInt(_cursorIndexOfDuration));
                        _tmpTrack.setOffset(_cursor.getInt(_cursorIndexOfMusicId));
                        _tmpTrack.setIndex(_cursor.getInt(_cursorIndexOfState));
                        final Integer _tmpVersion;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpVersion = null;
                        } else {
                            _tmpVersion = _cursor.getInt(_cursorIndexOfType);
                        }
                        _tmpTrack.setVersion(_tmpVersion);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfChannelId)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfChannelId);
                        }
                        _tmpTrack.setTitle(_tmpTitle);
                        final Integer _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfLanguage)) {
                            _tmpRating = null;
                        } else {
                            _tmpRating = _cursor.getInt(_cursorIndexOfLanguage);
                        }
                        _tmpTrack.setRating(_tmpRating);
                        final Integer _tmpPosition;
                        if (_cursor.isNull(_cursorIndexOfCategory)) {
                            _tmpPosition = null;
                        } else {
                            _tmpPosition = _cursor.getInt(_cursorIndexOfCategory);
                        }
                        _tmpTrack.setPosition(_tmpPosition);
                        _tmpTrack.setPriority(_cursor.getInt(_cursorIndexOfCreatedTs));
                        _result = new UploadDraft();
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfCategoryName);
                        }
                        _result.setName(_tmpName);
                        final String _tmpUrl;
                        if (_cursor.isNull(_cursorIndexOfAudioUrl)) {
                            _tmpUrl = null;
                        } else {
                            _tmpUrl = _cursor.getString(_cursorIndexOfAudioUrl);
                        }
                        _result.setUrl(_tmpUrl);
                        _result.setTrack(_tmpTrack);
                    } else {
                        _result = null;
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
     * Returns the shared immutable empty list from Collections; trying to add to it throws
     * UnsupportedOperationException.
     */
    public static List getEmptyList() {
        return Collections.emptyList();
    }
}
