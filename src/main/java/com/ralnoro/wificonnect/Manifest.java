/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ralnoro.wificonnect;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralnoro.wificonnect.permission.C2D_MESSAGE";
    }
}
