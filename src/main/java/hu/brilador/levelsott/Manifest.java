/*
 * Exposes a single permission name as a compile-time string constant.
 */
package hu.brilador.levelsott;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="hu.brilador.iptvhungaria.permission.C2D_MESSAGE";
    }
}
