package com.alsatix.salestool;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.alsatix.salestool.verodistribuidora";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "verodistribuidora";
  public static final int VERSION_CODE = 567;
  public static final String VERSION_NAME = "10.67";
  // Fields from product flavor: verodistribuidora
  public static final boolean verodistribuidora = true;
}
