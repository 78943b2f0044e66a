package com.quaranix.encryption.util;

import com.quaranix.encryption.util.Anonymization.AnonymizationP136;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;
import com.quaranix.encryption.util.Anonymization.FileTypeDetector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * A chosen folder or .zip with any number of §136 export files (CSV or XML) of one IK and one year
 * */
public class FilePackageP136 {

	/**
	 * Lower case, because headers and element names are lower-cased before comparing.
	 */
	private static final String IK_FIELD = "iknrkh";
	private static final String DATE_FIELD = "dokabschldat";

	public CryptoLogger Logger;
	private String packageName;
	/**
	 * The status stays not-found if reading throws, so the package then counts as incorrect.
	 */
	private String packageStatus = PackageStatus.ERROR_NOT_FOUND_P136.toString();
	private Map<String, byte[]> packageContent = new TreeMap<>();
	private AnonymizationParagraph anonymizeType;
	private Boolean saveToDefaultPath;
	private OutputFilesStructure outFileStructure;

	public String getName() { return packageName; }

	public String getStatus() { return packageStatus; }

	public Map<String, byte[]> getContent() { return packageContent; }

	public OutputFilesStructure getOutputFileStructure() { return outFileStructure; }


	public FilePackageP136(String name, File[] files, AnonymizationParagraph type, Boolean performance, Boolean saveToDefault, CryptoLogger log) {
		packageName = name;
		anonymizeType = type;
		saveToDefaultPath = saveToDefault;
		Logger = log;

		// Init variables:
		getInputRawFilesMapAndSetProperties(files);
	}

	/**
	 * Several files give a status with their count in front; 3 files give "3" plus CORRECT_P136.
	 * It matches only while the content still holds that many files.
	 */
	public Boolean isPackageCorrect() {
		return (packageStatus.equals(PackageStatus.CORRECT_P136_SINGLE.toString()) ||
				packageStatus.equals(packageContent.size() + PackageStatus.CORRECT_P136.toString()));
	}

	private void getInputRawFilesMapAndSetProperties(File[] rawList) {
		// Needs at least one file, and this line is outside the try. The callers pass exactly one.
		String tempDir = rawList[0].getAbsoluteFile().getParent();
		try {
			Map<String, byte[]> rawFiles = new TreeMap<>();
			readRawFiles(rawList, rawFiles);

			for (Map.Entry<String, byte[]> rawFile : rawFiles.entrySet()) {
				if (isContentProper(rawFile.getValue()))
					packageContent.put(rawFile.getKey(), rawFile.getValue());
				else
					Logger.logToFileAndOutput("No §136 export file, skipped: " + rawFile.getKey());
			}
			packageStatus = assignPackageStatus();
		} catch (Exception e) {
			Logger.logToFileAndOutput("Problem accessing files: ", e);
		}

		// Also runs after an exception. An incorrect package gets an output structure without IK
		// and year.
		if (this.isPackageCorrect())
			this.outFileStructure = initializeOutputFileStructure(tempDir);
		else
			this.outFileStructure = new OutputFilesStructure("", "", "", tempDir, saveToDefaultPath, Logger, anonymizeType, packageName);
	}


	// Below - further subprocedures, also used by FilePackageSpiGes

	// Input: file name (numbered when taken twice) -> raw bytes of all files in the folders (subfolders included) and .zip archives of the list
	static void readRawFiles(File[] list, Map<String, byte[]> rawFiles) throws IOException {
		// Only .zip is unpacked, in memory and also when nested. Rar, 7z and all other files are
		// read as raw bytes.
		for (File file : list) {
			if (file.isDirectory())
				readRawFiles(file.listFiles(), rawFiles);
			else if (file.getName().toLowerCase().endsWith(".zip"))
				readZipEntries(new FileInputStream(file), rawFiles);
			else
				putUnique(rawFiles, file.getName(), Files.readAllBytes(file.toPath()));
		}
	}

	private static void readZipEntries(InputStream in, Map<String, byte[]> rawFiles) throws IOException {
		// Entry names without the UTF-8 flag are decoded as Cp437. Closing zis also closes the
		// stream passed in.
		try (ZipInputStream zis = new ZipInputStream(in, Charset.forName("Cp437"))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.isDirectory())
					continue;
				byte[] content = zis.readAllBytes();
				if (entry.getName().toLowerCase().endsWith(".zip"))
					readZipEntries(new ByteArrayInputStream(content), rawFiles);
				else
					putUnique(rawFiles, StringUtil.stripPath(entry.getName()), content);
			}
		}
	}

	// a name already taken by a file of another folder or archive gets a number in front: 2_name, 3_name, ...
	private static void putUnique(Map<String, byte[]> rawFiles, String name, byte[] content) {
		String key = name;
		// A second "a.csv" becomes "2_a.csv", and a third becomes "3_a.csv".
		for (int i = 2; rawFiles.containsKey(key); i++)
			key = i + "_" + name;
		rawFiles.put(key, content);
	}

	static Document parseXml(byte[] content) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace-aware parsing gives elements a local name without prefix, which
		// initializeOutputFileStructure compares.
		dbf.setNamespaceAware(true);
		// With these settings external entities and DTDs are never loaded. A parser lacking one of
		// these features makes setFeature throw.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(content));
	}

	// counts the year of a date given as yyyy..., yyyy-MM-dd or dd.MM.yyyy
	static void countYear(String date, Map<String, Integer> years) {
		// For dd.MM.yyyy, characters 6 to 9 are the year; otherwise the first four are. Shorter
		// strings, non-numbers and future years are not counted.
		String year = date.matches("\\d{2}\\.\\d{2}\\.\\d{4}.*") ? date.substring(6, 10) : (date.length() > 3 ? date.substring(0, 4) : "");
		int intYear = IntUtil.tryParseInt(year, 0);
		int thisYear = IntUtil.tryParseInt(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy")), 0);
		if (intYear <= thisYear && intYear > 0)
			years.merge(year, 1, Integer::sum);
	}

	/**
	 * An empty map gives "", and ties go to whichever year the HashMap yields first.
	 */
	static String getMostFrequentYear(Map<String, Integer> years) {
		String dateStr = "";
		int max = 0;
		for (Map.Entry<String, Integer> entry : years.entrySet()) {
			if (entry.getValue() > max) { dateStr = entry.getKey(); max = entry.getValue(); }
		}
		return dateStr;
	}

	// usable: XML, or a ";"-separated CSV whose header names §136 fields
	private Boolean isContentProper(byte[] content) throws IOException {
		// Any XML counts as usable without checking its fields.
		if (FileTypeDetector.detect(content) == FileTypeDetector.FileType.XML)
			return true;
		String[] header = readCsvHeader(getReader(content)).toLowerCase().split(";", -1);
		// Needs at least two columns and at least one column name known to AnonymizationP136.
		return header.length > 1 && Arrays.stream(header).anyMatch(column ->
				AnonymizationP136.COLUMNS_TO_COPY_CSV.contains(column) || AnonymizationP136.COLUMNS_TO_CLEANUP.contains(column));
	}

	private BufferedReader getReader(byte[] content) {
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8));
	}

	// the first non-blank line without byte order mark, as AnonymizationP136 reads it
	private String readCsvHeader(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.trim().isEmpty())
				return line.replace("\uFEFF", "");
		}
		return "";
	}

	private String assignPackageStatus() {
		if (packageContent.size() > 1)
			return packageContent.size() + PackageStatus.CORRECT_P136.toString();
		else if (packageContent.size() == 1)
			return PackageStatus.CORRECT_P136_SINGLE.toString();
		else
			return PackageStatus.ERROR_NOT_FOUND_P136.toString();
	}


	// Output:
	private OutputFilesStructure initializeOutputFileStructure(String tempDirectory) {
		String ikStr = "";
		Map<String, Integer> years = new HashMap<String, Integer>();

		// The IK comes from the first file, in name order, that has one. Years are counted over
		// all files.
		for (Map.Entry<String, byte[]> file : packageContent.entrySet()) {
			try {
				if (FileTypeDetector.detect(file.getValue()) == FileTypeDetector.FileType.XML) {
					// fields are elements, their value the (first) attribute, e.g. <IKNRKH V="..."/>
					NodeList elements = parseXml(file.getValue()).getElementsByTagNameNS("*", "*");
					for (int i = 0; i < elements.getLength(); i++) {
						Element element = (Element) elements.item(i);
						String field = element.getLocalName().toLowerCase();
						String value = element.hasAttributes() ? element.getAttributes().item(0).getNodeValue() : element.getTextContent();
						if (IK_FIELD.equals(field) && ikStr.isEmpty())
							ikStr = value.trim();
						else if (DATE_FIELD.equals(field))
							countYear(value.trim(), years);
					}
				} else {
					BufferedReader in = getReader(file.getValue());
					List<String> header = Arrays.asList(readCsvHeader(in).toLowerCase().split(";", -1));
					int ik = header.indexOf(IK_FIELD), date = header.indexOf(DATE_FIELD);
					String line;
					while ((line = in.readLine()) != null) {
						String[] lineSplit = line.split(";", -1);
						// The IK is taken from the first data line long enough to hold it.
						if (ik >= 0 && ik < lineSplit.length && ikStr.isEmpty())
							ikStr = lineSplit[ik].trim();
						if (date >= 0 && date < lineSplit.length)
							countYear(lineSplit[date].trim(), years);
					}
					in.close();
				}
			} catch (Exception e) {
				// A file that cannot be parsed is only skipped for naming and stays in the
				// package.
				Logger.logToFileAndOutput("Problem reading IK and year from " + file.getKey() + ": ", e);
			}
		}

		if (ikStr.isEmpty())
			Logger.logToFileAndOutput("No IK field (" + IK_FIELD + ") found - Output file structure not named correctly.");
		if (years.isEmpty())
			Logger.logToFileAndOutput("No year (" + DATE_FIELD + ") found - Output file structure not named correctly.");

		return new OutputFilesStructure(ikStr, "", getMostFrequentYear(years), tempDirectory, saveToDefaultPath, Logger, anonymizeType, packageName);
	}

}
