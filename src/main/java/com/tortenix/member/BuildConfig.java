package com.tortenix.member;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortenix.group.member";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "member_group";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "V1.12";
  public static final String APP_KEY = "30003";
}
