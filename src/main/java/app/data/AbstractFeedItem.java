/*
 * Declares an abstract ContentNode subtype that adds no members, so only concrete subclasses can
 * be instantiated.
 */
package app.data;

public abstract class AbstractFeedItem extends ContentNode {
}
