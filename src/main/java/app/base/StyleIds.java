package app.base;

/**
 * Resource id constants.
 */
public final class StyleIds {
    /**
     * Hard-coded id; it must stay equal to the generated style value.
     */
    public static final int styleDefault = 2131820553;
}
