package com.quaranix.encryption.util;

public class StringUtil {

	/**
	 * Returns the last segment of a path (separated by / or \)
	 * @param path file path
	 * @return file name without its folders
	 */
	public static String stripPath(String path) {
		String[] segments = path.split("[/\\\\]");
		return segments.length == 0 ? "" : segments[segments.length - 1];
	}
}
