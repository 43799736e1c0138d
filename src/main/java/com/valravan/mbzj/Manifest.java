/*
 * Holds the C2D_MESSAGE permission string for this package as a compile-time constant.
 */
package com.valravan.mbzj;

public final class Manifest {
  public static final class permission {
    /**
     * @declare-styleable Manifest_permission C2D_MESSAGE
     */
    public static final java.lang.String C2D_MESSAGE="com.valravan.mbzj.permission.C2D_MESSAGE";
  }
}
