/*
 * Defines the Room table of search suggestions, one row per distinct intent data string. Each row
 * holds a required first text line, an optional second line and icon, and an int last-search
 * value. The column names follow Android's SearchManager suggestion columns, with BaseColumns._ID
 * as the key. The unique index on suggest_intent_data makes a second row with the same intent data
 * a constraint conflict.
 */
package com.obnonex.www.obnonex.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import android.provider.BaseColumns;
import androidx.annotation.NonNull;

@Entity(tableName = "search_suggestion",
        indices = { @Index(value = "suggest_intent_data", unique = true) } )
public class SearchSuggestionEntity {

    // Room generates this key on insert while the field still holds 0, the default of a new
    // object.
    @ColumnInfo(name = BaseColumns._ID)
    @PrimaryKey(autoGenerate = true) private int id;

    @ColumnInfo(name = "suggest_intent_data") @NonNull private String suggestColumnIntentData;

    @ColumnInfo(name = "suggest_text_1") @NonNull private String suggestColumnText1;

    @ColumnInfo(name = "suggest_text_2") private String suggestColumnText2;

    @ColumnInfo(name = "suggest_icon_1") private String suggestColumnIcon1;

    @ColumnInfo(name = "last_search_ts") @NonNull private int lastSearchTimestamp;

    public Integer getId() {
        return id;
    }

    // The Integer argument is unboxed, so passing null throws a NullPointerException.
    public void setId(Integer id) {
        this.id = id;
    }

    @NonNull
    public String getSuggestColumnText1() {
        return suggestColumnText1;
    }

    public void setSuggestColumnText1(@NonNull String suggestColumnText1) {
        this.suggestColumnText1 = suggestColumnText1;
    }

    // This column and suggest_icon_1 are not marked NonNull, so their getters may return null.
    public String getSuggestColumnText2() {
        return suggestColumnText2;
    }

    public void setSuggestColumnText2(String suggestColumnText2) {
        this.suggestColumnText2 = suggestColumnText2;
    }

    public String getSuggestColumnIcon1() {
        return suggestColumnIcon1;
    }

    public void setSuggestColumnIcon1(String suggestColumnIcon1) {
        this.suggestColumnIcon1 = suggestColumnIcon1;
    }

    @NonNull
    public String getSuggestColumnIntentData() {
        return suggestColumnIntentData;
    }

    public void setSuggestColumnIntentData(@NonNull String suggestColumnIntentData) {
        this.suggestColumnIntentData = suggestColumnIntentData;
    }

    @NonNull
    public int getLastSearchTimestamp() {
        return lastSearchTimestamp;
    }

    public void setLastSearchTimestamp(@NonNull int lastSearchTimestamp) {
        this.lastSearchTimestamp = lastSearchTimestamp;
    }
}
