package com.belrerix.KYDTechnician;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
