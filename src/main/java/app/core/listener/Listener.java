/*
 * Declares an empty interface; implementers have no methods to provide.
 */
package app.core.listener;

public interface Listener {
}
