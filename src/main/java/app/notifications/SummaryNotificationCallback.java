/*
 * Declares three Kotlin suspend callbacks, seen from Java with a trailing Continuation, for
 * updating or clearing grouped summary notifications.
 */
package app.notifications;

import kotlin.coroutines.Continuation;

public interface SummaryNotificationCallback {
    abstract public Object updateSummaryNotificationAfterChildRemoved(String notificationChannelGroupID, boolean userTriggered, Continuation<?> continuation);

    abstract public Object updatePossibleDependentSummaryOnDismiss(int groupId, Continuation<?> continuation);

    abstract public Object clearNotificationOnSummaryClick(String notificationChannelGroupID, Continuation<?> continuation);
}
