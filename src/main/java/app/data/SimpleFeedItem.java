/*
 * Concrete ContentNode subclass that adds no fields or methods of its own.
 */
package app.data;

public class SimpleFeedItem extends ContentNode {
}
