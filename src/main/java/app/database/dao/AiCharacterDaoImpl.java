/*
 * Stores OutboxEntry objects in the ai_characters table and reads them back, either one character
 * at a time or joined with track rows. Every write binds the same ten columns in the same order:
 * attempts to _id, status to character_id, message to name, source to description, target to
 * channel_id, token to avatar_url, version to is_active, sentAt to chat_user_id, and the two
 * timestamps to time_created and time_updated. Every read reverses that mapping, so the three
 * binders and the three readers must change together. Reads either run once on the calling thread
 * or are wrapped as LiveData that re-runs its query when the tables it lists change. upsert and
 * upsertAll hold one transaction around the inherited lookup-then-insert-or-update logic, and the
 * insert and update calls inside it open nested transactions that join it.
 */
package app.database.dao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.OutboxEntry;
import app.track.PlaybackInfo;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Supplies the abstract queries and writes of AiCharacterDaoBase; the decision between insert and
 * update stays in the base class and is only wrapped in a transaction here.
 */
public final class AiCharacterDaoImpl extends AiCharacterDaoBase {
    /**
     * Shared by every adapter and query; all transactions here begin and end on this object, which
     * is what lets the outer transaction in upsert enclose the inner insert or update.
     */
    private final RoomDatabase database;

    /**
     * Used by insert; a row that breaks a key or unique constraint is skipped without an error, so
     * inserting an existing key leaves the stored row unchanged.
     */
    private final EntityInsertionAdapter insertIgnoreStatement;

    /**
     * Same binding as insertIgnoreStatement, but OR REPLACE deletes a conflicting stored row and
     * writes the new one in its place.
     */
    private final EntityInsertionAdapter insertReplaceStatement;

    /**
     * Used by update; its WHERE clause matches on _id, which is bound from getAttempts, not from
     * the character id.
     */
    private final EntityDeletionOrUpdateAdapter updateStatement;

    /**
     * Removes every row of the table; SharedSQLiteStatement keeps one compiled statement and
     * reuses it across acquire and release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public AiCharacterDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertIgnoreStatement = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a bound attempts value of 0 into NULL for _id, so an entry
                // with attempts 0 is written with a NULL key while attempts 7 is written as _id 7.
                // The ten placeholders follow the column list order, and bindValues must use the
                // same indexes.
                return "INSERT OR IGNORE INTO `ai_characters` (`_id`,`character_id`,`name`,`description`,`channel_id`,`avatar_url`,`is_active`,`chat_user_id`,`time_created`,`time_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                // The cast throws ClassCastException if anything other than an OutboxEntry reaches
                // the adapter.
                bindValues(statement, (OutboxEntry) entity);
            }

            protected void bindValues(SupportSQLiteStatement statement, OutboxEntry entity) {
                // Numeric getters are bound directly; only the four text columns are null-checked,
                // because bindString does not accept null.
                statement.bindLong(1, entity.getAttempts());
                statement.bindLong(2, entity.getStatus());
                if (entity.getMessage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMessage());
                }
                if (entity.getSource() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSource());
                }
                if (entity.getTarget() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTarget());
                }
                if (entity.getToken() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getToken());
                }
                // is_active receives getVersion, and observeActiveByChannel returns only
                // characters whose stored value is exactly 1.
                statement.bindLong(7, entity.getVersion());
                // chat_user_id receives getSentAt; the readers hand it back through setSentAt as a
                // nullable Long, but this binding writes a number, never NULL.
                statement.bindLong(8, entity.getSentAt());
                // Timestamps are written as the entity holds them; nothing here fills them on
                // insert, and only the base upsert refreshes the update time, on its update path.
                statement.bindLong(9, entity.getCreatedAt());
                statement.bindLong(10, entity.getUpdatedAt());
            }
        };
        this.insertReplaceStatement = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE: when the new row conflicts on a key, SQLite deletes the stored row
                // and inserts this one, so nothing of the old row survives except what the entity
                // carries.
                return "INSERT OR REPLACE INTO `ai_characters` (`_id`,`character_id`,`name`,`description`,`channel_id`,`avatar_url`,`is_active`,`chat_user_id`,`time_created`,`time_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindValues(statement, (OutboxEntry) entity);
            }

            protected void bindValues(SupportSQLiteStatement statement, OutboxEntry entity) {
                // Same column order and null handling as the insert-or-ignore binder; a change to
                // either must be mirrored in the other and in the update binder.
                statement.bindLong(1, entity.getAttempts());
                statement.bindLong(2, entity.getStatus());
                if (entity.getMessage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMessage());
                }
                if (entity.getSource() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSource());
                }
                if (entity.getTarget() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTarget());
                }
                if (entity.getToken() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getToken());
                }
                statement.bindLong(7, entity.getVersion());
                statement.bindLong(8, entity.getSentAt());
                statement.bindLong(9, entity.getCreatedAt());
                statement.bindLong(10, entity.getUpdatedAt());
            }
        };
        this.updateStatement = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected String createQuery() {
                // Every column, including _id, is rewritten, and the eleventh placeholder selects
                // the row by its current _id. OR ABORT undoes just this statement on a constraint
                // violation and raises an exception.
                return "UPDATE OR ABORT `ai_characters` SET `_id` = ?,`character_id` = ?,`name` = ?,`description` = ?,`channel_id` = ?,`avatar_url` = ?,`is_active` = ?,`chat_user_id` = ?,`time_created` = ?,`time_updated` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindValues(statement, (OutboxEntry) entity);
            }

            protected void bindValues(SupportSQLiteStatement statement, OutboxEntry entity) {
                // Indexes 1 to 10 mirror the insert binders, except that _id is bound directly
                // with no nullif, so attempts 0 sets _id to 0 and matches only a row whose _id is
                // 0.
                statement.bindLong(1, entity.getAttempts());
                statement.bindLong(2, entity.getStatus());
                if (entity.getMessage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMessage());
                }
                if (entity.getSource() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSource());
                }
                if (entity.getTarget() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTarget());
                }
                if (entity.getToken() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getToken());
                }
                statement.bindLong(7, entity.getVersion());
                statement.bindLong(8, entity.getSentAt());
                statement.bindLong(9, entity.getCreatedAt());
                statement.bindLong(10, entity.getUpdatedAt());
                // The WHERE key is getAttempts again, so the row changed is the one whose _id
                // equals the entity's attempts; if none matches, nothing changes and no error is
                // raised. Example: attempts 7 updates the row with _id 7 and leaves its _id at 7.
                statement.bindLong(11, entity.getAttempts());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause every row goes; the LiveData built in this class tracks
                // ai_characters, so its observers get a refreshed value.
                final String _query = "DELETE FROM ai_characters";
                return _query;
            }
        };
    }

    // This DAO needs no type converters.
    public static List getRequiredConverters() {
        // Collections.emptyList is immutable, so callers cannot add to the returned list.
        return Collections.emptyList();
    }

    @Override
    public OutboxEntry findByCharacterId(final int characterId) {
        // Each expected column of SELECT * is looked up by name below, so the mapping does not
        // depend on the table's column order.
        final String _sql = "SELECT * FROM ai_characters WHERE character_id = ?";
        // acquire hands out a pooled query object sized for one argument; the finally block
        // releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, characterId);
        // A blocking read: this throws if called while a suspending transaction is open on this
        // database.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // getColumnIndexOrThrow raises an exception when a column is absent, so a schema
            // change fails here instead of reading the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfCharacterId = CursorUtil.getColumnIndexOrThrow(_cursor, "character_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
            final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfChatUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_user_id");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_updated");
            final OutboxEntry _result;
            // Only the first row is mapped. With no match the method returns null; if several rows
            // share the character id the rest are ignored, and which comes first is not fixed
            // because the query has no ORDER BY.
            if (_cursor.moveToFirst()) {
                _result = new OutboxEntry();
                final int _tmpId;
                // _id goes back into attempts, the inverse of the binders; the base upsert copies
                // it from here so that update can find the stored row.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setAttempts(_tmpId);
                final int _tmpCharacterId;
                _tmpCharacterId = _cursor.getInt(_cursorIndexOfCharacterId);
                _result.setStatus(_tmpCharacterId);
                final String _tmpName;
                // Nullable text columns are checked with isNull, so a stored NULL stays null in
                // the entity.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result.setMessage(_tmpName);
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _result.setSource(_tmpDescription);
                final String _tmpChannelId;
                if (_cursor.isNull(_cursorIndexOfChannelId)) {
                    _tmpChannelId = null;
                } else {
                    _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
                }
                _result.setTarget(_tmpChannelId);
                final String _tmpAvatarUrl;
                if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
                    _tmpAvatarUrl = null;
                } else {
                    _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                }
                _result.setToken(_tmpAvatarUrl);
                final int _tmpIsActive;
                _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive);
                _result.setVersion(_tmpIsActive);
                final Long _tmpChatUserId;
                // chat_user_id is the only numeric column read as nullable, so a stored NULL
                // reaches setSentAt as null.
                if (_cursor.isNull(_cursorIndexOfChatUserId)) {
                    _tmpChatUserId = null;
                } else {
                    _tmpChatUserId = _cursor.getLong(_cursorIndexOfChatUserId);
                }
                _result.setSentAt(_tmpChatUserId);
                final long _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _result.setCreatedAt(_tmpCreatedAt);
                final long _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.setUpdatedAt(_tmpUpdatedAt);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Cursor close and query release run on every path, including when a column lookup
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<OutboxEntry> observeByCharacterId(final int characterId) {
        // The query object is acquired once per call and reused by every re-run of the callable
        // below, so it cannot be released after a single run.
        final String _sql = "SELECT * FROM ai_characters WHERE character_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, characterId);
        // The LiveData re-runs call() on a background executor whenever ai_characters changes
        // while it has active observers; false means the query is not wrapped in a transaction. A
        // missing row is emitted as null.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"ai_characters"}, false, new Callable<OutboxEntry>() {
            @Override
            public OutboxEntry call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfCharacterId = CursorUtil.getColumnIndexOrThrow(_cursor, "character_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
                    final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                    final int _cursorIndexOfChatUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_user_id");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_updated");
                    final OutboxEntry _result;
                    // Same single-row mapping as findByCharacterId; keep the two in step when
                    // columns change.
                    if (_cursor.moveToFirst()) {
                        _result = new OutboxEntry();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setAttempts(_tmpId);
                        final int _tmpCharacterId;
                        _tmpCharacterId = _cursor.getInt(_cursorIndexOfCharacterId);
                        _result.setStatus(_tmpCharacterId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _result.setMessage(_tmpName);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        _result.setSource(_tmpDescription);
                        final String _tmpChannelId;
                        if (_cursor.isNull(_cursorIndexOfChannelId)) {
                            _tmpChannelId = null;
                        } else {
                            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
                        }
                        _result.setTarget(_tmpChannelId);
                        final String _tmpAvatarUrl;
                        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
                            _tmpAvatarUrl = null;
                        } else {
                            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                        }
                        _result.setToken(_tmpAvatarUrl);
                        final int _tmpIsActive;
                        _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive);
                        _result.setVersion(_tmpIsActive);
                        final Long _tmpChatUserId;
                        if (_cursor.isNull(_cursorIndexOfChatUserId)) {
                            _tmpChatUserId = null;
                        } else {
                            _tmpChatUserId = _cursor.getLong(_cursorIndexOfChatUserId);
                        }
                        _result.setSentAt(_tmpChatUserId);
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _result.setCreatedAt(_tmpCreatedAt);
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        _result.setUpdatedAt(_tmpUpdatedAt);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per run; the query object stays alive for the next
                    // invalidation.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when the callable is garbage-collected, after
                // the LiveData holding it is gone.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<PlaybackInfo>> observeActiveByChannel(final String channelId) {
        // Inner join: a character on a channel with no track rows yields nothing, and one with
        // three tracks yields three rows, each with its own copy of the character columns. Only
        // characters whose is_active is exactly 1 are returned.
        final String _sql = " SELECT ac.*,t.object_metadata  AS metadata, t.position, t.track_id FROM   ai_characters ac JOIN   track t ON ac.channel_id = t.channel_id WHERE  ac.channel_id = ? AND  ac.is_active  = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // With a null channelId the condition becomes channel_id = NULL, which SQL never treats as
        // true, so the LiveData emits an empty list.
        if (channelId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, channelId);
        }
        // Both tables are tracked, so a change to either ai_characters or track re-runs the join.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"ai_characters", "track"}, false, new Callable<List<PlaybackInfo>>() {
            @Override
            public List<PlaybackInfo> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfCharacterId = CursorUtil.getColumnIndexOrThrow(_cursor, "character_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
                    final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                    final int _cursorIndexOfChatUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_user_id");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_updated");
                    // metadata is the alias given to t.object_metadata in the SELECT; position and
                    // track_id come straight from track.
                    final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
                    // Pre-sized to the row count; no rows give an empty list, not null.
                    final List<PlaybackInfo> _result = new ArrayList<PlaybackInfo>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final PlaybackInfo _item;
                        final OutboxEntry _item_1;
                        // A row whose character columns are all null carries no character.
                        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfCharacterId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfChannelId) && _cursor.isNull(_cursorIndexOfAvatarUrl) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfChatUserId) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt)) {
                            _item_1 = null;
                        } else {
                            _item_1 = new OutboxEntry();
                            final int _tmpId;
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                            _item_1.setAttempts(_tmpId);
                            final int _tmpCharacterId;
                            _tmpCharacterId = _cursor.getInt(_cursorIndexOfCharacterId);
                            _item_1.setStatus(_tmpCharacterId);
                            final String _tmpName;
                            if (_cursor.isNull(_cursorIndexOfName)) {
                                _tmpName = null;
                            } else {
                                _tmpName = _cursor.getString(_cursorIndexOfName);
                            }
                            _item_1.setMessage(_tmpName);
                            final String _tmpDescription;
                            if (_cursor.isNull(_cursorIndexOfDescription)) {
                                _tmpDescription = null;
                            } else {
                                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                            }
                            _item_1.setSource(_tmpDescription);
                            final String _tmpChannelId;
                            if (_cursor.isNull(_cursorIndexOfChannelId)) {
                                _tmpChannelId = null;
                            } else {
                                _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
                            }
                            _item_1.setTarget(_tmpChannelId);
                            final String _tmpAvatarUrl;
                            if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
                                _tmpAvatarUrl = null;
                            } else {
                                _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                            }
                            _item_1.setToken(_tmpAvatarUrl);
                            final int _tmpIsActive;
                            _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive);
                            _item_1.setVersion(_tmpIsActive);
                            final Long _tmpChatUserId;
                            if (_cursor.isNull(_cursorIndexOfChatUserId)) {
                                _tmpChatUserId = null;
                            } else {
                                _tmpChatUserId = _cursor.getLong(_cursorIndexOfChatUserId);
                            }
                            _item_1.setSentAt(_tmpChatUserId);
                            final long _tmpCreatedAt;
                            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                            _item_1.setCreatedAt(_tmpCreatedAt);
                            final long _tmpUpdatedAt;
                            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                            _item_1.setUpdatedAt(_tmpUpdatedAt);
                        }
                        // Each joined row becomes one PlaybackInfo: metadata goes to setName,
                        // position to setStartTime and track_id to setEndTime.
                        _item = new PlaybackInfo();
                        final String _tmpName_1;
                        if (_cursor.isNull(_cursorIndexOfMetadata)) {
                            _tmpName_1 = null;
                        } else {
                            _tmpName_1 = _cursor.getString(_cursorIndexOfMetadata);
                        }
                        _item.setName(_tmpName_1);
                        final long _tmpLink;
                        _tmpLink = _cursor.getLong(_cursorIndexOfPosition);
                        _item.setStartTime(_tmpLink);
                        final long _tmpTitle;
                        _tmpTitle = _cursor.getLong(_cursorIndexOfUrl);
                        _item.setEndTime(_tmpTitle);
                        // The character, or null per the check above, is attached to the item;
                        // rows are added in cursor order, which the query leaves unspecified.
                        _item.setItem(_item_1);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Same deferred release as in observeByCharacterId.
                _statement.release();
            }
        });
    }

    @Override
    public void insert(final OutboxEntry character) {
        // The write runs in its own transaction, which joins any transaction already open on this
        // database, as the one opened by upsert.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // A constraint conflict is skipped silently, so insert for a key that already exists
            // neither throws nor changes the stored row.
            insertIgnoreStatement.insert(character);
            // Without this mark endTransaction rolls the write back; an exception from insert
            // skips it, so the write is undone.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(final OutboxEntry character) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed, which is discarded; the caller cannot
            // tell whether a row with _id equal to attempts existed.
            updateStatement.handle(character);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void upsert(final OutboxEntry incoming) {
        // One transaction spans the base class's lookup and its insert or update, so both commit
        // or roll back together. Example: stored row _id 7, character_id 42; an incoming entry
        // with status 42 and attempts 0 is found, takes attempts 7 and the stored creation time,
        // and updates row 7. With no stored row it is inserted, and nullif turns attempts 0 into a
        // NULL _id.
        this.database.beginTransaction();
        try {
            // insert and update open nested transactions; if either throws, or ends without
            // marking success, the whole outer transaction is rolled back.
            super.upsert(incoming);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void upsertAll(final List<OutboxEntry> characters) {
        // One transaction covers the whole list: if any entry throws, entries already written in
        // this call are rolled back too. An empty list commits with no writes; a null list throws
        // from the loop in the base class, and nothing is kept.
        this.database.beginTransaction();
        try {
            super.upsertAll(characters);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
