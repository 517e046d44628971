/*
 * Runs the GameDao queries on a RoomDatabase through hand-written statements. Each write goes
 * through an insertion adapter or a shared prepared statement inside a transaction. Each read is
 * wrapped in LiveData from the database's InvalidationTracker, which re-runs the query whenever
 * its table changes while the LiveData is observed. The three puzzle lookups share one helper,
 * puzzleLiveData, for building and mapping their results.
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

import com.obnonex.www.obnonex.data.Puzzle;
import com.obnonex.www.obnonex.game.Game;
import com.obnonex.www.obnonex.game.RankItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-backed GameDao over the game, puzzle and leader_board tables.
 */
public final class GameDaoImpl implements GameDao {
    private final RoomDatabase __db;

    /**
     * Prepared INSERT OR REPLACE for puzzle rows, reused across calls so repeated inserts do not
     * compile the SQL again.
     */
    private final EntityInsertionAdapter<Puzzle> __insertionAdapterOfPuzzle;

    private final EntityInsertionAdapter<Game> __insertionAdapterOfGame;

    private final EntityInsertionAdapter<RankItem> __insertionAdapterOfRankItem;

    /**
     * The UPDATE and DELETE are shared statements in the same way: every use must acquire the
     * statement and then release it.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkPlayed;

    private final SharedSQLiteStatement __preparedStmtOfDeleteRankings;

    public GameDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPuzzle = new EntityInsertionAdapter<Puzzle>(__db) {
            @Override
            protected String createQuery() {
                // OR REPLACE means a puzzle with a stored puzzle_id overwrites the whole row,
                // played flag included, so re-inserting a puzzle whose isPlayed() is false resets
                // a stored played = 1 back to 0.
                return "INSERT OR REPLACE INTO `puzzle` (`puzzle_id`,`game_id`,`letters`,`answer`,`audio_url`,`image_url`,`played`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Puzzle value) {
                stmt.bindLong(1, value.getPuzzleId());
                bindText(stmt, 2, value.getGameId());
                bindText(stmt, 3, value.getLetters());
                bindText(stmt, 4, value.getAnswer());
                bindText(stmt, 5, value.getAudioUrl());
                bindText(stmt, 6, value.getImageUrl());
                // The boolean is stored as 1 or 0, which the played = 0 filters in the queries
                // rely on.
                stmt.bindLong(7, value.isPlayed() ? 1 : 0);
            }
        };
        this.__insertionAdapterOfGame = new EntityInsertionAdapter<Game>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `game` (`game_id`,`name`,`icon_url`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Game value) {
                bindText(stmt, 1, value.getGameId());
                bindText(stmt, 2, value.getName());
                bindText(stmt, 3, value.getIconUrl());
            }
        };
        this.__insertionAdapterOfRankItem = new EntityInsertionAdapter<RankItem>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `leader_board` (`user_id`,`game_id`,`rank`,`score`,`name`,`picture`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, RankItem value) {
                stmt.bindLong(1, value.getUserId());
                bindText(stmt, 2, value.getGameId());
                stmt.bindLong(3, value.getRank());
                stmt.bindLong(4, value.getScore());
                bindText(stmt, 5, value.getName());
                bindText(stmt, 6, value.getPicture());
            }
        };
        this.__preparedStmtOfMarkPlayed = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE puzzle SET played = 1 WHERE puzzle_id = ?";
            }
        };
        this.__preparedStmtOfDeleteRankings = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every leaderboard row; replaceRankings uses it before inserting the new
                // rows.
                return "DELETE FROM leader_board";
            }
        };
    }

    /**
     * Binds a nullable string: null becomes SQL NULL, because bindString does not accept null.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public LiveData<Puzzle> getCurrentPuzzle() {
        // With puzzles 3 (played) and 5 and 7 (unplayed), this yields 5. Once 5 is marked played,
        // the LiveData re-runs and yields 7.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM puzzle WHERE played = 0 ORDER BY puzzle_id LIMIT 1", 0);
        return puzzleLiveData(_statement);
    }

    @Override
    public LiveData<Puzzle> get(int puzzleId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM puzzle WHERE puzzle_id = ?", 1);
        _statement.bindLong(1, puzzleId);
        return puzzleLiveData(_statement);
    }

    @Override
    public LiveData<Puzzle> getNextPuzzle(int puzzleId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM puzzle WHERE played = 0 AND puzzle_id > ? ORDER BY puzzle_id LIMIT 1", 1);
        // Continuing that example, getNextPuzzle(5) gives 7 and getNextPuzzle(7) gives null;
        // played puzzles in between are skipped.
        _statement.bindLong(1, puzzleId);
        return puzzleLiveData(_statement);
    }

    /**
     * The caller binds the statement once, and the query re-runs on every change to the puzzle
     * table. The statement must therefore stay acquired for the LiveData's whole life, and it is
     * released only when the callable is finalized.
     */
    private LiveData<Puzzle> puzzleLiveData(final RoomSQLiteQuery _statement) {
        return __db.getInvalidationTracker().createLiveData(new String[]{"puzzle"}, false,
                new Callable<Puzzle>() {
            @Override
            public Puzzle call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // When no row matches, the result is null rather than an empty Puzzle, so
                    // observers must handle null.
                    if (!_cursor.moveToFirst()) {
                        return null;
                    }
                    final Puzzle _result = new Puzzle();
                    // Column indexes are looked up by name, so the mapping does not depend on the
                    // column order in the table.
                    _result.setPuzzleId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "puzzle_id")));
                    _result.setGameId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "game_id")));
                    _result.setLetters(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "letters")));
                    _result.setAnswer(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "answer")));
                    _result.setAudioUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url")));
                    _result.setImageUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "image_url")));
                    // Any nonzero played value reads as true.
                    _result.setPlayed(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "played")) != 0);
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when getColumnIndexOrThrow throws
                    // for a missing column.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<Integer> countUnplayed(String gameId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM puzzle WHERE played = 0 AND game_id = ?", 1);
        // A null gameId binds as NULL, and game_id = NULL is never true in SQL, so the count is
        // then 0.
        if (gameId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, gameId);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"puzzle"}, false,
                new Callable<Integer>() {
            @Override
            public Integer call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // COUNT(*) always returns one row; the 0 fallback only covers an empty cursor.
                    return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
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

    @Override
    public void markPlayed(int puzzleId) {
        // Room's guard, which throws if this blocking write runs inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkPlayed.acquire();
        _stmt.bindLong(1, puzzleId);
        // The update runs in its own transaction. A puzzle_id that is not stored changes no row
        // and raises nothing. After the commit the puzzle table is invalidated, so
        // getCurrentPuzzle observers move on.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The shared statement is released in finally, so it is returned even when the update
            // throws.
            __preparedStmtOfMarkPlayed.release(_stmt);
        }
    }

    @Override
    public void insertPuzzles(List<Puzzle> puzzles) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction: if one puzzle fails, none are kept. An empty
            // list commits nothing.
            __insertionAdapterOfPuzzle.insert(puzzles);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<Game> getGame(String gameId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM game WHERE game_id = ?", 1);
        if (gameId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, gameId);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"game"}, false,
                new Callable<Game>() {
            @Override
            public Game call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // An unknown gameId gives null.
                    if (!_cursor.moveToFirst()) {
                        return null;
                    }
                    final Game _result = new Game();
                    _result.setGameId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "game_id")));
                    _result.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
                    _result.setIconUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url")));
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

    @Override
    public void insertGame(Game game) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfGame.insert(game);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<RankItem>> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM leader_board ORDER BY rank", 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"leader_board"}, false,
                new Callable<List<RankItem>>() {
            @Override
            public List<RankItem> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // An empty leaderboard gives an empty list, never null, and the rows come in
                    // ascending rank.
                    final List<RankItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RankItem _item = new RankItem();
                        _item.setUserId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "user_id")));
                        _item.setGameId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "game_id")));
                        _item.setRank(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "rank")));
                        _item.setScore(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "score")));
                        _item.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
                        _item.setPicture(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "picture")));
                        _result.add(_item);
                    }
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

    @Override
    public void replaceRankings(List<RankItem> rankings) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // The delete and the inserts share one transaction. If an insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the delete back, which
        // leaves the old leaderboard in place. getAll observers re-run after the commit and see
        // the new rows, not the emptied table. An empty rankings list leaves the table empty.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRankings.acquire();
        try {
            _stmt.executeUpdateDelete();
            __insertionAdapterOfRankItem.insert(rankings);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteRankings.release(_stmt);
        }
    }
}
