/*
 * Declares reading all events, finding one by event id, inserting one, and deleting a list.
 */
package app.data;

import java.util.List;

public interface UserEventDao {

    public List<UserEvent> getAll();

    UserEvent findById(String eventId);

    public void insert(UserEvent event);

    public void deleteAll(List<UserEvent> events);

}
