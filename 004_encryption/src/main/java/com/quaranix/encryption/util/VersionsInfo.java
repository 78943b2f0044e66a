package com.quaranix.encryption.util;

public class VersionsInfo {
    public static String MAJORRELEASE = "2026";
    public static String MINORRELEASE = "1" ;
    public static String PATCHLEVEL = "1";
    public static String BUILD = "-07.07.2026";
    public static String LANGUAGE = "de";
    public static String EDITION_KEY = "DQSep";

    public static String getProductName() {
        return "DQSep".equalsIgnoreCase(EDITION_KEY) ? "Crypto Wizard DQSep" : "Crypto Wizard";
    }
	
    public static String getVersion() {
        return MAJORRELEASE + "." + MINORRELEASE + "." + PATCHLEVEL;
    }

    public static String getVersionLang() {
        return MAJORRELEASE + "." + MINORRELEASE + "." + PATCHLEVEL + BUILD;
    }
    
    public static String getVersionKurz() {
        return MAJORRELEASE + "." + MINORRELEASE ;
    }    

    public static String getMajorRelease() {
        return MAJORRELEASE;
    }
    
    public static String getName() {
        return "Examplesoft " + getProductName();
    }
    
    
	public static void main(String[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append(VersionsInfo.getVersion());
		sb.append(VersionsInfo.BUILD);
		
		System.err.println(sb.toString());
	}	
    
}
