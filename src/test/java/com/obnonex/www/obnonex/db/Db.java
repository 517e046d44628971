package com.obnonex.www.obnonex.db;

import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: Room refuses queries on the main thread, so DAO calls run on a worker. A DAO test
 * extends it to have its own database open (not the one an earlier test left), closed after it.
 */
public class Db {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    ObnonexDatabase db;
    SupportSQLiteDatabase sql;

    @Before
    public void open() throws Exception {
        reset();
        db = ObnonexDatabase.getInstance(RuntimeEnvironment.getApplication());
        sql = bg(() -> db.getOpenHelper().getWritableDatabase());
    }

    @After
    public void close() throws Exception {
        reset();
    }

    static <T> T bg(Callable<T> call) throws Exception {
        return worker.submit(call).get();
    }

    static void run(Runnable r) throws Exception {
        worker.submit(r).get();
    }

    /** The first value the LiveData delivers on the main looper. */
    @SuppressWarnings("unchecked")
    static <T> T value(LiveData<T> data) throws InterruptedException {
        final Object[] box = new Object[1];
        final boolean[] set = new boolean[1];
        Observer<T> observer = v -> { box[0] = v; set[0] = true; };
        data.observeForever(observer);
        for (int i = 0; i < 500 && !set[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        data.removeObserver(observer);
        return (T) box[0];
    }

    static long count(SupportSQLiteDatabase db, String sql) {
        try (Cursor c = db.query(sql)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Forgets the singleton, so the next test opens its own file. It is left open: tasks an
     * earlier test started may still be opening or writing it, and Room's close waits on an open
     * that waits on close, or breaks a write's transaction and leaves its lock.
     */
    public static void reset() throws Exception {
        Field f = ObnonexDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
