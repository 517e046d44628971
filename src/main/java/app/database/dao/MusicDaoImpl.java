/*
 * Room implementation of the music DAO over the music table: bulk insert-or-replace, delete of
 * every row, and an observable select of all rows. The insertion adapter and the delete statement
 * are built once in the constructor and reused. Each write runs in its own transaction and first
 * asserts that it is not inside a suspending transaction. Rows map to EpisodeInfo through getter
 * and setter pairs whose names differ from the column names. The insert binding and the read
 * mapping use the same pairing, so a row read back fills the same properties that were written.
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

import app.data.EpisodeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MusicDaoImpl implements MusicDao {
  private final RoomDatabase database;

  // Compiles the INSERT OR REPLACE statement once and binds one EpisodeInfo per row.
  private final EntityInsertionAdapter __insertionAdapterOfEpisodeInfo;

  // Shared DELETE statement. Each call acquires it and releases it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MusicDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfEpisodeInfo = new EntityInsertionAdapter<EpisodeInfo>(database) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing key replace that row instead of
        // failing. Placeholders 1 to 6 follow the column list in order.
        return "INSERT OR REPLACE INTO `music` (`_id`,`music_id`,`title`,`audio_url`,`img_url`,`category`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, EpisodeInfo value) {
        // rank is a nullable Integer, and null binds SQL NULL to _id.
        if (value.getRank() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getRank());
        }
        // music_id is bound from getDuration with no null check.
        statement.bindLong(2, value.getDuration());
        if (value.getDescription() == null) {
          statement.bindNull(3);
        } else {
          // title comes from getDescription.
          statement.bindString(3, value.getDescription());
        }
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          // audio_url comes from getName, and img_url from getImage below.
          statement.bindString(4, value.getName());
        }
        if (value.getImage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getImage());
        }
        if (value.getUrl() == null) {
          statement.bindNull(6);
        } else {
          // category comes from getUrl, which closes the pairing that getAll reverses.
          statement.bindString(6, value.getUrl());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM music";
        return _query;
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    // Throws when called from within a suspending transaction, because this call blocks.
    this.database.assertNotSuspendingTransaction();
    // The outer finally releases the shared statement even if beginning or ending the transaction
    // throws, so later calls can acquire it again.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    try {
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // Marked successful only after the delete runs. If executeUpdateDelete throws,
        // endTransaction rolls the transaction back.
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<EpisodeInfo> categories) {
    this.database.assertNotSuspendingTransaction();
    // All rows go in one transaction. A failure part way through rolls back the rows already
    // inserted.
    this.database.beginTransaction();
    try {
      this.__insertionAdapterOfEpisodeInfo.insert(categories);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<EpisodeInfo>> getAll() {
    final String _sql = "SELECT * FROM music";
    // The statement is acquired from Room's pool once and reused each time the query runs again.
    // The Callable's finalize returns it when the Callable is garbage-collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"music"}, false, new Callable<List<EpisodeInfo>>() {
      @Override
      public List<EpisodeInfo> call() {
        final Cursor _cursor = DBUtil.query(MusicDaoImpl.this.database, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails the query if the table lacks any of these columns, unlike
          // the lenient lookup used for raw queries.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "music_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final List<EpisodeInfo> _result = new ArrayList<EpisodeInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EpisodeInfo _item;
            _item = new EpisodeInfo();
            final Integer _tmpRank;
            // _id may be NULL and then stays null in rank. music_id below is read as an int with
            // no null check.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpRank = null;
            } else {
              _tmpRank = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setRank(_tmpRank);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfMusicId);
            _item.setDuration(_tmpDuration);
            final String _tmpDescription;
            // Each String column below keeps SQL NULL as null, and the setters mirror the insert
            // binding.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfAudioUrl)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfAudioUrl);
            }
            _item.setName(_tmpName);
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImgUrl)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImgUrl);
            }
            _item.setImage(_tmpImage);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            _item.setUrl(_tmpUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query statement when the Callable is collected.
        _statement.release();
      }
    });
  }
}
