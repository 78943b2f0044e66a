/*
 * Gathers the input files of one package from a list of files, directories and archives, then
 * checks them against five required name keywords and builds an output structure named from the
 * "fall" file. The constructor creates the unzip directory first for P21, because archive
 * extraction writes beneath unzipPath. It then calls getInputRawFilesMapAndSetProperties, which
 * fills packageContent and requiredFilesMap during the scan. Next it derives packageStatus from
 * those counts. Finally it builds outFileStructure, which reads IK, the dominant discharge year
 * and the line count from the "fall" file.
 */
package com.quaranix.encryption.util;

import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipException;

import javax.swing.JOptionPane;

public class FilePackage {

	/**
	 * Serves both as the substrings searched for in file names and as the keys of
	 * requiredFilesMap, so each keyword gets its own hit count.
	 */
	public static final List<String> REQUIRED_FILE_LIST = Arrays.asList("fab", "fall", "icd", "ops", "entgelte");
	public static final String OPTIONAL_FILE = "entgelte";

	public CryptoLogger Logger;
	private String packageName;
	private String packageStatus;
	private Map<String, File> packageContent;
	private AnonymizationParagraph anonymizeType;
	private Boolean performanceAnalysis;
	private Boolean saveToDefaultPath;
	private OutputFilesStructure outFileStructure;
	/**
	 * Maps each required keyword to the number of accepted files whose name contains it; rebuilt
	 * on every scan, read by assignPackageStatus.
	 */
	private Map<String, Integer> requiredFilesMap;
	/**
	 * Set from the "fall" file scan only when more than one line was counted; otherwise
	 * numberOfLinesCorrect turns false.
	 */
	private int numberOfLines = 0;
	private Boolean numberOfLinesCorrect = true;

	private String unzipPath;

	public String getName() { return packageName; }

	public String getStatus() { return packageStatus; }

	public String getUnzipPath() { return unzipPath; }

	public int getNumberOfLines() { return numberOfLines; }

	public Boolean getNumberOfLinesCorrect() { return numberOfLinesCorrect; }

	public Map<String, File> getContent() { return packageContent; }

	public OutputFilesStructure getOutputFileStructure() { return outFileStructure; }


	public FilePackage(String name, File[] files, AnonymizationParagraph type, Boolean performance, Boolean saveToDefault, CryptoLogger log) {
		packageName = name;
		anonymizeType = type;
		performanceAnalysis = performance;
		saveToDefaultPath = saveToDefault;
		Logger = log;

		if (anonymizeType == AnonymizationParagraph.P21)
			unzipPath = setUnzipDir(name, files, saveToDefaultPath);

		// Init variables:
		getInputRawFilesMapAndSetProperties(files);
	}

	/**
	 * True for CORRECT, and for any status string containing the missing-"entgelte" warning text.
	 */
	public Boolean isPackageCorrect() {
		return (packageStatus.equals(PackageStatus.CORRECT.toString()) ||
				packageStatus.contains(PackageStatus.WARNING_NOT_FOUND_ENTGELTE.toString()));
	}

	/**
	 * An empty array yields no file map and shows an information dialog instead. Any exception is
	 * logged, leaving content, status and output structure as they were.
	 */
	public void getInputRawFilesMapAndSetProperties(File[] rawList) {
		try {
			Map<String, File> fileList;
			requiredFilesMap = new HashMap<>();

			fileList = (rawList.length > 0) ? getInputFileList(rawList, requiredFilesMap) : null;

			if (fileList != null) {

				this.packageContent = fileList;
				this.packageStatus = assignPackageStatus();

				// The output structure's directory is the parent of the first raw entry, not of
				// any extracted file.
				String tempDir = rawList[0].getParent();

				// Only a correct package passes its files on, so only then are IK, year and line
				// count read; otherwise the structure gets empty names.
				if (this.isPackageCorrect())
					this.outFileStructure = initializeOutputFileStructure(this.packageName, tempDir, fileList);
				else
					this.outFileStructure = initializeOutputFileStructure(this.packageName, tempDir, null);

			} else
				JOptionPane.showMessageDialog(null, Localizer.t("util.error.input.unrecognized"),
						Localizer.t("util.dialog.attention"), JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			Logger.logToFileAndOutput("Problem accessing files: ", e);
		}
	}

	private String setUnzipDir(String packageName, File[] list, Boolean saveToDefaultPath) {
		// The directory name replaces "§" with "P" and "." with "_", so "§21.x" gives
		// "P21_x_temp_" followed by a yyyyMMddHHmm timestamp. A creation failure is logged, and
		// the path is still returned.
		String temp = (saveToDefaultPath ? FileUtilities.LOCAL_DIR_OUTPUT :
											list[0].getParent()) + "//" + packageName.replaceAll("§", "P").replace('.', '_')
										+ "_temp_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
		try { Files.createDirectories(Paths.get(temp)); }
		catch (IOException e) { Logger.logToFileAndOutput("Problem creating unzip temp dir: " + temp + " - ", e); e.printStackTrace(); }
		return temp;
	}


	// Below - further subprocedures 

	// Input:
	private Map<String, File> getInputFileList(File[] fileList, Map<String, Integer> requiredList) throws ZipException, IOException {

		Map<String, File> rawFilesList = new TreeMap<>();

		// Every keyword starts at zero so missing files show up as zero counts rather than absent
		// keys.
		for(String e : REQUIRED_FILE_LIST)
			requiredList.put(e, 0);

		getFilesFromList(fileList, rawFilesList, requiredList);

		return rawFilesList;
	}

	/**
	 * Recurses into directories and into extracted archives, sharing one result map and one count
	 * map across all levels. The TreeMap is keyed by bare file name, so same-named files in
	 * different folders overwrite each other.
	 */
	private void getFilesFromList(File[] list, Map<String, File> fileList, Map<String, Integer> requiredList) throws IOException{
		for (File file : list) {
			String fileName = file.getName();
			if (file.isDirectory()) {
				File[] directoryList = file.listFiles();
				getFilesFromList(directoryList, fileList, requiredList);
			} else {
				String extension = getFileExtension(fileName);
				// A name containing several keywords matches all of them and raises every one of
				// their counts.
				List<String> containedWords = REQUIRED_FILE_LIST.stream().filter(word -> fileName.toLowerCase().contains(word))
															.collect(Collectors.toList());

				// For Andere every plain file is taken whatever its extension, and no counts are
				// raised, so all counts stay zero.
				if (anonymizeType == AnonymizationParagraph.Andere) { 
					fileList.put(file.getName(), file);
				}
				else if ((extension.equalsIgnoreCase("csv") || extension.equalsIgnoreCase("txt")) && !containedWords.isEmpty()) {
					// Only files whose header fits their name kind are kept and counted; csv/txt
					// files with a bad header are silently skipped.
					if (isContentProper(file)) {
						fileList.put(file.getName(), file);
						for (String word : containedWords)
							requiredList.put(word, requiredList.get(word) + 1);
					}
				} else if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("rar") || extension.equalsIgnoreCase("7z")) {
					// Each archive is extracted into its own subfolder named after the archive
					// beneath unzipPath, which the constructor sets only for P21, then scanned
					// like a directory.
					FileUtilities.unZip(unzipPath + "//" + file.getName(), file.getAbsolutePath());
					File[] directoryList = new File(unzipPath + "//" + file.getName()).listFiles();
					getFilesFromList(directoryList, fileList, requiredList);
				}
			}
		}
	}

	private String getFileExtension(String fileName) {
		int lastUnixPos = fileName.lastIndexOf('/');
		int lastWindowsPos = fileName.lastIndexOf('\\');
		int indexOfLastSeparator = Math.max(lastUnixPos, lastWindowsPos);

		int indexOfExtension = fileName.lastIndexOf('.');
		// The dot must follow the last separator and not end the name: "a.CSV" gives "CSV",
		// "v1.d/file" and "name." give "".
		if (indexOfExtension > indexOfLastSeparator && indexOfExtension != fileName.length() - 1) 
			return fileName.substring(indexOfExtension + 1);
		
		return "";
	}

	private Boolean isContentProper(File file) throws IOException {
		String name = file.getName().toLowerCase(), line1 = "";

		FileInputStream fis = new FileInputStream(file);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(fis))) {
			line1 = Objects.toString(in.readLine(), "").toLowerCase(); }
		catch (IOException e) { Logger.logToFileAndOutput(e); }

		// Branches are tried in order, so a name matching several kinds is judged by the first
		// matching one. Each kind needs "kennzeichen", its own column words and a semicolon in the
		// lowercased first line. An empty file yields "" and fails.
		if (name.contains("fall") && line1.contains("kennzeichen") && line1.contains("geschlecht") && line1.contains("alter") && line1.contains("beatmung") && line1.contains(";"))
			return true;
		else if (name.contains("fab") && line1.contains("kennzeichen") && (line1.contains("fab") || line1.contains("fachabteilung")) && line1.contains("aufnahme") && line1.contains(";"))
			return true;
		else if (name.contains("icd") && line1.contains("kennzeichen") && line1.contains("icd") && line1.contains("kode") && line1.contains(";"))
			return true;
		else if (name.contains("ops") && line1.contains("kennzeichen") && line1.contains("ops") && line1.contains("kode") && line1.contains(";"))
			return true;
		else if (name.contains("entgelte") && line1.contains("kennzeichen") && line1.contains("entgeltart") && line1.contains("entgeltanzahl") && line1.contains(";"))
			return true;
		else return false;
	}

	private String assignPackageStatus() {
		// Checks run from best to worst. With performanceAnalysis off, a zero "entgelte" count
		// only downgrades to a warning. Otherwise any zero lists the missing keys, e.g. fall=0 and
		// icd=0 gives ERROR_NOT_FOUND plus "FALL, ICD" in map order. Duplicates are reported only
		// when nothing is missing.
		if (requiredFilesMap.entrySet().stream().allMatch(e -> (e.getValue() == 1)))
			return PackageStatus.CORRECT.toString();
		else if (requiredFilesMap.entrySet().stream().allMatch(e ->
					(e.getValue() == 1 || (!performanceAnalysis && e.getKey() == OPTIONAL_FILE && e.getValue() == 0))))
			return PackageStatus.WARNING_NOT_FOUND_ENTGELTE.toString();
		else if (requiredFilesMap.entrySet().stream().anyMatch(e -> (e.getValue() < 1))) {
			String[] missing = requiredFilesMap.entrySet().stream().filter(e -> (e.getValue() < 1))
																	.map(e -> e.getKey())
																	.toArray(String[]::new);
			return PackageStatus.ERROR_NOT_FOUND.toString() + String.join(", ", missing).toUpperCase();
		}
		else if (requiredFilesMap.entrySet().stream().anyMatch(e -> (e.getValue() > 1))) {
			String[] duplicates = requiredFilesMap.entrySet().stream().filter(e -> (e.getValue() > 1))
					.map(e -> e.getKey())
					.toArray(String[]::new);
			return PackageStatus.ERROR_DUPLICATE.toString() + String.join(", ", duplicates).toUpperCase();
		}
		else return "NO STATUS, REPORT ERROR";
	}


	// Output:
	private OutputFilesStructure initializeOutputFileStructure(String packageName, String tempDirectory, Map<String, File> fileList) {

		if (fileList != null) {
			// Picks the alphabetically first accepted name containing "fall", since the map is a
			// TreeMap. Without one, get() throws NoSuchElementException, which only the caller's
			// general catch handles.
			try { File file = fileList.get(fileList.keySet().stream().filter(s -> s.toLowerCase().contains("fall")).findFirst().get());
				if (file.exists()) {
					// read "Ik" and "Entlassdatum" out of "_Fall_" file:
					FileInputStream fis = new FileInputStream(file);
					BufferedReader in = new BufferedReader(new InputStreamReader(fis));
					
					String line = in.readLine();
					// Drops leading characters one by one until the header starts with "ik" or
					// ";", e.g. "xIK;..." becomes "IK;...".
					while (!("ik".equals(line.substring(0, 2).toLowerCase()) || ";".equals(line.substring(0, 1).toLowerCase()))) {
						line = line.substring(1); }
					
					String[] lineSplit = line.split(";", -1);
					String ikStr = "", dateStr = "";
					int ik = 0, date = 0; boolean ikFnd = false, dateFnd = false;
					int cycleCount = 0;

					for (int i = 0; i < lineSplit.length; i++) {
						// The IK column must match exactly, ignoring case, while the date column
						// only has to contain "entlassungsdatum".
						if ("ik".equals(lineSplit[i].toLowerCase())) { ikFnd = true; ik = i; }
						else if (lineSplit[i].toLowerCase().contains("entlassungsdatum")) { dateFnd = true; date = i; }
					}
					
					if (ikFnd) {
						// After reset the date loop starts again at the first data line, so the IK
						// value is taken from that line.
						in.mark(0);
						String nextLine = in.readLine();
						if (nextLine != null)
							ikStr = nextLine.split(";", -1)[ik];
						in.reset();
						// Counts one for the first data line; the date loop then adds one for
						// every line it reads, that first line included again.
						cycleCount++;
					}
					else Logger.logToFileAndOutput("No IK field found in  Fall file - Output file structure not named correctly.");
					
					if (dateFnd) {
						String nextLine;
						Map<String, Integer> years = new HashMap<String, Integer>();
						int thisYear = IntUtil.tryParseInt(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy")), 0);

						while ((nextLine = in.readLine()) != null) {
							if (nextLine.split(";", -1).length > date) {
								String dateField = nextLine.split(";", -1)[date];
								if (dateField.length() > 3) {
									String year = dateField.substring(0, 4);
									int intYear = IntUtil.tryParseInt(year, 0);
									// Only years from 1 up to the current year are tallied, keyed
									// by the first four characters of the date field, e.g.
									// "20210315" counts toward "2021".
									if (intYear <= thisYear && intYear > 0) {
										if (!years.isEmpty()) {
											if (years.containsKey(year)) {
												years.put(year, years.get(year) + 1);
											} else { years.put(year, 1); }
										} else { years.put(year, 1); }
									}
								}
							}
							cycleCount++;
						}
						if (!years.isEmpty()) {
							int max = 0;
							// Keeps the year with the highest count; ties go to whichever the
							// HashMap yields first. Dates 2021, 2021, 2022 give "2021".
							for (Map.Entry<String, Integer> entry : years.entrySet()) {
								if (entry.getValue() > max) { dateStr = entry.getKey(); max = entry.getValue(); }
							}
						}
					}
					else Logger.logToFileAndOutput("Entlassdatum not found in Fall file - Output file structure not named correctly.");

					if (cycleCount > 1)
						this.numberOfLines = cycleCount;
					else
						this.numberOfLinesCorrect = false;

					fis.close();
					in.close();
					// The structure takes the IK and year found, or empty strings where a column
					// was missing.
					return new OutputFilesStructure(ikStr, "", dateStr, tempDirectory, saveToDefaultPath, Logger, anonymizeType, packageName);
				}
				else { Logger.logToFileAndOutput("No Fall file found."); this.numberOfLinesCorrect = false; return null; }

			} catch (IOException e) {
				Logger.logToFileAndOutput("Problem beim Zugriff auf Datei(en): ", e);
				// On a read failure the structure is still built, but with empty naming fields.
				return new OutputFilesStructure("", "", "", tempDirectory, saveToDefaultPath, Logger, anonymizeType, packageName); }
		}
		else return new OutputFilesStructure("", "", "", tempDirectory, saveToDefaultPath, Logger, anonymizeType, packageName);
	}


}
