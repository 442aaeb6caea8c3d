/*
 * Declares the full names of two custom permissions in this package as string constants.
 */
package com.raltafen.tenacioussales;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.raltafen.tenacioussales.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.raltafen.tenacioussales.permission.MAPS_RECEIVE";
    }
}
