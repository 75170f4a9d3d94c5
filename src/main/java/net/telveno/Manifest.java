/*
 * Declares the MAPS_RECEIVE permission name as a constant string.
 */
package net.telveno;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "net.telveno.permission.MAPS_RECEIVE";
    }
}
