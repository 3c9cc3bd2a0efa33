package com.fenberex.costume;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with this build's application ID, matching APPLICATION_ID in BuildConfig.
     */
    public static final String KW_SDK_BROADCAST = "com.fenberex.costume.master.permission.KW_SDK_BROADCAST";
  }
}
