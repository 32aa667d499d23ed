/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.zaltalix.bowerchat;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zaltalix.bowerchat.permission.C2D_MESSAGE";
  }
}
