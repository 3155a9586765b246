/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package simp.iffk.tvpm;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="simp.iffk.tvpm.permission.C2D_MESSAGE";
  }
}
