package com.ixdeto.thebeast;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.ixdeto.thebeast";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String OAK = "YOUR_APP_KEY";
  public static final String UTSVersion = "41343043374434";
  public static final int VERSION_CODE = 695;
  public static final String VERSION_NAME = "6.9.5";
}
