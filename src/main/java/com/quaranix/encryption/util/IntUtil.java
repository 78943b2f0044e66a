package com.quaranix.encryption.util;

public class IntUtil {

	/**
	 * Parses a string to an int value or returns the provided default value if parsing was unsuccessful
	 * @param value to parse
	 * @param defaultInt value to return if parsing was unsuccessful
	 * @return parsed int value or default value 
	 */
	public static int tryParseInt(String value, Integer defaultInt) {
        try {
            // Null, empty, non-numeric or out-of-int-range input throws NumberFormatException, so
            // the default is returned.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultInt;
        }
    }
}
