/*
 * Global switch for logging: info, error and debug messages reach LogWriter only after
 * setEnabled(true). The flag starts false and is one static shared by every caller.
 */
package com.elrorio.adsdk.ads.util;

public class AdLog {

  private static boolean enabled = false;
  
  public static void setEnabled(boolean enabled) {
    AdLog.enabled = enabled;
  }
  
  public static void info(String tag, String message) {
    if (enabled) {
      LogWriter.writeInfo(tag, message);
    }
  }
  
  public static void error(String tag, String message) {
    if (enabled) {
      LogWriter.writeError(tag, message);
    }
  }
  
  public static void debug(String tag, String message) {
    if (enabled) {
      LogWriter.writeDebug(tag, message);
    }
  }
}
