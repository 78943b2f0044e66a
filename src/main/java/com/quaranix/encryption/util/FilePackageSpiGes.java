/*
 * Gathers the files of one chosen input, keeps only those whose content starts like XML, and
 * derives a status: exactly one XML file is correct, several are too many, none is not found. The
 * constructor does all the work. When the package is correct, it parses that XML for the
 * enterprise ID on the root element and the discharge years of all cases, and uses them to name
 * the OutputFilesStructure; otherwise the structure gets an empty ID and an empty year. The
 * content map is a TreeMap, so files are ordered by name.
 */
package com.quaranix.encryption.util;

import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;
import com.quaranix.encryption.util.Anonymization.FileTypeDetector;
import com.quaranix.encryption.util.Anonymization.XmlAnonymizerSpiGes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * A chosen folder or .zip with one SpiGes data file (XML)
 * */
public class FilePackageSpiGes {

	public CryptoLogger Logger;
	private String packageName;
	/**
	 * Stays at "not found" if reading throws before assignPackageStatus runs.
	 */
	private String packageStatus = PackageStatus.ERROR_NOT_FOUND.toString() + "XML";
	/**
	 * Holds only the files detected as XML, keyed as readRawFiles names them.
	 */
	private Map<String, byte[]> packageContent = new TreeMap<>();
	private AnonymizationParagraph anonymizeType;
	private Boolean saveToDefaultPath;
	private OutputFilesStructure outFileStructure;

	public String getName() { return packageName; }

	public String getStatus() { return packageStatus; }

	public Map<String, byte[]> getContent() { return packageContent; }

	public OutputFilesStructure getOutputFileStructure() { return outFileStructure; }


	/**
	 * Name, type, target flag and logger are assigned before the reading step, because that step
	 * logs skipped files and errors and builds the output structure from these fields.
	 */
	public FilePackageSpiGes(String name, File[] files, AnonymizationParagraph type, Boolean performance, Boolean saveToDefault, CryptoLogger log) {
		packageName = name;
		anonymizeType = type;
		saveToDefaultPath = saveToDefault;
		Logger = log;

		// Init variables:
		getInputRawFilesMapAndSetProperties(files);
	}

	public Boolean isPackageCorrect() {
		return packageStatus.equals(PackageStatus.CORRECT_SPIGES.toString());
	}

	private void getInputRawFilesMapAndSetProperties(File[] rawList) {
		// Uses the parent folder of the first entry as the output base directory. An empty array
		// throws ArrayIndexOutOfBoundsException here, before the try, so the exception leaves the
		// constructor.
		String tempDir = rawList[0].getAbsoluteFile().getParent();
		try {
			Map<String, byte[]> rawFiles = new TreeMap<>();
			FilePackageP136.readRawFiles(rawList, rawFiles);

			for (Map.Entry<String, byte[]> rawFile : rawFiles.entrySet()) {
				// Sorting is by content, not by extension: a file whose first non-blank text after
				// any BOM starts with "<" is kept.
				if (FileTypeDetector.detect(rawFile.getValue()) == FileTypeDetector.FileType.XML)
					packageContent.put(rawFile.getKey(), rawFile.getValue());
				else
					Logger.logToFileAndOutput("No SpiGes data file (XML), skipped: " + rawFile.getKey());
			}
			packageStatus = assignPackageStatus();
		} catch (Exception e) {
			// After an exception the status keeps its earlier value, even if packageContent was
			// partly filled.
			Logger.logToFileAndOutput("Problem accessing files: ", e);
		}

		// The ID and year are read only for a correct package, because the parse below takes the
		// single entry in packageContent.
		if (this.isPackageCorrect())
			this.outFileStructure = initializeOutputFileStructure(tempDir);
		else
			this.outFileStructure = new OutputFilesStructure("", "", "", tempDir, saveToDefaultPath, Logger, anonymizeType, packageName);
	}

	private String assignPackageStatus() {
		if (packageContent.size() == 1)
			return PackageStatus.CORRECT_SPIGES.toString();
		else if (packageContent.size() > 1)
			return PackageStatus.ERROR_TOO_MANY_FILES_SPIGES.toString();
		else
			return PackageStatus.ERROR_NOT_FOUND.toString() + "XML";
	}


	// Output: IK = ent_id of the root element, year = most frequent year of the cases' discharge dates
	private OutputFilesStructure initializeOutputFileStructure(String tempDirectory) {
		String ikStr = "";
		Map<String, Integer> years = new HashMap<String, Integer>();

		try {
			// Exactly one entry exists here, so the iterator's first value is the only data file.
			Document xmlDoc = FilePackageP136.parseXml(packageContent.values().iterator().next());
			Element root = xmlDoc.getDocumentElement();
			// The ID is read only when the root element's local name is the enterprise element;
			// otherwise ikStr stays empty.
			if (XmlAnonymizerSpiGes.ENTERPRISE_ELEMENT.equals(root.getLocalName()))
				ikStr = root.getAttribute(XmlAnonymizerSpiGes.ENTERPRISE_ID).trim();

			// The "*" namespace matches case elements in any namespace. Each discharge date is
			// passed to countYear, which tallies its year.
			NodeList cases = xmlDoc.getElementsByTagNameNS("*", XmlAnonymizerSpiGes.CASE_ELEMENT);
			for (int i = 0; i < cases.getLength(); i++)
				FilePackageP136.countYear(((Element) cases.item(i)).getAttribute(XmlAnonymizerSpiGes.DISCHARGE_DATE).trim(), years);
		} catch (Exception e) {
			// A parse failure is logged. The structure is still built, with an empty ID and with
			// whatever years were counted before the failure.
			Logger.logToFileAndOutput("Problem reading IK and year from " + packageContent.keySet() + ": ", e);
		}

		if (ikStr.isEmpty())
			Logger.logToFileAndOutput("No " + XmlAnonymizerSpiGes.ENTERPRISE_ID + " found - Output file structure not named correctly.");

		return new OutputFilesStructure(ikStr, "", FilePackageP136.getMostFrequentYear(years), tempDirectory, saveToDefaultPath, Logger, anonymizeType, packageName);
	}

}
