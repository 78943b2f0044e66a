/*
 * Prepares a data package for delivery and encrypts the result with a bundled gpg executable. Each
 * entry method logs a header and loads the location-ID corrections for the package's hospital ID.
 * It then runs the matching anonymizer, zips the original and anonymized or cleaned-up data, and
 * hands the map returned by the last zip step to encryptFiles. encryptChosenPackage works on files
 * on disk, while the P136 and SpiGes variants work on in-memory byte arrays. Errors are caught and
 * logged, so callers learn of failure from an empty returned list or from isResultPositive.
 */
package com.quaranix.encryption.util;

import com.quaranix.encryption.guidesign.FileEncryptionPanel5Md;
import com.quaranix.encryption.util.Anonymization.AnonymizationP136;
import com.quaranix.encryption.util.Anonymization.AnonymizationP21;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;
import com.quaranix.encryption.util.Anonymization.AnonymizationSpiGes;
import com.quaranix.encryption.util.OutputFilesStructure.OutputFileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.ExecutionException;

/*
 * Encapsulates the preparation steps of a package and its encryption
 * */
public class FileEncryption {

	private CryptoLogger logger;	
	private OutputFilesStructure fileStructure;
	/**
	 * GnuPG home directory holding the keyring, passed to gpg as --homedir.
	 */
	private String strgHomeDir = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "GnuPG" + FileUtilities.DIR_SEPARATOR + "keys";
	private String strgGpgPfad = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "GnuPG";
	/**
	 * Absolute path of the gpg executable that encryptFiles launches for every archive.
	 */
	private String strgGpgExe = strgGpgPfad + FileUtilities.DIR_SEPARATOR + "bin" + FileUtilities.DIR_SEPARATOR + "gpg.exe";
	/**
	 * Starts false and is set true only after a gpg run exits with 0. Any later failing file or
	 * caught exception sets it back to false, so after encryptFiles it reflects the last archive
	 * handled.
	 */
	private Boolean resultPositive = false;
	private Boolean performanceAnalysis; 
	private AnonymizationParagraph anonymizeType;
	private String workingPath;
	private String unzipPath;	
	/**
	 * Raw location mappings supplied by the caller: each value is a hospital ID and each key is a
	 * "from;to" pair. May be null.
	 */
	private Map<String, String> mappingValues = null;
	/**
	 * Filtered mappings for the current hospital ID, rebuilt by checkLocationIdCorrectionMapping
	 * before each anonymizer is created. Null when no mapping applies.
	 */
	private Map<String, String> locationIdCorrectionMappings = null;
	// KeyFingerPrint B425A6CACA736EBBB1D31F0A99A4695FD462D36D = DQS;
	// KeyFingerPrint A96E965C1A35ADB628C165D3CA2D05AA5AAED10F = Full edition
	private String strgKeyFingerPrint = ("DQSep".equals(VersionsInfo.EDITION_KEY)) ? "B425A6CACA736EBBB1D31F0A99A4695FD462D36D" : "A96E965C1A35ADB628C165D3CA2D05AA5AAED10F";	

	/**
	 * The only constructor that records unzipPath, which deleteZipTempFiles needs; that cleanup
	 * runs only from the P21 branch of encryptChosenPackage.
	 */
	public FileEncryption(AnonymizationParagraph anonymizeType, Boolean performanceAnalysis, FilePackage pack, Map<String, String> mappingValues)
	{
		this.anonymizeType = anonymizeType;
		this.performanceAnalysis = performanceAnalysis;
		this.fileStructure = pack.getOutputFileStructure();
		this.logger = pack.Logger;
		this.unzipPath = pack.getUnzipPath();
		this.mappingValues = mappingValues;		
		this.workingPath = fileStructure.getWorkingPath();
	}
	
	/**
	 * Leaves unzipPath null. The P136 path never deletes an unzip directory, so it does not need
	 * one.
	 */
	public FileEncryption(AnonymizationParagraph anonymizeType, Boolean performanceAnalysis, FilePackageP136 pack, Map<String, String> mappingValues)
	{
		this.anonymizeType = anonymizeType;
		this.performanceAnalysis = performanceAnalysis;
		this.fileStructure = pack.getOutputFileStructure();
		this.logger = pack.Logger;		
		this.mappingValues = mappingValues;		
		this.workingPath = fileStructure.getWorkingPath();
	}
	
	public FileEncryption(AnonymizationParagraph anonymizeType, Boolean performanceAnalysis, FilePackageSpiGes pack, Map<String, String> mappingValues)
	{
		this.anonymizeType = anonymizeType;
		this.performanceAnalysis = performanceAnalysis;
		this.fileStructure = pack.getOutputFileStructure();
		this.logger = pack.Logger;		
		this.mappingValues = mappingValues;		
		this.workingPath = fileStructure.getWorkingPath();
	}
	
	/**
	 * Meaningful only after one of the encryptChosenPackage methods has returned.
	 */
	public Boolean isResultPositive() { return this.resultPositive; }
	

	/**
	 * Returns null when mappingValues is null or has no value equal to the hospital ID. Otherwise
	 * it returns a key-sorted TreeMap of source to target. The map can be empty when no matching
	 * key splits into exactly two parts.
	 */
	private Map<String, String> checkLocationMappings(CryptoLogger logger) {
		Map<String, String> mappings = null;
		if (mappingValues != null) {
			if (mappingValues.containsValue(fileStructure.getHospitalId())) {
				mappings = new TreeMap<String, String>();
				logger.logToFileAndOutput("location mappings found:"); 
				for (Entry<String, String> current : mappingValues.entrySet()) {
					if (current.getValue().contentEquals(fileStructure.getHospitalId())) {
						// The -1 limit keeps trailing empty parts. For example, "A;B" gives A to
						// B, "A;" gives A to "" (length 2, kept), and "A;B;C" gives length 3 and
						// is skipped. If two entries share a source, the one iterated later
						// overwrites the first.
						String[] mappingPairs = current.getKey().split(";", -1); 
						if (mappingPairs.length == 2) {
							mappings.put(mappingPairs[0], mappingPairs[1]);
							logger.logToFileAndOutput(current.getValue() + ";" + current.getKey());
						}	
					}
				}			
			}			
		} else {
			logger.logToFileAndOutput("no location mappings found");
		}
		return mappings;
	}
	


	/**
	 * Returns an empty list without logging when the input map or the working path is empty. In
	 * the P21 branch only the anonymized archive is encrypted. For every other anonymization type
	 * the original-files archive is encrypted unchanged.
	 */
	public List<File> encryptChosenPackage(Map<String, File> inputFileList, boolean isGui) {
		List<File> gpgOutputFiles = new ArrayList<File>();
		Map<String, Boolean> gpgInputFiles = null; 
		if (!inputFileList.isEmpty() && !workingPath.isEmpty()) {
			try {
				// The timestamp is used only in the log header.
				String strgMyDateTime = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
				logger.logToFileAndOutput("### Sample Packager Version " + VersionsInfo.getVersionLang() + " ###");
				logger.logToFileAndOutput("### Start encrypting: " + strgMyDateTime + " ###");
				logger.logToFileAndOutput("### Input dir/file: " + fileStructure.getPackagePath() + " ###");
				if (anonymizeType == AnonymizationParagraph.P21) {					
					if (isGui) { FileEncryptionPanel5Md.addToTextBox("Ordner: " + fileStructure.getPackageName() + System.lineSeparator(), 0); }
					// Must run before the anonymizer is built, because the anonymizer receives the
					// freshly filtered mappings.
					checkLocationIdCorrectionMapping(isGui);
					AnonymizationP21 anonymization = new AnonymizationP21(logger, performanceAnalysis, locationIdCorrectionMappings);
					// Anonymized copies are written under the AnonymizedFiles output path, and the
					// returned map names them.
					Map<String, File> outputFileList = anonymization.changeFiles(inputFileList, fileStructure.GetOutputFilePath(OutputFileType.AnonymizedFiles), fileStructure.getGeneratedChecksum(), isGui);					
					if (!outputFileList.isEmpty()) 
					{
						if (isGui) { FileEncryptionPanel5Md.addToTextBox("Speichern und verschlüsseln..." + System.lineSeparator(), 1); }
						anonymization.saveAnonymizationMappingFile(workingPath, fileStructure, isGui);						
						// The return value is discarded. The original-data archive is written but
						// never encrypted here.
						saveFilesToZip(inputFileList, OutputFileType.OriginalFilesPackage);
						logger.logToFileAndOutput("original data compressed to: " + fileStructure.GetOutputFilePath(OutputFileType.OriginalFilesPackage));
						if (isGui) { FileEncryptionPanel5Md.addToTextBox("Originaldaten komprimiert", 0); }
						gpgInputFiles = saveFilesToZip(outputFileList, OutputFileType.AnonymizedPackage);
						logger.logToFileAndOutput("pseudonymized data compressed to: " + fileStructure.GetOutputFilePath(OutputFileType.AnonymizedPackage));
						if (isGui) { FileEncryptionPanel5Md.addToTextBox("Pseudonymisierte Daten komprimiert" + System.lineSeparator(), 0); }	
						// The temporary anonymized files are deleted only after they have been
						// zipped, since saveFilesToZip reads them from disk. The unzip directory
						// is removed next.
						deleteAnonymizedTempFiles();
						deleteZipTempFiles();
					}									
				} else {										
					// Anonymization is skipped entirely for non-P21 types.
					gpgInputFiles = saveFilesToZip(inputFileList, OutputFileType.OriginalFilesPackage);					
				}
				// Also triggered when anonymization returned an empty map, because gpgInputFiles
				// then stays null. Throwing routes the problem into the shared catch below.
				if (gpgInputFiles == null || gpgInputFiles.isEmpty()) { throw new ExecutionException("gpg input file list is empty"); }				
				gpgOutputFiles = encryptFiles(gpgInputFiles);
			} catch (Exception e) {				
				resultPositive = false;
				logger.logToFileAndOutput(e);
			}
		}
		return gpgOutputFiles;
	}
			
	/**
	 * Works on in-memory file contents, so no temporary files are deleted and no mapping file is
	 * saved. Unlike the other variants, it does not pass performanceAnalysis to its anonymizer.
	 */
	public List<File> encryptChosenPackageP136(Map<String, byte[]> packageRawFiles, boolean isGui) {
		List<File> gpgOutputFiles = new ArrayList<File>();
		Map<String, Boolean> gpgInputFiles = null; 
		if (!packageRawFiles.isEmpty() && !workingPath.isEmpty()) {
			try {
				String strgMyDateTime = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
				if ("DQSep".equals(VersionsInfo.EDITION_KEY)) {
					logger.logToFileAndOutput("### Sample Packager DQS Version " + VersionsInfo.getVersionLang() + " ###");
				} else {
					logger.logToFileAndOutput("### Sample Packager Version " + VersionsInfo.getVersionLang() + " ###");
				}				
				logger.logToFileAndOutput("### Start encrypting: " + strgMyDateTime + " ###");
				logger.logToFileAndOutput("### Input dir/file: " + fileStructure.getPackagePath() + " ###");
				if (isGui) { FileEncryptionPanel5Md.addToTextBox("Ordner: " + fileStructure.getPackageName() + System.lineSeparator(), 0); }
				checkLocationIdCorrectionMapping(isGui);
				AnonymizationP136 anonymization = new AnonymizationP136(logger, locationIdCorrectionMappings);			
				Map<String, byte[]> anonymizedRawFiles = anonymization.changeFiles(packageRawFiles, fileStructure.getGeneratedChecksum(), isGui);							
				if (!anonymizedRawFiles.isEmpty()) 
				{
					if (isGui) { FileEncryptionPanel5Md.addToTextBox("Speichern und verschlüsseln..." + System.lineSeparator(), 1); }												
					saveFilesToZipP136(packageRawFiles, OutputFileType.OriginalFilesPackage);
					logger.logToFileAndOutput("original data compressed to: " + fileStructure.GetOutputFilePath(OutputFileType.OriginalFilesPackage));
					if (isGui) { FileEncryptionPanel5Md.addToTextBox("Originaldaten komprimiert", 0); }
					// The cleaned-up archive, not the original one, is what gets encrypted.
					gpgInputFiles = saveFilesToZipP136(anonymizedRawFiles, OutputFileType.CleanedUpPackage);
					logger.logToFileAndOutput("cleaned up data compressed to: " + fileStructure.GetOutputFilePath(OutputFileType.CleanedUpPackage));
					if (isGui) { FileEncryptionPanel5Md.addToTextBox("Bereinigte Daten komprimiert" + System.lineSeparator(), 0); }	
				}									
				
				// Also triggered when the anonymizer returned nothing, because the zip steps above
				// are then skipped.
				if (gpgInputFiles == null || gpgInputFiles.isEmpty()) { throw new ExecutionException("gpg input file list is empty"); }				
				gpgOutputFiles = encryptFiles(gpgInputFiles);
			} catch (Exception e) {				
				resultPositive = false;
				logger.logToFileAndOutput(e);
			}
		}
		return gpgOutputFiles;
	}
	
	/**
	 * Same flow as the P136 variant, plus it saves the anonymization mapping file. That file goes
	 * to the package path rather than the working path used by the P21 flow.
	 */
	public List<File> encryptChosenPackageSpiGes(Map<String, byte[]> packageRawFiles, boolean isGui) {
		List<File> gpgOutputFiles = new ArrayList<File>();
		Map<String, Boolean> gpgInputFiles = null; 
		if (!packageRawFiles.isEmpty() && !workingPath.isEmpty()) {
			try {
				String strgMyDateTime = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
				if ("DQSep".equals(VersionsInfo.EDITION_KEY)) {
					logger.logToFileAndOutput("### Sample Packager DQS Version " + VersionsInfo.getVersionLang() + " ###");
				} else {
					logger.logToFileAndOutput("### Sample Packager Version " + VersionsInfo.getVersionLang() + " ###");
				}				
				logger.logToFileAndOutput("### Start encrypting: " + strgMyDateTime + " ###");
				logger.logToFileAndOutput("### Input dir/file: " + fileStructure.getPackagePath() + " ###");
				if (isGui) { FileEncryptionPanel5Md.addToTextBox("Ordner: " + fileStructure.getPackageName() + System.lineSeparator(), 0); }
				checkLocationIdCorrectionMapping(isGui);
				AnonymizationSpiGes anonymization = new AnonymizationSpiGes(logger, performanceAnalysis, locationIdCorrectionMappings);			
				Map<String, byte[]> anonymizedRawFiles = anonymization.changeFiles(packageRawFiles, fileStructure.getGeneratedChecksum(), isGui);							
				if (!anonymizedRawFiles.isEmpty()) 
				{
					if (isGui) { FileEncryptionPanel5Md.addToTextBox("Speichern und verschlüsseln..." + System.lineSeparator(), 1); }
					// The mapping file is saved before any archive is written, so it exists even
					// if zipping later fails.
					anonymization.saveAnonymizationMappingFile(fileStructure.getPackagePath(), fileStructure, isGui);					
					saveFilesToZipSpiGes(packageRawFiles, OutputFileType.OriginalFilesPackage);
					logger.logToFileAndOutput("original data compressed to: " + fileStructure.GetOutputFilePath(OutputFileType.OriginalFilesPackage));
					if (isGui) { FileEncryptionPanel5Md.addToTextBox("Originaldaten komprimiert", 0); }
					gpgInputFiles = saveFilesToZipSpiGes(anonymizedRawFiles, OutputFileType.CleanedUpPackage);
					logger.logToFileAndOutput("cleaned up data compressed to: " + fileStructure.GetOutputFilePath(OutputFileType.CleanedUpPackage));
					if (isGui) { FileEncryptionPanel5Md.addToTextBox("Bereinigte Daten komprimiert" + System.lineSeparator(), 0); }	
				}									
				
				if (gpgInputFiles == null || gpgInputFiles.isEmpty()) { throw new ExecutionException("gpg input file list is empty"); }				
				gpgOutputFiles = encryptFiles(gpgInputFiles);
			} catch (Exception e) {				
				resultPositive = false;
				logger.logToFileAndOutput(e);
			}
		}
		return gpgOutputFiles;
	}
	/**
	 * Overwrites locationIdCorrectionMappings on every call. A non-null but empty mapping still
	 * produces the GUI notice.
	 */
	public void checkLocationIdCorrectionMapping(boolean isGui) {
		locationIdCorrectionMappings = checkLocationMappings(logger);
		if (isGui && locationIdCorrectionMappings != null) { 
			FileEncryptionPanel5Md.addToTextBox("Standortmapping gefunden für IK " + fileStructure.getHospitalId() + System.lineSeparator(), 0);
		}		
	}

	// zips the list of files into a ZIP file
	private Map<String, Boolean> saveFilesToZip(Map<String,File> FileList, OutputFileType outputFileType) throws Exception {	
		// Entry names are the map keys, so they define the paths inside the archive. Input files
		// that do not exist are skipped without a log entry. The result always holds exactly one
		// entry, mapping the archive path to false.
		Map<String, Boolean> zipFiles = new HashMap<String, Boolean>();
		try {
			String zipFilePath = fileStructure.GetOutputFilePath(outputFileType);
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
			Iterator<Entry<String, File>> fileIterator = FileList.entrySet().iterator();
        	while (fileIterator.hasNext()) {        		    
        		Map.Entry<String, File> rawFile = fileIterator.next();
	            File file = rawFile.getValue();	            
	            if(file.exists()){  
		        	FileInputStream in = new FileInputStream(file);						        	
		        	zos.putNextEntry(new ZipEntry(rawFile.getKey()));
		        	// Copies each file in 4096-byte chunks, so large inputs are never held in
		        	// memory whole.
		        	byte[] bytesIn = new byte[4096];
		        	int read = 0;	        	
		        	while ((read = in.read(bytesIn)) != -1) {
		        	    zos.write(bytesIn, 0, read);
		        	}
		        	in.close();				        	
		        }
	        }
			zos.close();			
			// Only the key is read later by encryptFiles; the Boolean is not inspected.
			zipFiles.put(zipFilePath, false);
		} catch (Exception e) { 
			logger.logToFileAndOutput(e);
			// Rethrown after logging, so the caller's catch logs the same exception a second time
			// and clears resultPositive.
			throw e;
		} 
		return zipFiles;
	}

	// zips the list of files into a ZIP file
	private Map<String, Boolean> saveFilesToZipP136(Map<String,byte[]> rawFiles, OutputFileType outputFileType) throws Exception {	
		// Each byte array becomes one archive entry named by its key. Map keys are unique, so no
		// duplicate entry names can occur.
		Map<String, Boolean> zipFiles = new HashMap<String, Boolean>();
		try {
			String zipFilePath = fileStructure.GetOutputFilePath(outputFileType);
			 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
			Iterator<Entry<String, byte[]>> fileIterator = rawFiles.entrySet().iterator();
        	while (fileIterator.hasNext()) {        		
        		Map.Entry<String, byte[]> rawFile = fileIterator.next();
        		out.putNextEntry(new ZipEntry(rawFile.getKey()));
                out.write(rawFile.getValue());
	        }
			out.close();			
			// Returns the archive path as the single key, the form encryptFiles expects.
			zipFiles.put(zipFilePath, false);
		} catch (Exception e) { 
			logger.logToFileAndOutput(e);
			throw e;
		} 
		return zipFiles;
	}
	
	/**
	 * Identical in behaviour to saveFilesToZipP136, with separate entry points per package type.
	 */
	private Map<String, Boolean> saveFilesToZipSpiGes(Map<String,byte[]> rawFiles, OutputFileType outputFileType) throws Exception {	
		Map<String, Boolean> zipFiles = new HashMap<String, Boolean>();
		try {
			String zipFilePath = fileStructure.GetOutputFilePath(outputFileType);
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
			Iterator<Entry<String, byte[]>> fileIterator = rawFiles.entrySet().iterator();
        	while (fileIterator.hasNext()) {        		
        		Map.Entry<String, byte[]> rawFile = fileIterator.next();        		
                out.putNextEntry(new ZipEntry(rawFile.getKey()));
                out.write(rawFile.getValue());	            
	        }
			out.close();			
			zipFiles.put(zipFilePath, false);
		} catch (Exception e) { 
			logger.logToFileAndOutput(e);
			throw e;
		} 
		return zipFiles;
	}
		
	/**
	 * Recursively removes the AnonymizedFiles output directory. A failure is logged and recorded
	 * in resultPositive but does not stop the run. A later successful encryption sets
	 * resultPositive true again.
	 */
	private void deleteAnonymizedTempFiles() {
		try	{
			String dirToDelete = fileStructure.GetOutputFilePath(OutputFileType.AnonymizedFiles);
			File dir = new File(dirToDelete);
			FileUtilities.deleteDirectoryStream(dir.toPath());				
		} catch (IOException e) { 
			logger.logToFileAndOutput("Error deletion anonymized temp directory IOException", e);
			resultPositive = false;
		} catch (Exception e){
			logger.logToFileAndOutput("Error deletion anonymized temp directory Exception", e);
			resultPositive = false;
		}	
	}
	
	/**
	 * Removes the directory the FilePackage was unpacked into. This needs unzipPath, which only
	 * the FilePackage constructor sets.
	 */
	private void deleteZipTempFiles() {
		try	{			
			File dir = new File(unzipPath);
			FileUtilities.deleteDirectoryStream(dir.toPath());				
		} catch (IOException e) { 
			logger.logToFileAndOutput("Error deletion zip temp directory IOException", e);
			resultPositive = false;
		} catch (Exception e){
			logger.logToFileAndOutput("Error deletion zip temp directory Exception", e);
			resultPositive = false;
		}	
	}

    /**
     * Runs gpg once per key in gpgInputFiles. Each output is named after the input file's name
     * within the EncryptedPackage location. Only runs that exit with 0 add their output file to
     * the returned list, so the list may be shorter than the input.
     */
    private List<File> encryptFiles(Map<String,Boolean> gpgInputFiles) {
        List<File> outputFiles = new ArrayList<File>();
        try {
			if (!gpgInputFiles.isEmpty()) {
				String strgInputFile = "";			
				Iterator<?> iterator = gpgInputFiles.entrySet().iterator();												
				while (iterator.hasNext()) 
				{
					Map.Entry<?, ?> file = (Map.Entry<?, ?>) iterator.next();
				    strgInputFile = file.getKey().toString();
					logger.logToFileAndOutput("encrypting " + strgInputFile + ":");
					File inputFile = new File(strgInputFile);
					// An unreadable or missing archive is logged and skipped, and the loop
					// continues with the next key.
					if (inputFile.canRead()) {
							String strgOutputFile = fileStructure.GetOutputFilePath(new File(strgInputFile).getName(), OutputFileType.EncryptedPackage);
												
							// Encrypts for the single recipient key in batch mode. --always-trust
							// skips trust checks on that key, and --yes lets gpg overwrite an
							// existing output file. The array form passes each argument to the
							// process without a shell.
							String[] commands = new String[] {strgGpgExe, "--homedir", "\"" + strgHomeDir + "\"", "--batch", "-r", "\"" + strgKeyFingerPrint + "\"", "--always-trust", "--yes", "-o", "\"" + strgOutputFile + "\"", "-e", "\"" + strgInputFile + "\""};
							logger.logToFileAndOutput("Batch commands: " + String.join(" ", commands));
							Process prcGpgDateiVerschluesseln = null;
							prcGpgDateiVerschluesseln = Runtime.getRuntime().exec(commands);
					        String errorline = null;
					        // Reading stderr to its end before waitFor keeps gpg from blocking on
					        // a full error pipe, and copies its messages into the log.
					        while((errorline = prcGpgDateiVerschluesseln.errorReader().readLine()) != null) {
					            logger.logToFileAndOutput(errorline);
					        }
							int intGpgVerschluesselnErgebnis = prcGpgDateiVerschluesseln.waitFor();
							
							// An exit code of 0 from gpg is taken as success; any other value
							// counts as failure for this archive.
							if (intGpgVerschluesselnErgebnis == 0) 
							{
								logger.logToFileAndOutput("encrypted: " + strgOutputFile);
								outputFiles.add(new File(strgOutputFile));							
								resultPositive = true;														
							} 
							else {
								logger.logToFileAndOutput("Problem encrypting ZIP archive: " + strgInputFile);							
								resultPositive = false;
							}
					} else {
						logger.logToFileAndOutput("ZIP archive " + strgInputFile + " doesn't exist or no access");
						resultPositive = false;
					}
				}				
				return outputFiles;
			} else {
				// Not reached from the entry methods, which throw before calling here when the map
				// is empty.
				logger.logToFileAndOutput("no ZIP archive to encrypt");
				resultPositive = false;
			}
		} catch (IOException e) { 
			logger.logToFileAndOutput("Error encryption IOException", e);
			resultPositive = false;
		} catch (Exception e) { 
			logger.logToFileAndOutput("Error encryption Exception", e);
			resultPositive = false;
        }
		return outputFiles;
    }	
    
    
}
