/*
 * Holds the app's permission name string as a compile-time constant.
 */
package com.velsavex.videocollage;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velsavex.videocollage.permission.C2D_MESSAGE";
    }
}
