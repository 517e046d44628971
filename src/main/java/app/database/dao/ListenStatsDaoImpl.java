/*
 * Stores and reads SessionRecord rows in the messages table through hand-written Room statements.
 * Each write runs in its own transaction: the insertion adapter replaces rows by id, and the
 * deletion adapter matches on id. markRead compiles its UPDATE on each call because its IN list
 * varies in length. The two reads return LiveData from the InvalidationTracker that re-run their
 * query when a watched table changes, and they rebuild each SessionRecord from a cursor row,
 * passing attachment JSON through Converters.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.Converters;
import app.data.SessionRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps SessionRecord onto `messages` by position: bytesRead is `id`, elapsedMillis is
 * `from_user_id`, lastOffset is `to_user_id`, label is `body`, metadata is `attachment`,
 * createdAt is `time_created`, endTime is `time_read` and state is `status`, as ChatApi fills
 * them from the server's message JSON.
 */
public final class ListenStatsDaoImpl implements ListenStatsDao {
    private final RoomDatabase __db;

    /**
     * Prepared once and reused by insertItem, insertAll and insertBatch.
     */
    private final EntityInsertionAdapter<SessionRecord> __insertionAdapterOfSessionRecord;

    /**
     * Deletes by the id bound from bytesRead; no other field of the record is read.
     */
    private final EntityDeletionOrUpdateAdapter<SessionRecord> __deletionAdapterOfSessionRecord;

    public ListenStatsDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSessionRecord = new EntityInsertionAdapter<SessionRecord>(__db) {
            @Override
            protected String createQuery() {
                // A message already stored under the same id is replaced, so a re-sent history
                // page updates time_read and status.
                return "INSERT OR REPLACE INTO `messages` (`id`,`from_user_id`,`to_user_id`,`body`,`attachment`,`time_created`,`time_read`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final SessionRecord value) {
                // A bytesRead of 0 reaches the id column as NULL through nullif(?, 0) in the
                // INSERT.
                statement.bindLong(1, value.getBytesRead());
                statement.bindLong(2, value.getElapsedMillis());
                statement.bindLong(3, value.getLastOffset());
                // Label and metadata may be null and are then bound as SQL NULL; the ids and
                // created time always bind as plain longs.
                if (value.getLabel() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getLabel());
                }
                // Metadata is stored as JSON text, and a null object becomes a NULL column.
                final String _tmp = Converters.toJson(value.getMetadata());
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                statement.bindLong(6, value.getCreatedAt());
                // endTime is a boxed Long, so an unset end time stays NULL in time_read instead of
                // being written as 0.
                if (value.getEndTime() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.getEndTime());
                }
                statement.bindLong(8, value.getState());
            }
        };
        this.__deletionAdapterOfSessionRecord = new EntityDeletionOrUpdateAdapter<SessionRecord>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `messages` WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final SessionRecord value) {
                // Only the key is bound, so a record whose id is not stored deletes nothing.
                statement.bindLong(1, value.getBytesRead());
            }
        };
    }

    /**
     * Stores a page of history in one transaction. lastItemTimestamp is the paging key of the page
     * and is not stored.
     */
    @Override
    public void insertBatch(final List<SessionRecord> items, final long lastItemTimestamp) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All items commit together: if one insert throws, the transaction ends without
            // success and none of the page is kept.
            __insertionAdapterOfSessionRecord.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteBatch(final List<SessionRecord> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the DELETE once for each record, all inside the one transaction.
            __deletionAdapterOfSessionRecord.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertItem(final SessionRecord item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Stores a single record under the same replace-by-id rule as the batch inserts.
            __insertionAdapterOfSessionRecord.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<SessionRecord> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Follows the same path as insertBatch, without the paging key.
            __insertionAdapterOfSessionRecord.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Sets time_read on the messages whose id is in ids; the other columns stay.
     */
    @Override
    public void markRead(final List<Long> ids, final long timeRead) {
        __db.assertNotSuspendingTransaction();
        // For ids [7, 9] the SQL becomes UPDATE messages SET time_read = ? WHERE id IN (?,?), with
        // timeRead bound at 1, 7 at 2 and 9 at 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE messages SET time_read = ? WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled on each call rather than shared, since the number of
        // placeholders depends on ids.size().
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        _stmt.bindLong(1, timeRead);
        int _argIndex = 2;
        for (Long _item : ids) {
            // A null id binds as NULL, which IN never matches, so it updates nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // After the commit the messages table is invalidated, so observeRange and
        // getRecentMessages observers re-run.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The conversation between two users, both directions, oldest first.
     */
    @Override
    public LiveData<List<SessionRecord>> observeRange(final int from, final int to) {
        final String _sql = "SELECT * FROM messages WHERE (from_user_id = ? AND to_user_id = ?) OR (from_user_id = ? AND to_user_id = ?) ORDER BY time_created ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        // Binding from, to, to, from covers both directions: with from 4 and to 9, the rows 4 to 9
        // and 9 to 4 both match.
        _statement.bindLong(1, from);
        _statement.bindLong(2, to);
        _statement.bindLong(3, to);
        _statement.bindLong(4, from);
        // Only messages is watched, so any write to that table re-runs the query, even a write for
        // another conversation.
        return __db.getInvalidationTracker().createLiveData(new String[]{"messages"}, false, new Callable<List<SessionRecord>>() {
            @Override
            public List<SessionRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are looked up once, before the loop, and reused for every row.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_user_id");
                    final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_user_id");
                    final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                    final int _cursorIndexOfAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment");
                    final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
                    final int _cursorIndexOfTimeRead = CursorUtil.getColumnIndexOrThrow(_cursor, "time_read");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final List<SessionRecord> _result = new ArrayList<SessionRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SessionRecord _item = new SessionRecord();
                        _item.setBytesRead(_cursor.getLong(_cursorIndexOfId));
                        _item.setElapsedMillis(_cursor.getLong(_cursorIndexOfFromUserId));
                        _item.setLastOffset(_cursor.getLong(_cursorIndexOfToUserId));
                        _item.setLabel(_cursor.isNull(_cursorIndexOfBody) ? null : _cursor.getString(_cursorIndexOfBody));
                        // Attachment text that is not valid JSON comes back as null metadata,
                        // since Converters.fromJson returns null on a parse error.
                        _item.setMetadata(Converters.fromJson(_cursor.isNull(_cursorIndexOfAttachment) ? null : _cursor.getString(_cursorIndexOfAttachment)));
                        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfTimeCreated));
                        // A NULL time_read maps to a null endTime rather than 0.
                        _item.setEndTime(_cursor.isNull(_cursorIndexOfTimeRead) ? null : _cursor.getLong(_cursorIndexOfTimeRead));
                        _item.setState(_cursor.getInt(_cursorIndexOfStatus));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The acquired statement is held while the LiveData exists and is released when
                // the callable is finalized.
                _statement.release();
            }
        });
    }

    /**
     * The newest limit messages sent to or by the chat user of the character with characterId,
     * newest first.
     */
    @Override
    public LiveData<List<SessionRecord>> getRecentMessages(final int characterId, final int limit) {
        // The OR in the join matches a message when either its sender or its recipient is the
        // character's chat user. ORDER BY time_created DESC with LIMIT keeps the newest rows; with
        // limit 20, for example, the last 20.
        final String _sql = "SELECT messages.* FROM messages JOIN ai_characters ON messages.from_user_id = ai_characters.chat_user_id OR messages.to_user_id = ai_characters.chat_user_id WHERE ai_characters.character_id = ? ORDER BY messages.time_created DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, characterId);
        _statement.bindLong(2, limit);
        // Both tables are watched, so a change to ai_characters, such as a new chat_user_id, also
        // re-runs the query.
        return __db.getInvalidationTracker().createLiveData(new String[]{"messages", "ai_characters"}, false, new Callable<List<SessionRecord>>() {
            @Override
            public List<SessionRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_user_id");
                    final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_user_id");
                    final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                    final int _cursorIndexOfAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment");
                    final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
                    final int _cursorIndexOfTimeRead = CursorUtil.getColumnIndexOrThrow(_cursor, "time_read");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final List<SessionRecord> _result = new ArrayList<SessionRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SessionRecord _item = new SessionRecord();
                        _item.setBytesRead(_cursor.getLong(_cursorIndexOfId));
                        _item.setElapsedMillis(_cursor.getLong(_cursorIndexOfFromUserId));
                        _item.setLastOffset(_cursor.getLong(_cursorIndexOfToUserId));
                        _item.setLabel(_cursor.isNull(_cursorIndexOfBody) ? null : _cursor.getString(_cursorIndexOfBody));
                        _item.setMetadata(Converters.fromJson(_cursor.isNull(_cursorIndexOfAttachment) ? null : _cursor.getString(_cursorIndexOfAttachment)));
                        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfTimeCreated));
                        _item.setEndTime(_cursor.isNull(_cursorIndexOfTimeRead) ? null : _cursor.getLong(_cursorIndexOfTimeRead));
                        _item.setState(_cursor.getInt(_cursorIndexOfStatus));
                        _result.add(_item);
                    }
                    // When no character has that id, or it has no messages, the result is an empty
                    // list.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
