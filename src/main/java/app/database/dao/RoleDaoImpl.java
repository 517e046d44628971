/*
 * Implements RoleDao: writes PageWindow objects into the role table and reads roles back joined
 * with user rows. insert and deleteByChannel each run in their own transaction. They reuse an
 * insertion adapter and a shared delete statement built in the constructor. getRolesWithUsers
 * binds channel and language into a pooled query and returns LiveData that re-runs it whenever
 * role or user changes. Each row becomes a ResourceLookup that pairs a PageWindow with a User.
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

import app.data.PageWindow;
import app.data.ResourceLookup;
import com.obnonex.www.obnonex.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps no query results; each LiveData re-reads SQLite after the tables change.
 */
public final class RoleDaoImpl implements RoleDao {
    private final RoomDatabase __db;

    /**
     * Turns each PageWindow into one INSERT OR REPLACE on role; shared by every insert call.
     */
    private final EntityInsertionAdapter<PageWindow> __insertionAdapterOfPageWindow;

    /**
     * Compiled on first use and reused for each deleteByChannel call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByChannel;

    public RoleDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPageWindow = new EntityInsertionAdapter<PageWindow>(__db) {
            // nullif turns a 0 id into NULL so SQLite assigns a new row id
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `role` (`id`,`type`,`channel_id`,`user_id`,`language`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, PageWindow value) {
                bindEntity(stmt, value);
            }

            // Field-to-column mapping: count to id, total to type, label to channel_id, index to
            // user_id, limit to language. A PageWindow with count 12 therefore overwrites role 12,
            // while count 0 adds a row.
            protected void bindEntity(SupportSQLiteStatement stmt, PageWindow value) {
                stmt.bindLong(1, value.getCount());
                stmt.bindLong(2, value.getTotal());
                // Only label is checked for null; the other four values are bound with bindLong
                // directly.
                if (value.getLabel() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLabel());
                }
                stmt.bindLong(4, value.getIndex());
                stmt.bindLong(5, value.getLimit());
            }
        };
        this.__preparedStmtOfDeleteByChannel = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM role WHERE channel_id=?";
                return _query;
            }
        };
    }

    @Override
    public void insert(List<PageWindow> channels) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter acquires its statement once, rebinds it for each element and runs one
            // insert per element.
            __insertionAdapterOfPageWindow.insert(channels);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<ResourceLookup>> getRolesWithUsers(String channelId, int language) {
        final String _sql = "SELECT DISTINCT role.*, user._id as user__id, user.user_id as user_user_id, user.bio as user_bio,user.blocking as user_blocking, user.first_name as user_first_name, user.flags as user_flags, user.followers_count as user_followers_count, user.following as user_following, user.following_count as user_following_count, user.last_name as user_last_name, user.picture as user_picture, user.rank as user_rank, user.subscription_count as user_subscription_count, user.time_created as user_time_created, user.weight as user_weight FROM role join user on user.user_id = role.user_id WHERE role.channel_id=? and role.language=? ORDER BY role.type";
        // Two argument slots: 1 for channel_id and 2 for language. The query stays bound for as
        // long as the LiveData's callable lives.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (channelId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, channelId);
        }
        _argIndex = 2;
        // language is a primitive int, so it is bound with no null branch.
        _statement.bindLong(_argIndex, language);
        // Any write to role or user re-runs call(), including this DAO's own insert and
        // deleteByChannel.
        return __db.getInvalidationTracker().createLiveData(new String[]{"role",
                "user"}, false, new Callable<List<ResourceLookup>>() {
            @Override
            public List<ResourceLookup> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // role.* supplies id, type, channel_id, user_id and language. The aliases keep
                    // the two tables apart, for example user_id (the role column) versus
                    // user_user_id (the user column).
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "user__id");
                    final int _cursorIndexOfUserId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_id");
                    final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "user_bio");
                    final int _cursorIndexOfBlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "user_blocking");
                    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_first_name");
                    final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "user_flags");
                    final int _cursorIndexOfFriends = CursorUtil.getColumnIndexOrThrow(_cursor, "user_followers_count");
                    final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "user_following");
                    final int _cursorIndexOfSessions = CursorUtil.getColumnIndexOrThrow(_cursor, "user_following_count");
                    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_last_name");
                    final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "user_picture");
                    final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "user_rank");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "user_subscription_count");
                    final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "user_time_created");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "user_weight");
                    // Sized to the row count; the returned list is never null and is empty when no
                    // roles match.
                    final List<ResourceLookup> _result = new ArrayList<ResourceLookup>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final PageWindow _tmpPageWindow;
                        // A PageWindow is built unless all five role columns are NULL; in that
                        // case this half of the pair is null.
                        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfChannelId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfLanguage))) {
                            _tmpPageWindow = new PageWindow();
                            // For a row with id 5, type 2, channel_id "c1", user_id 7 and language
                            // 1, this gives count 5, total 2, label "c1", index 7 and limit 1.
                            _tmpPageWindow.setCount(_cursor.getInt(_cursorIndexOfId));
                            _tmpPageWindow.setTotal(_cursor.getInt(_cursorIndexOfType));
                            final String _tmpLabel;
                            if (_cursor.isNull(_cursorIndexOfChannelId)) {
                                _tmpLabel = null;
                            } else {
                                _tmpLabel = _cursor.getString(_cursorIndexOfChannelId);
                            }
                            _tmpPageWindow.setLabel(_tmpLabel);
                            _tmpPageWindow.setIndex(_cursor.getInt(_cursorIndexOfUserId));
                            _tmpPageWindow.setLimit(_cursor.getInt(_cursorIndexOfLanguage));
                        }  else  {
                            _tmpPageWindow = null;
                        }
                        final User _tmpProfile;
                        // Same rule for the user: a User is built unless all fifteen user_ columns
                        // are NULL.
                        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfUserId_1) && _cursor.isNull(_cursorIndexOfBio) && _cursor.isNull(_cursorIndexOfBlocking) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfFlags) && _cursor.isNull(_cursorIndexOfFriends) && _cursor.isNull(_cursorIndexOfFollowing) && _cursor.isNull(_cursorIndexOfSessions) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfPicture) && _cursor.isNull(_cursorIndexOfRank) && _cursor.isNull(_cursorIndexOfLevel) && _cursor.isNull(_cursorIndexOfLastUpdated) && _cursor.isNull(_cursorIndexOfWeight))) {
                            // Mapping: user__id to index, user_user_id to userId, bio, blocking to
                            // followers, first_name, flags to uploadCount, followers_count to
                            // friends, following, following_count to sessions, last_name, picture,
                            // rank to age, subscription_count to level, time_created to
                            // lastUpdated, weight to rating.
                            _tmpProfile = new User();
                            _tmpProfile.setIndex(_cursor.getInt(_cursorIndexOfId_1));
                            _tmpProfile.setUserId(_cursor.getInt(_cursorIndexOfUserId_1));
                            final String _tmpBio;
                            if (_cursor.isNull(_cursorIndexOfBio)) {
                                _tmpBio = null;
                            } else {
                                _tmpBio = _cursor.getString(_cursorIndexOfBio);
                            }
                            _tmpProfile.setBio(_tmpBio);
                            final Integer _tmpFollowers;
                            // Boxed fields such as this one become null for a NULL column. index,
                            // userId, uploadCount, age and lastUpdated are read directly with no
                            // null check.
                            if (_cursor.isNull(_cursorIndexOfBlocking)) {
                                _tmpFollowers = null;
                            } else {
                                _tmpFollowers = _cursor.getInt(_cursorIndexOfBlocking);
                            }
                            _tmpProfile.setFollowers(_tmpFollowers);
                            final String _tmpFirstName;
                            if (_cursor.isNull(_cursorIndexOfFirstName)) {
                                _tmpFirstName = null;
                            } else {
                                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                            }
                            _tmpProfile.setFirstName(_tmpFirstName);
                            _tmpProfile.setUploadCount(_cursor.getInt(_cursorIndexOfFlags));
                            final Integer _tmpFriends;
                            if (_cursor.isNull(_cursorIndexOfFriends)) {
                                _tmpFriends = null;
                            } else {
                                _tmpFriends = _cursor.getInt(_cursorIndexOfFriends);
                            }
                            _tmpProfile.setFriends(_tmpFriends);
                            final Integer _tmpFollowing;
                            if (_cursor.isNull(_cursorIndexOfFollowing)) {
                                _tmpFollowing = null;
                            } else {
                                _tmpFollowing = _cursor.getInt(_cursorIndexOfFollowing);
                            }
                            _tmpProfile.setFollowing(_tmpFollowing);
                            final Integer _tmpSessions;
                            if (_cursor.isNull(_cursorIndexOfSessions)) {
                                _tmpSessions = null;
                            } else {
                                _tmpSessions = _cursor.getInt(_cursorIndexOfSessions);
                            }
                            _tmpProfile.setSessions(_tmpSessions);
                            final String _tmpLastName;
                            if (_cursor.isNull(_cursorIndexOfLastName)) {
                                _tmpLastName = null;
                            } else {
                                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                            }
                            _tmpProfile.setLastName(_tmpLastName);
                            final String _tmpPicture;
                            if (_cursor.isNull(_cursorIndexOfPicture)) {
                                _tmpPicture = null;
                            } else {
                                _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
                            }
                            _tmpProfile.setPicture(_tmpPicture);
                            _tmpProfile.setAge(_cursor.getInt(_cursorIndexOfRank));
                            final Integer _tmpLevel;
                            if (_cursor.isNull(_cursorIndexOfLevel)) {
                                _tmpLevel = null;
                            } else {
                                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                            }
                            _tmpProfile.setLevel(_tmpLevel);
                            // time_created is read as a long, so values outside the int range keep
                            // their full width.
                            _tmpProfile.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
                            final Double _tmpRating;
                            if (_cursor.isNull(_cursorIndexOfWeight)) {
                                _tmpRating = null;
                            } else {
                                // weight is the only column read as a floating-point value, stored
                                // as a boxed Double.
                                _tmpRating = _cursor.getDouble(_cursorIndexOfWeight);
                            }
                            _tmpProfile.setRating(_tmpRating);
                        }  else  {
                            _tmpProfile = null;
                        }
                        // Each row yields one ResourceLookup, even if both of its halves ended up
                        // null.
                        final ResourceLookup _item = new ResourceLookup();
                        _item.setPageWindow(_tmpPageWindow);
                        _item.setProfile(_tmpProfile);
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

    @Override
    public void deleteByChannel(String channelId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChannel.acquire();
        int _argIndex = 1;
        if (channelId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, channelId);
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
            // Released in the outer finally so a failed delete still frees the shared statement.
            __preparedStmtOfDeleteByChannel.release(_stmt);
        }
    }

    /**
     * Returns the shared immutable empty list; trying to add to it throws
     * UnsupportedOperationException.
     */
    public static List getEmptyList() {
        return Collections.emptyList();
    }
}
