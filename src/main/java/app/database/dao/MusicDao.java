package app.database.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.data.EpisodeInfo;

/**
 * The background music list (table music) offered when editing a recording draft.
 */
public interface MusicDao {
    void deleteAll();

    void insertAll(List<EpisodeInfo> music);

    LiveData<List<EpisodeInfo>> getAll();
}
