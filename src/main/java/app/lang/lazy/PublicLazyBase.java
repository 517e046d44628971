/*
 * Public abstract class that adds no members to package-private LazyBase.
 */
package app.lang.lazy;

public abstract class PublicLazyBase extends LazyBase {
}
