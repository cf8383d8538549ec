package ru.jalnotro.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "ru.jalnotro.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "prod";
  public static final String SDK_VERSION = "0.7.2";
  public static final String BASE_URL = "https://api.store.example";
}
