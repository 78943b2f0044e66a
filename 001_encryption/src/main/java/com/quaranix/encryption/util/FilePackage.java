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
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipException;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

public class FilePackage {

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
	private Map<String, Integer> requiredFilesMap;
	private int numberOfLines = 0;
	private Boolean numberOfLinesCorrect = true;
	private String unzipPath;

	// create FilePackage class using passed input files list + check it's
	// content to set status of the package
	public FilePackage(String name, File[] inputFiles, AnonymizationParagraph anonymizeType,
			Boolean performanceAnalysis, Boolean saveToDefaultPath, CryptoLogger logger) {
		this.packageName = name;
		this.anonymizeType = anonymizeType;
		this.performanceAnalysis = performanceAnalysis;
		this.saveToDefaultPath = saveToDefaultPath;
		this.Logger = logger;
		if (anonymizeType == AnonymizationParagraph.P21) {
			this.unzipPath = setUnzipDir(name, inputFiles, saveToDefaultPath);
		}
		getInputRawFilesMapAndSetProperties(inputFiles);
	}

	// get name of the package
	public String getName() {
		return this.packageName;
	}

	// get status of the package
	public String getStatus() {
		return this.packageStatus;
	}

	// get temp path where unziped files are
	public String getUnzipPath() {
		return this.unzipPath;
	}

	// get CNT of lines counted in the Fall file
	public int getNumberOfLines() {
		return this.numberOfLines;
	}

	// get info if the Fall file contained more than one counted line
	public Boolean getNumberOfLinesCorrect() {
		return this.numberOfLinesCorrect;
	}

	// get list of files in the package
	public Map<String, File> getContent() {
		return this.packageContent;
	}

	// get object describing name, IK, year part parts of output file generated using
	// the package
	public OutputFilesStructure getOutputFileStructure() {
		return this.outFileStructure;
	}

	// check if the package meets the requirements based on the status
	public Boolean isPackageCorrect() {
		if (this.packageStatus != PackageStatus.CORRECT.toString()
				&& !this.packageStatus.contains(PackageStatus.WARNING_NOT_FOUND_ENTGELTE.toString())) {
			return false;
		}
		return true;
	}

	// fill hash map with info of found files in package, set package content and
	// status done by assignPackageStatus and build the output file structure
	public void getInputRawFilesMapAndSetProperties(File[] inputFiles) {
		try {
			this.requiredFilesMap = new HashMap<>();
			Map<String, File> inputFileList = inputFiles.length > 0 ? getInputFileList(inputFiles, requiredFilesMap)
					: null;
			if (inputFileList != null) {
				this.packageContent = inputFileList;
				this.packageStatus = assignPackageStatus();

				String outputPath = inputFiles[0].getParent();

				if (this.isPackageCorrect()) {
					this.outFileStructure = initializeOutputFileStructure(this.packageName, outputPath, inputFileList);
				} else {
					this.outFileStructure = initializeOutputFileStructure(this.packageName, outputPath, null);
				}
			} else {
				JOptionPane.showMessageDialog(null, "Fehler: Eingabedaten nicht erkannt!", "Achtung",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception x) {
			this.Logger.logToFileAndOutput("Problem accessing files: ", x);
		}
	}

	private String setUnzipDir(String name, File[] inputFiles, Boolean saveToDefaultPath) {
		// get the ending of required path
		String path = saveToDefaultPath ? FileUtilities.LOCAL_DIR_OUTPUT : inputFiles[0].getParent();
		// add package name and time stamp
		path += "//" + name.replaceAll("§", "P").replace('.', '_') + "_temp_"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
		// create dir
		try {
			Files.createDirectories(Paths.get(path));
		} catch (IOException ex) {
			this.Logger.logToFileAndOutput("Problem creating unzip temp dir: " + path + " - ", ex);
			ex.printStackTrace();
		}
		return path;
	}

	// fill map with values of found csv files
	private Map<String, File> getInputFileList(File[] inputFiles, Map<String, Integer> requiredFilesMap)
			throws ZipException, IOException {

		Map<String, File> inputFileList = new TreeMap<>();

		// init required files map to <key;0> <key;1> ...etc.
		for (String reqFileName : REQUIRED_FILE_LIST) {
			requiredFilesMap.put(reqFileName, 0);
		}
		getFilesFromList(inputFiles, inputFileList, requiredFilesMap);

		return inputFileList;
	}

	// get files from list of files and list of files that lay in zip files
	private void getFilesFromList(File[] inputFiles, Map<String, File> inputFileList, Map<String, Integer> requiredFilesMap)
			throws IOException {
		// loop to read package content
		for (File file : inputFiles) {
			String filename = file.getName();
			if (file.isDirectory()) {
				File[] filesInside = file.listFiles();
				getFilesFromList(filesInside, inputFileList, requiredFilesMap);

			} else {
			
				String extension = FilenameUtils.getExtension(filename);
				// only read required files <fab, fall...>
				List<String> fileCotainList = REQUIRED_FILE_LIST.stream()
						.filter(x -> filename.toLowerCase().contains(x)).collect(Collectors.toList());

				if (this.anonymizeType == AnonymizationParagraph.Andere) {
					inputFileList.put(file.getName(), file);
				} else if ((extension.equalsIgnoreCase("csv") || extension.equalsIgnoreCase("txt"))
						&& !fileCotainList.isEmpty() // list is not empty when required file detected
				) {
					// count occurrence of required files
					if (isContentProper(file)) {
						// fill input data list
						inputFileList.put(file.getName(), file);
						for (String reqFile : fileCotainList) {
							requiredFilesMap.put(reqFile, requiredFilesMap.get(reqFile) + 1);
						}
					}
				}else if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("rar") || extension.equalsIgnoreCase("7z")) {
					// unzip archive to unzipTemp dir
					FileUtilities.unZip(	this.unzipPath + "//" +  file.getName(), file.getAbsolutePath());
					// get files from unzipTemp dir
					File[] filesInsideZip = new File(this.unzipPath).listFiles();
					getFilesFromList(filesInsideZip, inputFileList, requiredFilesMap);
				}
			}
		}
	}

	// check if the key and format of file is OK
	private Boolean isContentProper(File file) throws IOException {
		
		String filename = file.getName().toLowerCase();
		String firstLine = "";

		FileInputStream in = new FileInputStream(file);
		BufferedReader readBuffer = new BufferedReader(new InputStreamReader(in));

		try {
			// check header
			firstLine = readBuffer.readLine().toLowerCase();
			in.close();
			readBuffer.close();
		} catch (IOException x) {
			this.Logger.logToFileAndOutput(x);
		}
		// make sure all the keys are in header row
		if ((filename.contains("fall") && firstLine.contains("kennzeichen") && firstLine.contains("geschlecht")
				&& firstLine.contains("alter") && firstLine.contains("beatmung") && firstLine.contains(";"))
				|| (filename.contains("fab") && firstLine.contains("kennzeichen")
						&& ((firstLine.contains("fab")) || firstLine.contains("fachabteilung"))
						&& firstLine.contains("aufnahme") && firstLine.contains(";"))
				|| (filename.contains("icd") && firstLine.contains("kennzeichen") && firstLine.contains("icd")
						&& firstLine.contains("kode") && firstLine.contains(";"))
				|| (filename.contains("ops") && firstLine.contains("kennzeichen") && firstLine.contains("ops")
						&& firstLine.contains("kode") && firstLine.contains(";"))
				|| (filename.contains("entgelte") && firstLine.contains("kennzeichen")
						&& firstLine.contains("entgeltart") && firstLine.contains("entgeltanzahl")
						&& firstLine.contains(";"))) {
			return true;
		} else {
			return false;
		}

	}

	// based on map info set proper status of the package (inside scope check if
	// looped file name match <fab, fall, ...etc>
	private String assignPackageStatus() {

		if (this.requiredFilesMap.entrySet().stream().allMatch(x -> x.getValue() == 1)) {
			return PackageStatus.CORRECT.toString();
		} else
		if (this.requiredFilesMap.entrySet().stream() // skip check for optional Entgelt data
				.allMatch(x -> x.getValue() == 1
						|| !this.performanceAnalysis && x.getKey() == OPTIONAL_FILE && x.getValue() == 0)) {
			return PackageStatus.WARNING_NOT_FOUND_ENTGELTE.toString();
		} else

		if (requiredFilesMap.entrySet().stream().anyMatch(x -> x.getValue() < 1)) {
			var missing = requiredFilesMap.entrySet().stream().filter(x -> x.getValue() < 1).map(x -> x.getKey())
					.toArray(String[]::new);
			return PackageStatus.ERROR_NOT_FOUND.toString() + String.join(", ", missing).toUpperCase();

		} else // print names of files that duplicate
		if (requiredFilesMap.entrySet().stream().anyMatch(x -> x.getValue() > 1)) {
			var duplicates = requiredFilesMap.entrySet().stream().filter(x -> x.getValue() > 1).map(x -> x.getKey())
					.toArray(String[]::new);
			return PackageStatus.ERROR_DUPLICATE.toString() + String.join(", ", duplicates).toUpperCase();
		}

		return "NO STATUS, REPORT ERROR";
	}

	// get IK and most frequent discharge year from Fall file to build the output
	// file structure
	private OutputFilesStructure initializeOutputFileStructure(String packageName, String outputPath,
			Map<String, File> inputFileList) {

		if (inputFileList != null) {
			try {

				// read file that contain needed data
				File file = inputFileList.get(inputFileList.keySet().stream()
						.filter(x -> x.toLowerCase().contains("fall")).findFirst().get());
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);
					BufferedReader readBuffer = new BufferedReader(new InputStreamReader(in));

					int lineCounter = 0;
					String line = readBuffer.readLine();
					// drop leading characters until the header starts with 'ik' or ';'
					while (!"ik".equals(line.substring(0, 2).toLowerCase())
							&& !";".equals(line.substring(0, 1).toLowerCase())) {
						line = line.substring(1);
					}
					// split by ';' to get separated value
					String[] headerLine = line.split(";", -1);
					int ikColumnIndex = 0;
					int yearColumnIndex = 0;
					boolean foundindexIk = false;
					boolean foundIndexEntlDatum = false;
					String hospitalId = "";
					String yearContained = "";

					for (int i = 0; i < headerLine.length; i++) {

						if ("ik".equals(headerLine[i].toLowerCase())) {
							foundindexIk = true;
							ikColumnIndex = i;
						} else if (headerLine[i].toLowerCase().contains("entlassungsdatum")) {
							foundIndexEntlDatum = true;
							yearColumnIndex = i;
						}
					}

					// we have index of ik get the IK from the very next line
					if (foundindexIk) {
						readBuffer.mark(0);
						String[] secondLine = readBuffer.readLine().split(";", -1);
						hospitalId = secondLine[ikColumnIndex];
						readBuffer.reset();
						lineCounter++;
					} else {
						this.Logger
								.logToFileAndOutput("No IK field found in  Fall file - Output file structure not named correctly.");

					}
					// we have index of Entlassungsdatum, count the years of the remaining lines
					if (foundIndexEntlDatum) {

						Map<String, Integer> containedYears = new HashMap<>();
						LocalDate date = LocalDate.now();
						DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy");
						int yearToday = IntUtil.tryParseInt(date.format(formatter), 0);

						while ((line = readBuffer.readLine()) != null) {
							if (line.split(";", -1).length > yearColumnIndex) {

								String yearColumnValue = line.split(";", -1)[yearColumnIndex];

								if (yearColumnValue.length() > 3) { // check if it may be year
									yearColumnValue = yearColumnValue.substring(0, 4);
									int nextYear = IntUtil.tryParseInt(yearColumnValue, 0);

									if (nextYear <= yearToday && nextYear > 0) {
										if (!containedYears.isEmpty()) {
											if (containedYears.containsKey(yearColumnValue)) // if contains that key
																								// increment
											{
												containedYears.put(yearColumnValue,
														containedYears.get(yearColumnValue) + 1);
											}
											// if does not contains the key add it with value 1
											else {
												containedYears.put(yearColumnValue, 1);
											}

										} else {
											containedYears.put(yearColumnValue, 1);
										}

									}
								}
							}
							lineCounter++;
						}

						if (!containedYears.isEmpty()) {
							// get most frequent year
							int yearsCount = 0;
							for (Map.Entry<String, Integer> entry : containedYears.entrySet()) {

								if (entry.getValue() > yearsCount) {
									yearContained = entry.getKey();
									yearsCount = entry.getValue();
								}
							}
						}

					} else {
						this.Logger
								.logToFileAndOutput(
										"Entlassdatum not found in Fall file - Output file structure not named correctly.");
					}

					if (lineCounter > 1) {
						this.numberOfLines = lineCounter;

					} else {
						this.numberOfLinesCorrect = false;
					}
					in.close();
					readBuffer.close();
					return new OutputFilesStructure(hospitalId, "", yearContained, outputPath,
							this.saveToDefaultPath, this.Logger, this.anonymizeType, this.packageName);
				}
				this.Logger.logToFileAndOutput("No Fall file found.");
				this.numberOfLinesCorrect = false;
				return null;
			} catch (Exception x) {
				this.Logger.logToFileAndOutput("Problem beim Zugriff auf Datei(en): ", x);

				return new OutputFilesStructure("", "", "", outputPath, this.saveToDefaultPath, this.Logger,
						this.anonymizeType, this.packageName);

			}
		}
		return new OutputFilesStructure("", "", "", outputPath, this.saveToDefaultPath, this.Logger, this.anonymizeType,
				this.packageName);
	}

}
