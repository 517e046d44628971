package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnonex.www.obnonex.data.Puzzle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.database.dao.GameDao;

@RunWith(RobolectricTestRunner.class)
public class GameDaoTest {

    @After
    public void tearDown() throws Exception {
        Db.reset();
    }

    /** The current puzzle is the first unplayed one; the next one skips played puzzles. */
    @Test
    public void playedPuzzlesAreSkipped() throws Exception {
        GameDao dao = ObnonexDatabase.getInstance(RuntimeEnvironment.getApplication()).puzzleDao();
        List<Puzzle> puzzles = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            Puzzle puzzle = new Puzzle();
            puzzle.setPuzzleId(id);
            puzzle.setGameId("g");
            puzzle.setPlayed(id == 2);
            puzzles.add(puzzle);
        }
        Db.run(() -> dao.insertPuzzles(puzzles));
        assertEquals(1, Db.value(dao.getCurrentPuzzle()).getPuzzleId());
        assertEquals(3, Db.value(dao.getNextPuzzle(1)).getPuzzleId());
        assertEquals(2, (int) Db.value(dao.countUnplayed("g")));

        Db.run(() -> dao.markPlayed(1));
        assertEquals(3, Db.value(dao.getCurrentPuzzle()).getPuzzleId());
        assertNull(Db.value(dao.getNextPuzzle(3)));
    }
}
