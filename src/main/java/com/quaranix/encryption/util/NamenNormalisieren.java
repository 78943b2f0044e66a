/*
 * Turns names into ASCII-style forms: one method lowercases, maps separators to underscores and
 * umlauts to digraphs, the other only swaps umlauts and ß.
 */
package com.quaranix.encryption.util;

public class NamenNormalisieren {
	public static String funcNamenNormalisieren(String strgName) {
		// Lowercasing first means only lowercase umlauts need handling below; "Müller, Hans"
		// becomes "mueller__hans", since comma and space each give an underscore.
		strgName = strgName.toLowerCase();
		strgName = strgName.replace(" ", "_");
		strgName = strgName.replace(".", "_");
		strgName = strgName.replace(",", "_");
		strgName = strgName.replace("/", "_");
		strgName = strgName.replace("\\", "_");
		strgName = strgName.replace("(", "_");
		strgName = strgName.replace(")", "_");
		strgName = strgName.replace("ä", "ae");
		strgName = strgName.replace("ü", "ue");
		strgName = strgName.replace("ö", "oe");
		strgName = strgName.replace("ß", "ss");

		return strgName;
	}

	// Ersetzt Umlaute und ß, Groß- und Kleinschreibung bleibt erhalten
	public static String funcKhNamenNormalisieren(String strgKhName) {
		// Only the listed characters change; any others pass through unchanged.
		strgKhName = strgKhName.replace("ä", "ae");
		strgKhName = strgKhName.replace("ü", "ue");
		strgKhName = strgKhName.replace("ö", "oe");
		strgKhName = strgKhName.replace("ß", "ss");
		strgKhName = strgKhName.replace("Ä", "Ae");
		strgKhName = strgKhName.replace("Ü", "Ue");
		strgKhName = strgKhName.replace("Ö", "Oe");

		return strgKhName;
	}
}
