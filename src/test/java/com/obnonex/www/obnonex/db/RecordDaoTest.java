/*
 * Exercises three DAOs of the app database and checks the stored rows, either through a DAO read
 * or through a count query run on the raw sql handle.
 */
package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.ExtendedRecord;
import app.data.OutboxEntry;

@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest extends Db {
    @Test
    public void characterUpsertUpdatesTheStoredCharacter() throws Exception {
        OutboxEntry character = new OutboxEntry();
        character.setStatus(12);
        character.setMessage("Ada");
        // Both entries carry status 12, which is the value findByCharacterId looks up. The second
        // upsert must therefore replace the first row rather than add another, and the row count
        // below checks that only one row remains.
        run(() -> db.getAiCharacterDaoBase().upsert(character));
        OutboxEntry renamed = new OutboxEntry();
        renamed.setStatus(12);
        renamed.setMessage("Ada L.");
        run(() -> db.getAiCharacterDaoBase().upsert(renamed));
        assertEquals("Ada L.", bg(() -> db.getAiCharacterDaoBase().findByCharacterId(12)).getMessage());
        assertEquals(1, count(sql, "SELECT count(*) FROM ai_characters"));
    }

    @Test
    public void playingOneTrackResetsTheOthersInThePlaylist() throws Exception {
        // Both tracks start in state 2. updateState(2, 1) is expected to set track 2 to 1 and put
        // the other track in the playlist back to 0.
        for (int id : new int[]{1, 2}) {
            sql.execSQL("INSERT INTO playlist (track_id, title, parent_entity_name, parent_intent, url, duration, state)"
                    + " VALUES (" + id + ", 't', 'p', 'i', 'u', 1, 2)");
        }
        run(() -> db.getPlaylistDao().updateState(2, 1));
        // Here count reads the state column of a single row, not a number of rows.
        assertEquals(1, count(sql, "SELECT state FROM playlist WHERE track_id=2"));
        assertEquals(0, count(sql, "SELECT state FROM playlist WHERE track_id=1"));
    }

    @Test
    public void liveListenEventsTrackPositionAndOnlyInactiveOnesAreCleared() throws Exception {
        ExtendedRecord event = new ExtendedRecord();
        event.setFlags(4);
        run(() -> db.getListenEventDao().insert(event));
        // The first unuploaded event then reports createdAt 30, so the third argument of
        // updatePosition(4, 90, 30) is what ends up in createdAt.
        run(() -> db.getListenEventDao().updatePosition(4, 90, 30));
        assertTrue(bg(() -> db.getListenEventDao().hasEvents(4)));
        assertEquals(30, bg(() -> db.getListenEventDao().getUnuploaded()).get(0).getCreatedAt());

        // After setActive(4), clear must keep event 4. hasEvents(5) is false because no event with
        // flags 5 was ever inserted.
        run(() -> db.getListenEventDao().setActive(4));
        run(() -> db.getListenEventDao().clear());
        assertTrue(bg(() -> db.getListenEventDao().hasEvents(4)));
        assertFalse(bg(() -> db.getListenEventDao().hasEvents(5)));
    }
}
