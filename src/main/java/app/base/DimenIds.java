package app.base;

/**
 * Resource id constants.
 */
public final class DimenIds {
    /**
     * Hard-coded id; must match the generated resource value to resolve.
     */
    public static final int paddingDefault = 2131099697;
}
