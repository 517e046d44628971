/*
 * Describes a trackable list item. Its default event id hashes the item's entity type, entity id,
 * position and placement together with the session id.
 */
package app.tracking;

import android.content.Context;

public interface TrackableEntry {
    default String toEventString(Context context) {
        return PlacementEvents.buildEventWithSessionId(
                getEntityType(),
                getEntityId(),
                getItemPosition(),
                getPlacement(),
                context);
    }

    int getItemPosition();

    int getEntityType();

    String getEntityId();

    String getPlacement();
}
