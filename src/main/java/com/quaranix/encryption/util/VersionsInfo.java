/*
 * Holds release, build, language and edition values as public static fields and builds product
 * names and version strings from them. The fields are not final, so a change to any of them is
 * seen by every later call.
 */
package com.quaranix.encryption.util;

public class VersionsInfo {

  /**
   * OutputFilesStructure takes characters 2 and 3 of this value as an unsigned number, so it must
   * have at least four characters and digits in those places; "2026" gives 26.
   */
  public static String MAJORRELEASE = "2026";
  public static String MINORRELEASE = "1";
  public static String PATCHLEVEL = "1";
  public static String BUILD = "-07.07.2026";
  public static String LANGUAGE = "en";
  public static String EDITION_KEY = "DATENSERVICE";

  public static String getProductName() {
    // The edition check here ignores case.
    if ("DQSep".equalsIgnoreCase(EDITION_KEY)) {
      return "Crypto Wizard DQSep";
    }
    return "Crypto Wizard";
  }

  public static String getVersion() {
    return MAJORRELEASE + "." + MINORRELEASE + "." + PATCHLEVEL;
  }

  public static String getVersionLang() {
    return MAJORRELEASE + "." + MINORRELEASE + "." + PATCHLEVEL + BUILD;
  }

  public static String getVersionKurz() {
    return MAJORRELEASE + "." + MINORRELEASE;
  }

  public static String getMajorRelease() {
    return MAJORRELEASE;
  }

  public static String getName() {
    return "Examplecorp " + getProductName();
  }

  /**
   * Main function to print version with build date to command line
   *
   * @param args command arguments
   */
  public static void main(String[] args) {

    // Prints the same text as getVersionLang, to standard error.
    StringBuilder sb = new StringBuilder();
    sb.append(getVersion());
    sb.append(BUILD);
    System.err.println(sb.toString());
  }
}
