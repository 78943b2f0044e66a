package com.quaranix.encryption.util;

/**
 * Storage class for the 3M CryptoWizard Version information
 */
public class VersionsInfo {

	/**
	 * The version's major release.
	 */
	public static final String MAJORRELEASE	= "2026";

	/**
	 * The version's minor release.
	 */
	public static final String MINORRELEASE	= "0";

	/**
	 * The version's patchlevel.
	 */
	public static final String PATCHLEVEL	= "0";

	/**
	 * The version's build date.
	 */
	public static final String BUILD		= "-07.01.2026";

	public static String EDITION_KEY = "DATENSERVICE";

	public static String PRODUCT_NAME = (EDITION_KEY == "DQS") ? "3M CryptoWizard DQS" : "3M CryptoWizard";

	/**
	 * @return Version/Edition and name of the product
	 */
	public static String getTitle() {
		return PRODUCT_NAME + " " + getVersion();
	}

	/**
	 * @return Version/Edition and name of the product in a short version
	 */
	public static String getTitleKurz() {
		return PRODUCT_NAME + " " + getVersionKurz();
	}

	/**
	 * @return Version Information of the product - number only
	 */
	public static String getVersion() {
		return MAJORRELEASE + "." + MINORRELEASE + "." + PATCHLEVEL;
	}

	/**
	 * @return Version Information of the product - Number + build date in long format
	 */
	public static String getVersionLang() {
		return MAJORRELEASE + "." + MINORRELEASE + "." + PATCHLEVEL + BUILD;
	}

	/**
	 * @return Version Information of the product - Major release.Minor release
	 */
	public static String getVersionKurz() {
		return MAJORRELEASE + "." + MINORRELEASE;
	}


	/**
	 * @return Major release
	 */
	public static String getMajorRelease(){
		return MAJORRELEASE;
	}

	/**
	 * @return name of the product
	 */
	public static String getName(){
		return PRODUCT_NAME;
	}

	/**
	 * Prints the version including the build date to stderr.
	 * @param args Commandline args communicated from system
	 */
	public static void main(String[] args) {
		StringBuffer buf = new StringBuffer();
		buf.append(getVersion());
		buf.append( BUILD );
		System.err.println(buf.toString());
	}

}
