/*
 * Holds app-wide constants: build flags, app identity, relative endpoint paths with the hosts they
 * are appended to, and broadcast action strings. The host fields are non-final and copied from one
 * another when the class is initialized, so HOST_RIGHT starts equal to HOST. Reassigning HOST
 * afterwards does not change the fields copied from it.
 */
package eldenex.liveplus.activity;

public class Configs {

  public static final boolean DEBUG =false ;

  public static final boolean CacheList =false ;

  public static final String APPNAME = "AI_Live";
  public static final String APPID = "30017";

  public static String PKG_NAME = "com.solvetia.ai.livetv";

  /**
   * Relative paths to append to a host; all but TVLIST end in '?', so a query string can follow
   * them directly.
   */
  public static class APPURL {
      public static String UPGRADE = "AppUp.php?";
      public static String AUTH = "Secret/AppNew/auth?";
      public static String AUTH2 = "Secret/AppNew/getStream?";

      public static String MSG = "AppMsg.php?";
      public static String APP_Advice = "Write/Bi/tv?";

      public static String TVLIST ="index.php/Secret/AppNew/tvjson";
  }


  public static class APPHOST {
      public static String HOST = "http://live1.example/";
      public static String HOST2 = "http://live2.example/";
      public static String HOST3 = "http://live3.example/";

      public static String HOST_MSGANDUPGRADE = "http://upgrade.example/";
      public static String HOST_temporary =HOST;
      public static String HOST_ =HOST_temporary;
      public static String HOST_2 =HOST2;
      public static String HOST_3 =HOST3;

      /**
       * Takes the value HOST_ has at class initialization.
       */
      public static String HOST_RIGHT =HOST_;
  }

  public static class BroadCast {
    /**
     * PKG_NAME is not final, so this value is read once, when BroadCast is first initialized.
     */
    public static final String APP_GET_MSG = PKG_NAME + ".msg";
    public static final String UPDATE_MSG = "etv.live.update";
  }
}
