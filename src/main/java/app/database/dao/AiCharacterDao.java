package app.database.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Raw LiveData and List types leave element types unchecked for callers.
 */
public interface AiCharacterDao {

    LiveData observeAll();

    void insertAll(List characters);

    void deleteAll();

    LiveData observeByCharacterId(int characterId);
}
