/*
 * Declares the app's GCM C2D_MESSAGE permission name as a constant.
 */
package teldevel.com.booklet;

final public class Manifest {
    final public static class permission {
        public static final String C2D_MESSAGE = "teldevel.com.booklet.gcm.permission.C2D_MESSAGE";
    }
}
