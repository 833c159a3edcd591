package com.solrania.snapshot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrania.snapshot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "solraniaProd";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2.0";
  // Fields from product flavor: solraniaProd
  public static final String MOBILE_API_URL = "https://mapi-web.example/";
  public static final String SNAPSHOT_API_URL = "https://snapshot.example/";
  public static final String SERVER_URL = "https://web.example/";
  public static final String ES_LOG_URL = "https://elasticsearch.example/";
  public static final String FILE_AUTHORITY = "com.solrania.snapshot.fileprovider";
  public static final Boolean enableCrashlytics = Boolean.parseBoolean(
          "true");
  public static final Boolean enableOCR = Boolean.parseBoolean(
          "false");
  public static final String ES_LOG_INDEX = "logstash-snapshot-app";
}
