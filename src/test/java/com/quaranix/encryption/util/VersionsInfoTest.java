/*
 * Checks that VersionsInfo.main writes its version and build date to standard error by capturing
 * that stream in a buffer.
 */
package com.quaranix.encryption.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionsInfoTest {

	@Test
	void mainPrintsVersionWithBuildDate() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			VersionsInfo.main(new String[0]);
		} finally {
			// Restoring in finally keeps later tests off the buffer even if main throws.
			System.setErr(err);
		}
		assertEquals("2026.1.1-07.07.2026", printed.toString().trim());
	}
}
