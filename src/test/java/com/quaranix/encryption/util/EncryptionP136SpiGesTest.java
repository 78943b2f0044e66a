/*
 * Copies the §136 and SpiGes sample packages from the test resources into the @TempDir and runs
 * them through EncryptionTestSupport.encrypt. Each resulting .gpg file is decrypted with
 * decryptWithStandIn, unzipped and compared with the untouched copy. For §136, every CSV cell and
 * every XML V attribute must match the original except the IDENTIFYING fields, which must come
 * back empty. For SpiGes, each pseudonymised fall_id is looked up in the mapping CSV written
 * beside the package and restored, which proves nothing else changed. Further tests check the
 * package status for missing or surplus data files, same-named files in two subfolders, and the
 * location mapping of AnonymizationP136.
 */
package com.quaranix.encryption.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaranix.encryption.util.Anonymization.AnonymizationP136;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Encrypting §136 and SpiGes packages as the encryption screen does, decrypted with the
 * data service's stand-in key.
 * */
class EncryptionP136SpiGesTest {

	// the §136 fields of the sample data that identify a patient or a case
	private static final Set<String> IDENTIFYING = Set.of("idnrpat", "nname", "vname", "plz", "kasseiknr", "versichertenidneu", "guid");
	/**
	 * These are the data file names inside the samples. The assertions expect the cleaned archive
	 * to hold both under these bare names, even though the XML sits in a Nachlieferung subfolder
	 * of the sample.
	 */
	private static final String CSV = "HEP_2024_Export.csv";
	private static final String XML = "HEP_2024_Nachlieferung.xml";
	private static final String SPIGES = "spiges_2024_39215873.xml";

	/**
	 * JUnit gives each test its own empty directory here, so copySample and zip never meet files
	 * left by another test, and a later Files.walk sees only what the current test produced.
	 */
	@TempDir
	Path tempDir;

	@Test
	void p136FolderAndZipAreCleanedAndEncrypted() throws Exception {
		// The same sample goes in twice, once as a folder and once as a zip of that folder, so two
		// encrypted packages with identical cleaned content are expected.
		Path folder = copySample("p136/QS_Export_2024");
		File zip = zip(folder, tempDir.resolve("QS_Export_2024_Archiv.zip"));

		List<File> gpgFiles = EncryptionTestSupport.encrypt(AnonymizationParagraph.P136, folder.toFile(), zip);

		// One .gpg file is expected per input, the folder and the archive.
		assertEquals(2, gpgFiles.size());
		for (File gpgFile : gpgFiles) {
			// IK from IKNRKH, year: the most frequent one of DOKABSCHLDAT
			assertTrue(gpgFile.getName().startsWith("P136_260950012_2024_"), gpgFile.getName());
			// Runs gpg to decrypt the package and reads the plain bytes as a zip, keyed by entry
			// name.
			Map<String, byte[]> cleaned = EncryptionTestSupport.unzip(EncryptionTestSupport.decryptWithStandIn(gpgFile));
			// Only the two data files may be in the package, flattened to their bare names.
			assertEquals(Set.of(CSV, XML), cleaned.keySet());
			// The cleaned CSV is compared line by line with the original file in the copied
			// folder.
			assertCsvCleaned(Files.readAllLines(folder.resolve(CSV)), new String(cleaned.get(CSV), StandardCharsets.UTF_8).lines().collect(Collectors.toList()));
			// The original XML is read from its subfolder, while the cleaned one is read from the
			// top level of the archive.
			assertXmlCleaned(parse(Files.readAllBytes(folder.resolve("Nachlieferung").resolve(XML))), parse(cleaned.get(XML)));
		}
	}

	@Test
	void spiGesCaseIdsArePseudonymisedAndMappedBack() throws Exception {
		// SpiGes is given only as a folder, so exactly one package is expected.
		Path folder = copySample("spiges/SpiGes_2024");

		List<File> gpgFiles = EncryptionTestSupport.encrypt(AnonymizationParagraph.SpiGes, folder.toFile());

		assertEquals(1, gpgFiles.size());
		File gpgFile = gpgFiles.get(0);
		// The number in the expected prefix is the same one that appears in the sample's file name
		// SPIGES.
		assertTrue(gpgFile.getName().startsWith("SpiGes_39215873_2024_"), gpgFile.getName());
		Document cleaned = parse(EncryptionTestSupport.unzip(EncryptionTestSupport.decryptWithStandIn(gpgFile)).get(SPIGES));

		// the mapping file beside the package: IK;Entlassender-Standort;EntlJahr;KH-internes-Kennzeichen;Pseudonym
		String mappingName = "Mappingdatei_" + gpgFile.getName().replace(".zip.gpg", ".csv");
		// The mapping name is derived from the package name, so SpiGes_39215873_2024_x.zip.gpg
		// gives Mappingdatei_SpiGes_39215873_2024_x.csv, found in the Mappingdatei folder beside
		// the package.
		List<String> mapping = Files.readAllLines(gpgFile.toPath().resolveSibling("Mappingdatei").resolve(mappingName));
		assertEquals("IK;Entlassender-Standort;EntlJahr;KH-internes-Kennzeichen;Pseudonym", mapping.get(0));
		Map<String, String[]> byPseudonym = new HashMap<>();
		// The limit -1 keeps trailing empty fields, so each row keeps all five columns. Rows are
		// keyed by the pseudonym in column 4, so a repeated pseudonym would overwrite an earlier
		// row and be caught by the size check below.
		mapping.subList(1, mapping.size()).forEach(line -> byPseudonym.put(line.split(";", -1)[4], line.split(";", -1)));

		NodeList cases = cleaned.getElementsByTagName("Fall");
		assertEquals(3, cases.getLength());
		// Three cases and three distinct mapping rows mean each case got its own pseudonym.
		assertEquals(3, byPseudonym.size());
		for (int i = 0; i < cases.getLength(); i++) {
			Element fall = (Element) cases.item(i);
			String pseudonym = fall.getAttribute("fall_id");
			// Pseudonyms count up in document order: six characters, then an underscore and the
			// running number, so the first Fall (i = 0) ends in _000001.
			assertTrue(pseudonym.matches(".{6}_00000" + (i + 1)), pseudonym);
			String[] row = byPseudonym.get(pseudonym);
			// The first three mapping columns must be the IK, the burnr attribute of the case's
			// parent element, and the year.
			assertEquals(List.of("39215873", ((Element) fall.getParentNode()).getAttribute("burnr"), "2024"), List.of(row[0], row[1], row[2]));
			// Writes the original case id from column 3 back into the DOM, so that the whole
			// document can be compared with the original afterwards.
			fall.setAttribute("fall_id", row[3]);
		}
		// mapped back, the cleaned file is the original one
		assertTrue(parse(Files.readAllBytes(folder.resolve(SPIGES))).getDocumentElement().isEqualNode(cleaned.getDocumentElement()));
	}

	@Test
	void packagesWithoutOrWithTooManyDataFilesAreNotEncrypted() throws Exception {
		// The first package is a §136 folder without export files. The second is a SpiGes folder
		// holding two copies of the same valid XML.
		Path p136 = copySample("p136/ohne_Exportdateien");
		Path spiGes = Files.createDirectories(tempDir.resolve("SpiGes_zwei_Dateien"));
		Files.copy(Paths.get(getClass().getResource("/spiges/SpiGes_2024/" + SPIGES).toURI()), spiGes.resolve("spiges_2024_teil1.xml"));
		Files.copy(spiGes.resolve("spiges_2024_teil1.xml"), spiGes.resolve("spiges_2024_teil2.xml"));

		// encrypt returns an empty list when prepareAndCheckFiles rejects the inputs.
		assertTrue(EncryptionTestSupport.encrypt(AnonymizationParagraph.P136, p136.toFile()).isEmpty());
		assertTrue(EncryptionTestSupport.encrypt(AnonymizationParagraph.SpiGes, spiGes.toFile()).isEmpty());

		// The packages are also built directly, to check which status each rejection sets.
		CryptoLogger logger = new CryptoLogger(tempDir.resolve("test.log").toString());
		assertEquals(PackageStatus.ERROR_NOT_FOUND_P136.toString(),
				new FilePackageP136(p136.getFileName().toString(), new File[] { p136.toFile() }, AnonymizationParagraph.P136, false, false, logger).getStatus());
		assertEquals(PackageStatus.ERROR_TOO_MANY_FILES_SPIGES.toString(),
				new FilePackageSpiGes(spiGes.getFileName().toString(), new File[] { spiGes.toFile() }, AnonymizationParagraph.SpiGes, false, false, logger).getStatus());
		// Neither rejected run may leave an encrypted file or a zip anywhere under the temp
		// directory.
		try (Stream<Path> files = Files.walk(tempDir)) {
			assertEquals(List.of(), files.filter(file -> file.toString().endsWith(".gpg") || file.toString().endsWith(".zip")).collect(Collectors.toList()));
		}
	}

	@Test
	void sameNamedExportFilesOfTwoFoldersAreBothKept() throws Exception {
		// Both site folders get an identical copy of the same CSV, so the two files differ only in
		// their folder.
		Path sample = copySample("p136/QS_Export_2024");
		Path sites = Files.createDirectories(tempDir.resolve("QS_zwei_Standorte"));
		for (String site : List.of("Standort_A", "Standort_B"))
			Files.copy(sample.resolve(CSV), Files.createDirectories(sites.resolve(site)).resolve(CSV));

		FilePackageP136 checked = new FilePackageP136(sites.getFileName().toString(), new File[] { sites.toFile() }, AnonymizationParagraph.P136, false, false,
				new CryptoLogger(tempDir.resolve("test.log").toString()));

		// The status text is prefixed with the number of export files found, here 2.
		assertEquals("2" + PackageStatus.CORRECT_P136.toString(), checked.getStatus());
		// Both same-named files must stay in the content instead of one replacing the other.
		assertEquals(2, checked.getContent().size());
	}

	@Test
	void locationMappingWithoutValueKeepsTheCsvLocationId() throws Exception {
		byte[] csv = Files.readAllBytes(copySample("p136/QS_Export_2024").resolve(CSV));
		CryptoLogger logger = new CryptoLogger(tempDir.resolve("test.log").toString());

		for (String mapped : List.of("", "771234009")) {
			// The cleaned CSV is built directly from the file bytes, without a package. With an
			// empty mapped value, the CSV's own STANDORTID 771234000 must stay. With 771234009,
			// that value must replace it.
			String cleaned = new String(new AnonymizationP136(logger, Map.of("771234000", mapped)).changeFiles(Map.of(CSV, csv), "", false).get(CSV), StandardCharsets.UTF_8);
			// STANDORTID is the 8th column
			assertEquals(mapped.isEmpty() ? "771234000" : mapped, cleaned.lines().skip(1).findFirst().get().split(";", -1)[7]);
		}
	}

	/**
	 * The header line must be unchanged, and every row must keep its column count. The header is
	 * lowercased so that IDENTIFYING matches regardless of case. The limit -1 keeps trailing empty
	 * cells, so column indexes line up with the header.
	 */
	private static void assertCsvCleaned(List<String> original, List<String> cleaned) {
		assertEquals(original.size(), cleaned.size());
		String[] header = original.get(0).toLowerCase().split(";", -1);
		assertEquals(original.get(0), cleaned.get(0));
		for (int row = 1; row < original.size(); row++) {
			String[] in = original.get(row).split(";", -1), out = cleaned.get(row).split(";", -1);
			for (int column = 0; column < header.length; column++)
				assertEquals(IDENTIFYING.contains(header[column]) ? "" : in[column], out[column], header[column] + " in row " + row);
		}
	}

	// fields are elements whose value is the attribute V
	private static void assertXmlCleaned(Document original, Document cleaned) {
		// Wildcard tag lookup lists every element, the root included, in document order. Element i
		// of each list therefore corresponds only if the structure is unchanged, which is why the
		// counts are checked first.
		NodeList in = original.getElementsByTagName("*"), out = cleaned.getElementsByTagName("*");
		assertEquals(in.getLength(), out.getLength());
		for (int i = 0; i < in.getLength(); i++) {
			Element field = (Element) in.item(i);
			// getAttribute returns an empty string for elements without V, so container elements
			// compare equal on both sides.
			String expected = IDENTIFYING.contains(field.getTagName().toLowerCase()) ? "" : field.getAttribute("V");
			assertEquals(expected, ((Element) out.item(i)).getAttribute("V"), field.getTagName());
		}
	}

	/**
	 * Files.walk lists each directory before its contents, and Files.copy of a directory only
	 * creates it empty. Parents therefore exist before their files are copied. The source root
	 * itself relativizes to an empty path and becomes the target folder.
	 */
	private Path copySample(String sample) throws Exception {
		Path source = Paths.get(getClass().getResource("/" + sample).toURI());
		Path target = tempDir.resolve(source.getFileName().toString());
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : files.collect(Collectors.toList()))
				Files.copy(file, target.resolve(source.relativize(file).toString()));
		}
		return target;
	}

	/**
	 * Only regular files are stored, under names relative to the folder. A file in Nachlieferung
	 * therefore keeps its subfolder in the entry name.
	 */
	private static File zip(Path folder, Path zipFile) throws Exception {
		try (OutputStream out = Files.newOutputStream(zipFile); ZipOutputStream zip = new ZipOutputStream(out);
				Stream<Path> files = Files.walk(folder)) {
			for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
				zip.write(Files.readAllBytes(file));
			}
		}
		return zipFile.toFile();
	}

	private static Document parse(byte[] xml) throws Exception {
		// A default factory is used, so the document is not namespace aware and keeps whitespace
		// text nodes, which isEqualNode compares too.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}
}
