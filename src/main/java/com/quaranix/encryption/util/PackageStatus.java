/*
 * Maps each status to a message key and shows the localized text for that key wherever a status is
 * turned into a string.
 */
package com.quaranix.encryption.util;

// enum used for return status of packages
public enum PackageStatus {
  CORRECT("status.correct"),
  WARNING_NOT_FOUND_ENTGELTE("status.warning.entgelte"),
  ERROR_NOT_FOUND("status.error.notfound"),
  ERROR_DUPLICATE("status.error.duplicate"),
  CORRECT_P136("status.correct.p136"),
  CORRECT_P136_SINGLE("status.correct.p136.single"),
  CORRECT_SPIGES("status.correct.spiges"),
  ERROR_NOT_FOUND_P136("status.error.notfound.p136"),
  ERROR_TOO_MANY_FILES_SPIGES("status.error.toomany.spiges");

  private final String key;

  PackageStatus(final String key) {
    this.key = key;
  }

  @Override
  public String toString() {
    // Passes the key to Localizer.t, so printing or joining a status gives the translated text
    // rather than the constant's name.
    return Localizer.t(key);
  }
}
