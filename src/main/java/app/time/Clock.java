/*
 * Declares a source of time readings returned as a long by now().
 */
package app.time;

public interface Clock {
   long now();
}
