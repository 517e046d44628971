/*
 * Declares a Kotlin suspend function as seen from Java: getId takes the caller's Continuation and
 * returns Object.
 */
package app.identity;

import kotlin.coroutines.Continuation;

public interface IdProvider {
    abstract public Object getId(Continuation continuation);
}
