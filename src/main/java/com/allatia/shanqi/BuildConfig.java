package com.allatia.shanqi;

public final class BuildConfig {
    public static final boolean debug = false;
  public static final String applicationId = "com.allatia.shanqi";
  public static final String buildType = "release";
  public static final String flavor = "baidu";
  public static final int versionCode = 26;
  public static final String versionName = "1.6.5";
}
