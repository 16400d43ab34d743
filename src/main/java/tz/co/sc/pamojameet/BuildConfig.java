package tz.co.sc.pamojameet;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "tz.co.sc.pamojameet";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 320;

  public static final String VERSION_NAME = "1.22.0";

  public static final String FIREBASE_PROJECT_ID = "";

  public static final String FIREBASE_APP_ID = "";

  public static final String FIREBASE_API_KEY = "";

  public static final String FIREBASE_SENDER_ID = "";

  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";

  public static final String MEETING_BASE_URL = "https://meeting-host.example";
}
