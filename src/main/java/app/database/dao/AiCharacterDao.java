/*
 * Declares observing, bulk-insert and delete-all operations over stored character badges.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.data.Badge;

public interface AiCharacterDao {

    LiveData observeAll();

    void insertAll(List<Badge> characters);

    void deleteAll();

    LiveData observeByCharacterId(int characterId);
}
