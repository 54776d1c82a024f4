/*
 * Declares the name of the app's JPush message permission as a string constant.
 */
package com.belrerix.KYDTechnician;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.belrerix.KYDTechnician.permission.JPUSH_MESSAGE";
  }
}
