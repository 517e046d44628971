package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.data.Badge;
import o1.B_2;
import o1.k_2;
import o1.s_2;
import o1.v_2;
import r1.a_2;
import r1.b_2;
import t1.l_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes the `category` table as Badge objects, even though it implements
 * AiCharacterDao. Badge fields map to columns by position, not by name: width is `_id`, height is
 * `category_id`, title is `category_name`, subtitle is `img_url`, icon is `icon_url`, color is
 * `description` and order is `client_flags`.
 */
public final class CategoryDaoImpl implements AiCharacterDao {
    private final s_2 __db;

    private final k_2<Badge> __insertionAdapterOfBadge;

    private final B_2 __preparedStmtOfDeleteAll;

    public CategoryDaoImpl(final s_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfBadge = new k_2<Badge>(__db) {
            @Override
            protected String e() {
                // nullif turns a width of 0 into NULL for `_id`, so unsaved badges do not all
                // claim key 0. Any other width replaces the row that already holds that `_id`.
                return "INSERT OR REPLACE INTO `category` (`_id`,`category_id`,`category_name`,`img_url`,`icon_url`,`description`,`client_flags`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void i(final l_2 statement, final Badge value) {
                // Bind indices 1 to 7 follow the column list in the SQL above. Reordering one side
                // without the other shifts every value into the wrong column without an error.
                statement.C0(1, value.getWidth());
                statement.C0(2, value.getHeight());
                // Null strings are bound as explicit NULLs. The int fields are always bound as
                // numbers.
                if (value.getTitle() == null) {
                    statement.W0(3);
                } else {
                    statement.s0(3, value.getTitle());
                }
                if (value.getSubtitle() == null) {
                    statement.W0(4);
                } else {
                    statement.s0(4, value.getSubtitle());
                }
                if (value.getIcon() == null) {
                    statement.W0(5);
                } else {
                    statement.s0(5, value.getIcon());
                }
                if (value.getColor() == null) {
                    statement.W0(6);
                } else {
                    statement.s0(6, value.getColor());
                }
                statement.C0(7, value.getOrder());
            }
        };
        this.__preparedStmtOfDeleteAll = new B_2(__db) {
            @Override
            public String e() {
                // No WHERE clause, so every category row is removed.
                final String query = "DELETE FROM category";
                return query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // The inner finally runs whether the delete succeeds or throws. The outer finally passes
        // stmt to h even when an earlier step throws.
        __db.d();
        final l_2 stmt = __preparedStmtOfDeleteAll.b();
        try {
            __db.e();
            try {
                stmt.w();
                // Placed after stmt.w(), so it is skipped when the delete throws.
                __db.E();
            } finally {
                __db.i();
            }
        } finally {
            __preparedStmtOfDeleteAll.h(stmt);
        }
    }

    @Override
    public void insertAll(final List<Badge> categories) {
        // The whole list goes through a single j call between e and i. E is reached only if j
        // returns normally.
        __db.d();
        __db.e();
        try {
            __insertionAdapterOfBadge.j(categories);
            __db.E();
        } finally {
            __db.i();
        }
    }

    @Override
    public LiveData<List<Badge>> getByClientFlags(int groupFlags) {
        // Matches rows sharing at least one set bit with groupFlags. With groupFlags 6 (binary
        // 110), client_flags 4 gives 4 & 6 = 4 and is kept, while client_flags 1 gives 0 and is
        // dropped. A groupFlags of 0 matches nothing.
        final v_2 _statement = v_2.f("SELECT * FROM category where (client_flags & ?) > 0", 1);
        _statement.C0(1, groupFlags);
        return __db.m().e(new String[]{"category"}, false, new Callable<List<Badge>>() {
            @Override
            public List<Badge> call() {
                final Cursor _cursor = b_2.b(__db, _statement, false, null);
                try {
                    // These names must stay in step with the INSERT column list. The variable
                    // names follow Badge getters, not the columns.
                    final int _cursorIndexOfWidth = a_2.e(_cursor, "_id");
                    final int _cursorIndexOfHeight = a_2.e(_cursor, "category_id");
                    final int _cursorIndexOfTitle = a_2.e(_cursor, "category_name");
                    final int _cursorIndexOfSubtitle = a_2.e(_cursor, "img_url");
                    final int _cursorIndexOfIcon = a_2.e(_cursor, "icon_url");
                    final int _cursorIndexOfColor = a_2.e(_cursor, "description");
                    final int _cursorIndexOfOrder = a_2.e(_cursor, "client_flags");
                    // Pre-sized to the row count, so an empty result gives an empty list, not
                    // null.
                    final List<Badge> _result = new ArrayList<Badge>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Badge _item;
                        _item = new Badge();
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        _item.setWidth(_tmpWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        _item.setHeight(_tmpHeight);
                        final String _tmpTitle;
                        // Text columns may hold NULL and come back as null. The int columns are
                        // read without an isNull check.
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _item.setTitle(_tmpTitle);
                        final String _tmpSubtitle;
                        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                            _tmpSubtitle = null;
                        } else {
                            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                        }
                        _item.setSubtitle(_tmpSubtitle);
                        final String _tmpIcon;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        _item.setIcon(_tmpIcon);
                        final String _tmpColor;
                        if (_cursor.isNull(_cursorIndexOfColor)) {
                            _tmpColor = null;
                        } else {
                            _tmpColor = _cursor.getString(_cursorIndexOfColor);
                        }
                        _item.setColor(_tmpColor);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        _item.setOrder(_tmpOrder);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so a failing setter does not leave the cursor open.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.v();
            }
        });
    }

    @Override
    public LiveData<List<Badge>> getAll() {
        // Same mapping as getByClientFlags, with no filter and no ORDER BY, so the order of rows
        // is not fixed.
        final v_2 _statement = v_2.f("SELECT * FROM category", 0);
        return __db.m().e(new String[]{"category"}, false, new Callable<List<Badge>>() {
            @Override
            public List<Badge> call() {
                final Cursor _cursor = b_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfWidth = a_2.e(_cursor, "_id");
                    final int _cursorIndexOfHeight = a_2.e(_cursor, "category_id");
                    final int _cursorIndexOfTitle = a_2.e(_cursor, "category_name");
                    final int _cursorIndexOfSubtitle = a_2.e(_cursor, "img_url");
                    final int _cursorIndexOfIcon = a_2.e(_cursor, "icon_url");
                    final int _cursorIndexOfColor = a_2.e(_cursor, "description");
                    final int _cursorIndexOfOrder = a_2.e(_cursor, "client_flags");
                    final List<Badge> _result = new ArrayList<Badge>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Badge _item;
                        _item = new Badge();
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        _item.setWidth(_tmpWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        _item.setHeight(_tmpHeight);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _item.setTitle(_tmpTitle);
                        final String _tmpSubtitle;
                        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                            _tmpSubtitle = null;
                        } else {
                            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                        }
                        _item.setSubtitle(_tmpSubtitle);
                        final String _tmpIcon;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        _item.setIcon(_tmpIcon);
                        final String _tmpColor;
                        if (_cursor.isNull(_cursorIndexOfColor)) {
                            _tmpColor = null;
                        } else {
                            _tmpColor = _cursor.getString(_cursorIndexOfColor);
                        }
                        _item.setColor(_tmpColor);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        _item.setOrder(_tmpOrder);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.v();
            }
        });
    }

    /**
     * Returns an immutable empty list. Callers cannot add to it.
     */
    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
