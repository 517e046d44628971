package app.database.dao;

import app.data.OutboxEntry;
import app.track.PlaybackInfo;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Builds upsert on top of the abstract find, insert and update. The lookup and the write are
 * separate calls; AiCharacterDaoImpl overrides upsert and upsertAll to wrap them in one e()/i()
 * pair.
 */
public abstract class AiCharacterDaoBase {

    public abstract LiveData<OutboxEntry> observeByCharacterId(int characterId);

    public abstract OutboxEntry findByCharacterId(int characterId);


    public abstract LiveData<List<PlaybackInfo>> observeActiveByChannel(String channelId);


    public abstract void  insert(OutboxEntry character);

    public abstract void  update(OutboxEntry character);

    /**
     * Inserts the entry if none is stored for its character id; otherwise updates it,
     * copying attempts and creation time from the stored entry and refreshing the update time.
     */
    public void upsert(OutboxEntry incoming) {
        // getStatus() carries the character id, which is the value bound to character_id.
        int id = incoming.getStatus();
        OutboxEntry existing = findByCharacterId(id);

        if (existing != null) {
            // getAttempts() is bound to _id, and update matches rows on _id. Copying the stored
            // value makes the update hit the stored row rather than one keyed by the incoming
            // value.
            incoming.setAttempts(existing.getAttempts());
            incoming.setCreatedAt(existing.getCreatedAt());
            // Wall-clock milliseconds. Only the update path sets this field; an insert keeps
            // whatever the entry already holds.
            incoming.setUpdatedAt(System.currentTimeMillis());
            update(incoming);
        } else {
            insert(incoming);
        }
    }

    /**
     * Entries are upserted one at a time in list order, so for two entries with the same character
     * id the later one is applied after the earlier one. An empty list writes nothing.
     */
    public void upsertAll(List<OutboxEntry> characters) {
        for (OutboxEntry character : characters) {
            upsert(character);
        }
    }
}
