/*
 * Holds two int values as compile-time constants that callers inline when compiled.
 */
package app.resources;

/**
 * Resource ids.
 */
public final class LayoutIds {

    public static final int primaryId = 0x7f0b0002;

    public static final int secondaryId = 0x7f0b0014;

}
