package app.collage;

/**
 * Xml id constants of the app.collage screens, taken from the R class.
 */
public final class XmlRes {
    public static final int settings_preferences = R.xml.settings_preferences;
}
