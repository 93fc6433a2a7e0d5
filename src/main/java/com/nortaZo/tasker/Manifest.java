/*
 * Holds the full name of the app's C2D_MESSAGE permission as a constant.
 */
package com.nortaZo.tasker;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.nortaZo.tasker.permission.C2D_MESSAGE";
    }
}
