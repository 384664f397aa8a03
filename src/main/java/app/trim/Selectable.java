package app.trim;

/**
 * Reports whether something is available.
 */
public interface Selectable {

    /**
     * No further contract is given; implementers decide what available means.
     */
    boolean isAvailable();
}
