/*
 * Package-private abstract class that adds no members to LazyCore.
 */
package app.lang.lazy;

abstract class LazyBase extends LazyCore {
}
