package app.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obnonex.www.obnonex.data.Puzzle;
import com.obnonex.www.obnonex.game.Game;
import com.obnonex.www.obnonex.game.RankItem;

import java.util.List;

/**
 * The game, puzzle and leader_board tables. ObnonexDatabase hands it out as gameDao(), puzzleDao()
 * and rankingDao().
 */
@Dao
public interface GameDao {
    /** The first puzzle not yet started, or null when every stored puzzle has been played. */
    @Query("SELECT * FROM puzzle WHERE played = 0 ORDER BY puzzle_id LIMIT 1")
    LiveData<Puzzle> getCurrentPuzzle();

    @Query("SELECT * FROM puzzle WHERE puzzle_id = :puzzleId")
    LiveData<Puzzle> get(int puzzleId);

    /** The first unplayed puzzle after the given one, or null when it was the last. */
    @Query("SELECT * FROM puzzle WHERE played = 0 AND puzzle_id > :puzzleId ORDER BY puzzle_id LIMIT 1")
    LiveData<Puzzle> getNextPuzzle(int puzzleId);

    @Query("SELECT COUNT(*) FROM puzzle WHERE played = 0 AND game_id = :gameId")
    LiveData<Integer> countUnplayed(String gameId);

    @Query("UPDATE puzzle SET played = 1 WHERE puzzle_id = :puzzleId")
    void markPlayed(int puzzleId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPuzzles(List<Puzzle> puzzles);

    @Query("SELECT * FROM game WHERE game_id = :gameId")
    LiveData<Game> getGame(String gameId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGame(Game game);

    @Query("SELECT * FROM leader_board ORDER BY rank")
    LiveData<List<RankItem>> getAll();

    /** Drops the stored leaderboard and stores the given rows in its place. */
    @Transaction
    void replaceRankings(List<RankItem> rankings);
}
