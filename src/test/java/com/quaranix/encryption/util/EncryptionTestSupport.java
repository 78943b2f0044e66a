/*
 * Drives FileEncryptionPreparation with the same calls the encryption screen makes, but without
 * dialogs, and reverses the result with the gpg command line. encrypt returns an empty list when
 * prepareAndCheckFiles rejects the inputs, and otherwise the files that encryptAllPossiblePackages
 * wrote. decryptWithStandIn creates a temporary GnuPG home on first use and imports the secret key
 * from stubs/GnuPG into it. unzip turns the decrypted bytes into a sorted map from entry name to
 * content.
 */
package com.quaranix.encryption.util;

import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * Test helper: runs the encryption as FileEncryptionPanel5Md does (without dialogs) and decrypts its
 * output with the secret key of the data service's stand-in (stubs/GnuPG).
 * */
public final class EncryptionTestSupport {

	/**
	 * This field is null until the first decrypt. After that it keeps the same home for the rest
	 * of the JVM run, so the key is imported only once.
	 */
	private static Path standInHome;

	private EncryptionTestSupport() {}

	public static List<File> encrypt(AnonymizationParagraph type, File... inputs) {
		FileEncryptionPreparation preparation = new FileEncryptionPreparation(type, false, false);
		if (!preparation.prepareAndCheckFiles(inputs, false)) {
			return List.of();
		}
		return preparation.encryptAllPossiblePackages(false);
	}

	public static byte[] decryptWithStandIn(File gpgFile) throws IOException, InterruptedException {
		if (standInHome == null) {
			standInHome = Files.createTempDirectory("standin-gnupg");
			// The key file path is resolved against the working directory, so tests must run from
			// the project root.
			gpg("--import", new File("stubs/GnuPG/datenservice-standin-secret.asc").getAbsolutePath());
		}
		return gpg("--decrypt", gpgFile.getAbsolutePath());
	}

	public static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> entries = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// A TreeMap keeps entries in name order. An entry name that appears twice keeps the
			// later content.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				entries.put(entry.getName(), in.readAllBytes());
			}
		}
		return entries;
	}

	private static byte[] gpg(String... args) throws IOException, InterruptedException {
		// --batch and --yes stop gpg from asking questions, and --homedir keeps it away from the
		// user's own keyring.
		List<String> command = new java.util.ArrayList<>(List.of("gpg", "--homedir", standInHome.toString(), "--batch", "--yes"));
		command.addAll(List.of(args));
		// stderr is discarded, and stdout is read to the end before waitFor, so a full output pipe
		// cannot block the process.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		byte[] output = process.getInputStream().readAllBytes();
		// Any non-zero exit code, such as a package encrypted for another key, becomes an
		// IOException naming the command.
		if (process.waitFor() != 0) {
			throw new IOException("gpg failed: " + command);
		}
		return output;
	}
}
