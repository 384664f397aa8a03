package app.base;

/**
 * Resource id constants.
 */
public final class RawIds {
    /**
     * Hard-coded id; it breaks if the generated value changes.
     */
    public static final int rawAsset = 2131623940;
}
