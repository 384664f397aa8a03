package app.util

/**
 * Utility functions to handle angles.
 */
public object AngleUtils {

    /**
     * Converts degrees to radians.
     *
     * Use like `Math.sin(AngleUtils.degreesToRadians(sin))`
     *
     * @param degrees Degrees.
     * @return Radians.
     */
    public fun degreesToRadians(degrees: Int): Float {
        // Example: 180 degrees gives PI, about 3.1415927 as a Float.
        return (Math.PI * (degrees.toDouble() * 1.0 / 180.0)).toFloat()
    }

}
