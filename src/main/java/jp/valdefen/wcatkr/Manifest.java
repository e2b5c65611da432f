/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time constant.
 */
package jp.valdefen.wcatkr;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.valdefen.wcatkr.permission.C2D_MESSAGE";
    }
}
