/*
 * Keeps listen event rows in the live_listen_event table, possibly several per station, through
 * shared compiled statements and an insertion adapter built in the constructor. The state column
 * drives the flow: setActive sets it to 1 for a station's rows, clear resets every row to 0, and
 * getUnuploaded returns exactly the rows whose state is 0. Inserts, updates and deletions each run
 * in their own transaction. Every shared statement is acquired before use and released after.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.ExtendedRecord;

public final class ListenEventDaoImpl implements ListenEventDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ExtendedRecord> recordInsertionAdapter;
    private final SharedSQLiteStatement updatePositionStatement;
    private final SharedSQLiteStatement setActiveStatement;
    private final SharedSQLiteStatement clearStatement;
    private final SharedSQLiteStatement deleteInactiveStatement;
    private final SharedSQLiteStatement deleteByIdStatement;

    public ListenEventDaoImpl(RoomDatabase database) {
        this.database = database;
        recordInsertionAdapter = new EntityInsertionAdapter<ExtendedRecord>(database) {
            @Override
            protected String createQuery() {
                // INSERT OR ABORT makes a constraint conflict throw, and insert then rolls its
                // transaction back. nullif(?, 0) turns a status of 0 into NULL for the id column.
                return "INSERT OR ABORT INTO `live_listen_event` (`station_id`,`id`,`state`,`time_spent`,`position`,`activity`,`is_uploaded`,`timestamp`) VALUES (?,nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ExtendedRecord record) {
                // Fields are bound by column position: flags to station_id, status to id, version
                // to state, created-at to time_spent, updated-at to position, message to activity,
                // retry count to is_uploaded and started-at to timestamp. getUnuploaded reads them
                // back in the same pairing.
                statement.bindLong(1, record.getFlags());
                statement.bindLong(2, record.getStatus());
                statement.bindLong(3, record.getVersion());
                statement.bindLong(4, record.getCreatedAt());
                statement.bindLong(5, record.getUpdatedAt());
                if (record.getMessage() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, record.getMessage());
                }
                statement.bindLong(7, record.getRetryCount());
                if (record.getStartedAt() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, record.getStartedAt());
                }
            }
        };
        updatePositionStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // time_spent is added to rather than replaced, while position is overwritten: a
                // row holding 30 becomes 35 after a call with timeSpent 5. Every row of the
                // station is changed.
                return "UPDATE live_listen_event set position = ?, time_spent = time_spent + ? WHERE station_id = ?";
            }
        };
        setActiveStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Marks all of a station's rows with state 1, which keeps them out of
                // getUnuploaded.
                return "UPDATE live_listen_event SET state = 1 WHERE station_id = ?";
            }
        };
        clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Resets state to 0 on every row without deleting any, so afterwards getUnuploaded
                // returns the whole table.
                return "UPDATE live_listen_event SET state = 0";
            }
        };
        deleteInactiveStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM live_listen_event WHERE state = 0";
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes by the id column, which insert fills from the record's status.
                return "DELETE FROM live_listen_event WHERE id = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back to the shared pool on every path.
        SupportSQLiteStatement statement = clearStatement.acquire();
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            clearStatement.release(statement);
        }
    }

    @Override
    public boolean hasEvents(int stationId) {
        // count(1) > 0 yields 1 when the station has at least one row and 0 otherwise, so one
        // integer row answers the question.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(1) > 0 from live_listen_event WHERE station_id = ?", 1);
        query.bindLong(1, stationId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // A cursor with no rows counts as no events.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void setActive(int stationId) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = setActiveStatement.acquire();
        statement.bindLong(1, stationId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            setActiveStatement.release(statement);
        }
    }

    @Override
    public void insert(ExtendedRecord record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // One record per transaction: an abort from a conflicting row ends the transaction
            // unsuccessfully, so nothing is kept, and the exception reaches the caller.
            recordInsertionAdapter.insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updatePosition(int stationId, long position, long timeSpent) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = updatePositionStatement.acquire();
        // Bind order follows the placeholders in the UPDATE: position first, then the time to add,
        // then the station id of the WHERE clause.
        statement.bindLong(1, position);
        statement.bindLong(2, timeSpent);
        statement.bindLong(3, stationId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updatePositionStatement.release(statement);
        }
    }

    @Override
    public void deleteById(int itemId) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteByIdStatement.acquire();
        // itemId is compared with the id column; when no row matches, nothing is deleted and
        // nothing is thrown.
        statement.bindLong(1, itemId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteByIdStatement.release(statement);
        }
    }

    @Override
    public List<ExtendedRecord> getUnuploaded() {
        // Rows are selected by state = 0 only; the is_uploaded column plays no part in the filter.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from live_listen_event WHERE state = 0", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<ExtendedRecord> records;
        try {
            // Columns are located by name, so the order SELECT * yields does not matter, and a
            // missing column makes getColumnIndexOrThrow throw.
            int stationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "station_id");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int timeSpentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_spent");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int activityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "activity");
            int isUploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_uploaded");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            records = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ExtendedRecord record = new ExtendedRecord();
                // Each column is read back into the field insert bound it from, so a stored record
                // comes back with the same values.
                record.setFlags(cursor.getInt(stationIdIndex));
                record.setStatus(cursor.getInt(idIndex));
                record.setVersion(cursor.getInt(stateIndex));
                record.setCreatedAt(cursor.getLong(timeSpentIndex));
                record.setUpdatedAt(cursor.getLong(positionIndex));
                record.setMessage(cursor.isNull(activityIndex) ? null : cursor.getString(activityIndex));
                record.setRetryCount(cursor.getInt(isUploadedIndex));
                // activity and timestamp are the nullable columns; a NULL in either stays null
                // instead of being read as a value.
                record.setStartedAt(cursor.isNull(timestampIndex) ? null : Long.valueOf(cursor.getLong(timestampIndex)));
                records.add(record);
            }
        } finally {
            cursor.close();
            // The cursor is closed and the query released even when reading throws; records is
            // returned only after a full read.
            query.release();
        }
        return records;
    }
}
