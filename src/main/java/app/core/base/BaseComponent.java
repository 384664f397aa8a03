/*
 * Declares an empty abstract class, so subclasses inherit no state or behavior.
 */
package app.core.base;

public abstract class BaseComponent {
}
