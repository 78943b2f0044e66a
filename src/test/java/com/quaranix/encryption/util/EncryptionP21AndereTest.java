/*
 * Builds P21 packages from the CSV texts in P21, writes them into the @TempDir as folders,
 * archives or nested archives, and runs EncryptionTestSupport.encrypt on them. The main test
 * decrypts each package and checks several things: the case number column of FALL.csv is replaced
 * by a pseudonym, the mapping file beside the package links each pseudonym back to its case
 * number, PLZ is emptied, and an Original zip is kept. Other tests cover a package missing
 * ICD.csv, files split over nested zips, the data-type combo box of FileEncryptionPanel5, and an
 * Andere file that is encrypted byte for byte unchanged.
 */
package com.quaranix.encryption.util;

import static com.quaranix.encryption.guidesign.ScreenTestSupport.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaranix.encryption.guidesign.FileEncryptionPanel5;
import com.quaranix.encryption.guidesign.Frame;
import com.quaranix.encryption.guidesign.ScreenTestSupport;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* Encrypting P21 packages and other files, decrypted again with the data service's stand-in key */
class EncryptionP21AndereTest {

	/**
	 * These four key columns start every P21 file. Column 3, the hospital-internal case number, is
	 * the one that gets pseudonymised.
	 */
	private static final String KEYS = "IK;Entlassender-Standort;Entgeltbereich;KH-internes-Kennzeichen";
	/**
	 * FALL, FAB and ICD describe cases 4711 and 4712, OPS only 4712, and ENTGELTE only 4711. In
	 * FALL.csv, PLZ is column 6 and the discharge dates fall in 2025.
	 */
	private static final Map<String, String> P21 = Map.of(
		"FALL.csv", KEYS + ";Geburtsjahr;Geschlecht;PLZ;Entlassungsdatum;Alter-in-Jahren-am-Aufnahmetag;Beatmungsstunden\n"
			+ "260100023;771234000;DRG;4711;1970;w;12345;202501101000;55;0\n"
			+ "260100023;771234000;DRG;4712;1982;m;54321;202502201000;43;12\n",
		"FAB.csv", KEYS + ";FAB;FAB-Aufnahmedatum\n260100023;771234000;DRG;4711;0100;202501031200\n260100023;771234000;DRG;4712;1500;202502151200\n",
		"ICD.csv", KEYS + ";Diagnoseart;ICD-Version;ICD-Kode\n260100023;771234000;DRG;4711;HD;2025;I21.0\n260100023;771234000;DRG;4712;HD;2025;S72.0\n",
		"OPS.csv", KEYS + ";OPS-Version;OPS-Kode;OPS-Datum\n260100023;771234000;DRG;4712;2025;5-820.00;202502161000\n",
		"ENTGELTE.csv", KEYS + ";Entgeltart;Entgeltbetrag;Entgeltanzahl\n260100023;771234000;DRG;4711;70F49A;3412,50;1\n");

	@TempDir
	Path dir;

	@Test
	void p21FolderAndArchiveArePseudonymisedMappedAndEncrypted() throws Exception {
		// The same five files are written once as a folder and once as a zip archive, so two
		// packages are expected.
		File folder = writePackage("p21_2025", P21);
		File archive = dir.resolve("p21_archiv.zip").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			for (Map.Entry<String, String> file : P21.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue().getBytes());
			}
		}

		List<File> encrypted = EncryptionTestSupport.encrypt(AnonymizationParagraph.P21, folder, archive);

		assertEquals(2, encrypted.size());
		for (File gpg : encrypted) {
			Path output = gpg.toPath().getParent();
			// The output folder is named P21_ followed by the IK and the year.
			assertTrue(output.getFileName().toString().startsWith("P21_260100023_2025_"), output.toString());
			// The Original zip is named after the output folder minus its prefix.
			// "P21_260100023_2025_" is 4 + 9 + 1 + 4 + 1 = 19 characters, hence substring(19).
			assertTrue(Files.exists(output.resolve("Original").resolve(output.getFileName().toString().substring(19) + ".zip")));
			Map<String, byte[]> files = EncryptionTestSupport.unzip(EncryptionTestSupport.decryptWithStandIn(gpg));
			assertEquals(P21.keySet(), files.keySet());

			Path mappingFile = output.resolve("Mappingdatei").resolve("Mappingdatei_" + gpg.getName().replace(".zip.gpg", ".csv"));
			List<String> mapping = Files.readAllLines(mappingFile);
			// The same mapping lines must also be stored in the Mappingtabellen folder under
			// LOCAL_DIR_OUTPUT.
			assertEquals(mapping, Files.readAllLines(Path.of(FileUtilities.LOCAL_DIR_OUTPUT, "Mappingtabellen", mappingFile.getFileName().toString())));
			assertEquals("IK;Entlassender-Standort;EntlJahr;KH-internes-Kennzeichen;Pseudonym", mapping.get(0));
			// Maps each pseudonym (column 4) to its case number (column 3).
			Map<String, String> caseOf = mapping.stream().skip(1).map(line -> line.split(";"))
				.collect(Collectors.toMap(line -> line[4], line -> line[3]));

			// \R splits on any line break, so the test does not depend on the separator the
			// cleaned file was written with.
			String[] fall = new String(files.get("FALL.csv")).split("\\R");
			assertEquals(P21.get("FALL.csv").split("\n")[0], fall[0]);
			for (int row = 1; row < fall.length; row++) {
				String[] fields = fall[row].split(";", -1);
				// Pseudonyms count up by row: six word characters, then _00000 and the row number,
				// so row 1 ends in _000001.
				assertTrue(fields[3].matches("\\w{6}_00000" + row), fields[3]);
				// Looking the pseudonym up in the mapping must give that row's original case
				// number.
				assertEquals(P21.get("FALL.csv").split("\n")[row].split(";")[3], caseOf.get(fields[3]));
				assertEquals("", fields[6], "PLZ is cleared");
				// IK, location and Entgeltbereich must stay untouched.
				assertEquals("260100023;771234000;DRG", String.join(";", List.of(fields).subList(0, 3)));
			}
			// The mapping row holds the year 2025 in place of the Entgeltbereich, then case 4711
			// and the pseudonym that the first FALL row got.
			assertTrue(mapping.contains("260100023;771234000;2025;4711;" + fall[1].split(";")[3]));
		}
		try (Stream<Path> left = Files.walk(dir)) {
			// The temporary working folders must be gone once all packages are encrypted.
			assertTrue(left.noneMatch(path -> path.getFileName().toString().contains("_temp_")), "temporary folders are removed");
		}
	}

	@Test
	void p21PackageWithoutRequiredFileIsNotEncrypted() throws Exception {
		Map<String, String> withoutIcd = new java.util.HashMap<>(P21);
		withoutIcd.remove("ICD.csv");
		File folder = writePackage("ohne_icd", withoutIcd);

		// The status names the missing file after ERROR_NOT_FOUND, here "ICD".
		FilePackage checked = new FilePackage(folder.getName(), new File[] { folder }, AnonymizationParagraph.P21, false, false, new CryptoLogger(FileUtilities.LOG_OUT));
		assertEquals(PackageStatus.ERROR_NOT_FOUND.toString() + "ICD", checked.getStatus());

		// A rejected package gives an empty list and no .gpg file anywhere under the temp
		// directory.
		assertEquals(List.of(), EncryptionTestSupport.encrypt(AnonymizationParagraph.P21, folder));
		try (Stream<Path> written = Files.walk(dir)) {
			assertTrue(written.noneMatch(path -> path.toString().endsWith(".gpg")));
		}
	}

	@Test
	void p21PackageInNestedArchivesOrBesideAnEmptyFileIsEncrypted() throws Exception {
		// one package in two archives, the second one holding a third
		Path split = Files.createDirectories(dir.resolve("p21_geteilt"));
		Files.write(split.resolve("teil1.zip"), zip(Map.of("FALL.csv", P21.get("FALL.csv").getBytes(), "FAB.csv", P21.get("FAB.csv").getBytes())));
		// innen.zip is itself put inside teil2.zip. ENTGELTE.csv therefore sits two archive levels
		// deep, and FALL and FAB live in a separate archive.
		Files.write(split.resolve("teil2.zip"), zip(Map.of("ICD.csv", P21.get("ICD.csv").getBytes(), "OPS.csv", P21.get("OPS.csv").getBytes(),
			"innen.zip", zip(Map.of("ENTGELTE.csv", P21.get("ENTGELTE.csv").getBytes())))));
		// a complete package beside an empty file whose name holds a required word
		File withEmptyFile = writePackage("p21_mit_leerer_datei", P21);
		// ICD_alt.txt is a zero-byte file. The package still has to encrypt, and its archive must
		// hold only the five P21 names, as checked below.
		Files.createFile(withEmptyFile.toPath().resolve("ICD_alt.txt"));

		List<File> encrypted = EncryptionTestSupport.encrypt(AnonymizationParagraph.P21, split.toFile(), withEmptyFile);

		// The split folder and the folder with the empty file each yield one package.
		assertEquals(2, encrypted.size());
		for (File gpg : encrypted) {
			assertEquals(P21.keySet(), EncryptionTestSupport.unzip(EncryptionTestSupport.decryptWithStandIn(gpg)).keySet());
		}
	}

	@Test
	void olderEncryptionScreenSetsUpEveryListedDataType() throws Exception {
		Frame frame = ScreenTestSupport.startFrame();
		// The expected button text for each combo index. Indexes 1 and 2 share the same text.
		String[] encodeTexts = { "Pseudonymisieren & Verschlüsseln", "Bereinigen & Verschlüsseln", "Bereinigen & Verschlüsseln", "Verschlüsseln" };
		ScreenTestSupport.onEdt(() -> {
			FileEncryptionPanel5 panel = new FileEncryptionPanel5(frame, null);
			// The method is private, so it is called through reflection, with null as its
			// AnonymizationParagraph argument.
			Method selectedType = FileEncryptionPanel5.class.getDeclaredMethod("getSelectedAnonymizationType", AnonymizationParagraph.class);
			selectedType.setAccessible(true);
			for (int index = 0; index < encodeTexts.length; index++) {
				((JComboBox<?>) field(panel, "jComboBoxChooseDatatype")).setSelectedIndex(index);
				assertEquals(encodeTexts[index], ((JButton) field(panel, "jButtonEncode")).getText());
				// The combo index must equal the enum ordinal, so the combo box order has to
				// follow AnonymizationParagraph.values().
				assertEquals(AnonymizationParagraph.values()[index], selectedType.invoke(panel, (Object) null));
			}
			frame.dispose();
			return null;
		});
	}

	@Test
	void otherFileIsZippedAndEncryptedUnchanged() throws Exception {
		// The fixed seed 7 makes the 3000 random bytes the same on every run.
		byte[] content = new byte[3000];
		new java.util.Random(7).nextBytes(content);
		File file = dir.resolve("bericht.pdf").toFile();
		Files.write(file.toPath(), content);

		List<File> encrypted = EncryptionTestSupport.encrypt(AnonymizationParagraph.Andere, file);

		// The output folder replaces the dot of bericht.pdf with an underscore. The package keeps
		// the full name and adds .zip.gpg.
		assertEquals(List.of(dir.resolve("bericht_pdf").resolve("bericht.pdf.zip.gpg").toFile()), encrypted);
		assertTrue(Files.exists(dir.resolve("bericht_pdf/Original/bericht.pdf.zip")));
		Map<String, byte[]> files = EncryptionTestSupport.unzip(EncryptionTestSupport.decryptWithStandIn(encrypted.get(0)));
		// The archive holds only the file itself, under its own name, with identical bytes.
		assertEquals(List.of("bericht.pdf"), List.copyOf(files.keySet()));
		assertArrayEquals(content, files.get("bericht.pdf"));
	}

	/**
	 * Builds the zip in memory, so its bytes can be written to disk or placed inside another zip.
	 */
	private static byte[] zip(Map<String, byte[]> files) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue());
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Files.writeString writes UTF-8. Each map key becomes a file name in a new folder under the
	 * temp directory.
	 */
	private File writePackage(String name, Map<String, String> files) throws Exception {
		Path folder = Files.createDirectories(dir.resolve(name));
		for (Map.Entry<String, String> file : files.entrySet()) {
			Files.writeString(folder.resolve(file.getKey()), file.getValue());
		}
		return folder.toFile();
	}
}
