/*
 * Holds the app's custom JPush message permission name as a constant for code to reference.
 */
package com.altelio.povertyalleviation;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.altelio.povertyalleviation.permission.JPUSH_MESSAGE";
  }
}
