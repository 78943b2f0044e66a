package com.quaranix.encryption.util.Anonymization;

import com.quaranix.encryption.guidesign.FileEncryptionPanel5Md;
import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.IntUtil;
import com.quaranix.encryption.util.OutputFilesStructure;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class AnonymizationP21 extends AbstractAnonymization {
	
	public static final List<String> COLUMNS_NOT_TO_CLEAR = Arrays.asList(
			"ik",
			"entlassenderstandort", // location
			"khinterneskennzeichen", // case number
			"patientennummer", // patient id
			"standortnummerbehandlungsort",
			"entgeltbereich",
			"fab", 
			"fachabteilung", // department
			"fabaufnahmedatum",
			"fabentlassungsdatum",
			"ikkrankenkasse",
			"aufnahmegewicht",
			"geburtsjahr",
			"geschlecht",
			"aufnahmedatum",
			"aufnahmeanlass",
			"fabintern",
			"station",
			"entgeltbetrag",
			"entgeltart",
			"aufnahmegrund",
			"entlassungsdatum",
			"entlassungsgrund",
			"alterintagenamaufnahmetag",
			"alterinjahrenamaufnahmetag",
			"interkurrentedialysen",
			"beatmungsstunden",
			"beurlaubungstagepsy",
			"diagnoseart",
			"icdversion",
			"icdkode",
			"lokalisation",
			"opsversion",
			"opskode",
			"opsdatum",
			"belegoperateur",
			"beleghebamme",
			"entgeltanzahl",
			"tageohneberechnungbehandlung",
			"ikderkrankenkasse",
			"verweildauerintensiv",
			"kennungintensivbett",
			"lgbezug",
			"leistungsgruppe"
			);
	public static final List<String> COLUMNS_NOT_TO_CLEAR_CONTAIN = Arrays.asList(
			"fallzusammenf",
			"sekund",
			"belegan",
			"lokalisation"
			);
	public static final List<String> COLUMNS_TO_ANONYMIZE = Arrays.asList(
			"khinterneskennzeichen",
			"patientennummer"
			);
	public static final List<String> COLUMNS_CASE_INFORMATION = Arrays.asList(
			"entlassenderstandort",
			"entlassungsdatum"
			);
	public static final List<String> COLUMNS_SPECIAL = Arrays.asList(
			"ikkrankenkasse",
			"ikderkrankenkasse",
			"aufnahmegewicht"
			);
	public static final List<String> COLUMNS_CONDITIONAL = Arrays.asList(
			"fabintern",
			"station",
			"entgeltbetrag",
			"entgeltart"
			);
	public static final List<String> COLUMN_LocationIdBehandlungsort = Arrays.asList(
			"standortnummerbehandlungsort"
			);
	protected SortedMap<String, String> patientMappingDictionary = new TreeMap<>();
	protected int fields;
	protected Map<String, Integer> positionsAnonymize = null;
	protected Map<String, Integer> positionsCaseInformation = null;
	protected Map<String, Integer> positionsConditional = null;
	protected Map<String, Integer> positionsSpecial = null;
	protected List<Integer> positionsClear = null;
	protected String linenumberString;
	public static final DecimalFormat decim = (DecimalFormat) NumberFormat.getInstance(Locale.GERMAN);
	
	protected Map<String, String> locationIdCorrectionMappings = null;
	protected int indexStandortnummerbehandlungsort = 9999;
	
	// Boolean performanceAnalysis - if set, the conditional columns are not cleared
	// Map<String, String> locationIdCorrectionMappings - replacements for location ids, may be null
	public AnonymizationP21(CryptoLogger logger, Boolean performanceAnalysis, Map<String, String> locationIdCorrectionMappings) {
		super(logger, performanceAnalysis, ";");
		
		DecimalFormatSymbols symbols = decim.getDecimalFormatSymbols();
		symbols.setGroupingSeparator('.');
		decim.setDecimalFormatSymbols(symbols);
		
		this.locationIdCorrectionMappings = locationIdCorrectionMappings;
	}
	
	public void saveAnonymizationMappingFile(String path, OutputFilesStructure fileStructure, boolean isGui) throws Exception {
		try {
			String mappingFilePath = fileStructure.GetOutputFilePath(path, OutputFilesStructure.OutputFileType.MappingFile);
			logger.logToFileAndOutput("saving case mapping file");
			
			FileOutputStream mappingOut = new FileOutputStream(mappingFilePath);
			String headerRow = "IK;Entlassender-Standort;EntlJahr;KH-internes-Kennzeichen;Pseudonym" + System.lineSeparator();
			mappingOut.write(headerRow.getBytes(StandardCharsets.UTF_8));
			
			for (Map.Entry<String, String> current : mappingDictionary.entrySet()) {
				String currRow = "";
				if (mappingCaseInformation.containsKey(current.getKey())) {
					currRow = fileStructure.getHospitalId() + ";" 
							+ mappingCaseInformation.get(current.getKey()) + ";"
							+ current.getKey() + ";"
							+ current.getValue()
							+ System.lineSeparator();
				} else { // no case information known for this case number
					currRow = fileStructure.getHospitalId() + ";;;"
							+ current.getKey() + ";"
							+ current.getValue()
							+ System.lineSeparator();
				}
				byte b[] = currRow.getBytes(StandardCharsets.UTF_8);
				mappingOut.write(b);
			}
			
			mappingOut.close();
			
			logger.logToFileAndOutput("case mapping file saved to: " + mappingFilePath);
			if (isGui) {
				FileEncryptionPanel5Md.addToTextBox("Fallnummern-Mappingdatei gespeichert", 0);
			}
		} catch (Exception e ) {
			logger.logToFileAndOutput("Error saving case mapping file: ", e);
			throw e;
		}
	}
	
	public Map<String, File> changeFiles(Map<String, File> inputFileList, String anonymizedFilesPath, String checksum, boolean isGui) throws IOException, Exception {
		try {
			Map<String, File> anonymizedFileList = new TreeMap<>();
			
			// call all fall* first to extract case mapping and change casenumber in all other files
			Iterator<Map.Entry<String, File>> fileIterator = inputFileList.entrySet().iterator();
			while (fileIterator.hasNext()) {
				Map.Entry<String, File> currentFile = fileIterator.next();
				if (currentFile.getKey().toLowerCase().contains("fall")) {
					logger.logToFileAndOutput("processing " + currentFile.getKey());
					if (isGui) {
						FileEncryptionPanel5Md.addToTextBox(currentFile.getKey() + ":" + System.lineSeparator(), 1);
					}
					
					File inputFile = currentFile.getValue();
					if (inputFile.exists()) {
						FileInputStream in = new FileInputStream(inputFile);
						BufferedReader readBuffer = new BufferedReader(new InputStreamReader(in));
						
						File anonymizedFile = new File(anonymizedFilesPath + "//" + currentFile.getKey());
						FileOutputStream out = new FileOutputStream(anonymizedFile);
						BufferedWriter writeBuffer = new BufferedWriter(new OutputStreamWriter(out));
						
						fields = 0;
						positionsAnonymize = new TreeMap<>();
						positionsCaseInformation = new TreeMap<>();
						positionsConditional = new TreeMap<>();
						positionsSpecial = new TreeMap<>();
						positionsClear = new ArrayList<>();
						
						readAndChangeTheHeader(writeBuffer, readBuffer);
						writeBuffer.flush();
						
						// some simple checks here
						Boolean missingFields = false;
						if (!positionsAnonymize.containsKey("khinterneskennzeichen")) {
							logger.logToFileAndOutput(currentFile.getKey() + "missing KH-internes-Kennzeichen - processing stopped");
							missingFields = true;
						}
						
						if (!positionsCaseInformation.containsKey("entlassenderstandort")) {
							logger.logToFileAndOutput(currentFile.getKey() + "missing Entlassender-Standort - processing stopped");
							missingFields = true;
						}
						
						if (!positionsCaseInformation.containsKey("entlassungsdatum")) {
							logger.logToFileAndOutput(currentFile.getKey() + "missing Entlassungsdatum - processing stopped");
							missingFields = true;
						}
						
						if (missingFields) {
							return null;
						}
						
						readAndChangeTheContent(currentFile.getKey(), writeBuffer, readBuffer, checksum, isGui);
						writeBuffer.flush();
						anonymizedFileList.put(currentFile.getKey(), anonymizedFile);
						
						in.close();
						readBuffer.close();
						out.close();
						writeBuffer.close();
					}
				}
			}
			
			fileIterator = null;
			
			// call all nonfall* now
			fileIterator = inputFileList.entrySet().iterator();
			while (fileIterator.hasNext()) {
				Map.Entry<String, File> currentFile = fileIterator.next();
				if (!currentFile.getKey().toLowerCase().contains("fall")) {
					logger.logToFileAndOutput("processing " + currentFile.getKey());
					if (isGui) {
						FileEncryptionPanel5Md.addToTextBox(currentFile.getKey() + ":" + System.lineSeparator(), 1);
					}
					
					File inputFile = currentFile.getValue();
					if (inputFile.exists()) {
						FileInputStream in = new FileInputStream(inputFile);
						BufferedReader readBuffer = new BufferedReader(new InputStreamReader(in));
						
						File anonymizedFile = new File(anonymizedFilesPath + "//" + currentFile.getKey());
						FileOutputStream out = new FileOutputStream(anonymizedFile);
						BufferedWriter writeBuffer = new BufferedWriter(new OutputStreamWriter(out));
						
						fields = 0;
						positionsAnonymize = new TreeMap<>();
						positionsCaseInformation = new TreeMap<>();
						positionsConditional = new TreeMap<>();
						positionsSpecial = new TreeMap<>();
						positionsClear = new ArrayList<>();
						indexStandortnummerbehandlungsort = 9999;
						
						readAndChangeTheHeader(writeBuffer, readBuffer);
						writeBuffer.flush();
						
						// some simple checks here
						Boolean missingFields = false;
						if (!positionsAnonymize.containsKey("khinterneskennzeichen")) {
							logger.logToFileAndOutput(currentFile.getKey() + "missing KH-internes-Kennzeichen - processing stopped");
							missingFields = true;
						}
						
						if (!positionsCaseInformation.containsKey("entlassenderstandort")) {
							logger.logToFileAndOutput(currentFile.getKey() + "missing Entlassender-Standort - processing stopped");
							missingFields = true;
						}
						
						if (missingFields) {
							return null;
						}
						
						readAndChangeTheContent(currentFile.getKey(), writeBuffer, readBuffer, checksum, isGui);
						writeBuffer.flush();
						anonymizedFileList.put(currentFile.getKey(), anonymizedFile);
						
						in.close();
						
						out.close();
						
					}
				}
			}
			
			return anonymizedFileList;
		} catch (IOException ioe) {
			logger.logToFileAndOutput("IOError changing files: ", ioe);
			throw ioe;
		} catch (Exception e) {
			logger.logToFileAndOutput("Error changing files: ", e);
			throw e;
		}
	}
	
	private void readAndChangeTheHeader(BufferedWriter out, BufferedReader buffer) throws IOException {
		logger.logToFileAndOutput("reading header");
		String line;
		String headerLine;
		String[] headerNames = null;
		if ((line = buffer.readLine()) != null) {
			// skip leading characters until the line starts with "ik" or a semicolon
			while (!"ik".equals(line.substring(0, 2).toLowerCase()) && !";".equals(line.substring(0, 1))) {
				line = line.substring(1);
			}
			
			headerLine = line;
			line = line + System.lineSeparator();
			out.write(line);
			
			// normalize header names: lower case, without dashes, underscores and spaces
			headerLine = headerLine.toLowerCase().replaceAll("-", "").replaceAll("_", "").replaceAll(" ", "");
			headerNames = headerLine.split(separator, -1);
		}
		
		fields = headerNames.length;
		
		for (int i = 0; i < fields; i++) {
			String headername = headerNames[i];
			
			if (COLUMNS_TO_ANONYMIZE.contains(headername)) {
				positionsAnonymize.put(headername, i);
			} else
			if (COLUMNS_CASE_INFORMATION.contains(headername)) {
				positionsCaseInformation.put(headername, i);
			} else
			if (!this.performanceAnalysis && COLUMNS_CONDITIONAL.contains(headername)) {
				if (headername.equals("fabintern")) {
					positionsClear.add(i);
				} else
					if (headername.equals("station")) {
						positionsClear.add(i);
					} else {
						positionsConditional.put(headername, i);
					}
			} else
			if (COLUMNS_SPECIAL.contains(headername)) {
				positionsSpecial.put(headername, i);
			} else {
				// all other columns
				boolean foundColumn = false;
				// 1st check if the column is on the list to keep it
				if (COLUMNS_NOT_TO_CLEAR.contains(headername)) {
					foundColumn = true;
				}
				
				// 2nd check if the column name contains a part of a column to keep
				if (!foundColumn) {
					for (int counter = 0; counter < COLUMNS_NOT_TO_CLEAR_CONTAIN.size(); counter++) {
						if (headername.contains(COLUMNS_NOT_TO_CLEAR_CONTAIN.get(counter))) {
							foundColumn = true;
						}
					}
				}
				
				// if not in any keep list clear it
				if (!foundColumn) {
					positionsClear.add(i);
				}
			}
			
			if (COLUMN_LocationIdBehandlungsort.contains(headername)) {
				indexStandortnummerbehandlungsort = i;
			}
		}
	}
	
	private void readAndChangeTheContent(String fnameshort, BufferedWriter out, BufferedReader buffer, String checksum, boolean isGui) throws IOException, Exception {
		try {
			logger.logToFileAndOutput("reading and changing content");
			String line;
			String[] values;
			int lineNumber = 0;
			String value;
			String caseYear;
			String caseNumber;
			String locationId;
			String pseudonym;
			String locationIdBehandlungsort;
			Boolean fallFile = fnameshort.toLowerCase().contains("fall");
			Boolean entgelteFile = fnameshort.toLowerCase().contains("entgelte");
			Boolean fabFile = fnameshort.toLowerCase().contains("fab");
			Boolean opsFile = fnameshort.toLowerCase().contains("ops");
			Boolean icdFile = fnameshort.toLowerCase().contains("icd");
			
			int indexKhinterneskennzeichen = positionsAnonymize.get("khinterneskennzeichen");
			int indexEntlassenderstandort = positionsCaseInformation.get("entlassenderstandort");
			
			int indexEntlassungsdatum = 9999;
			int indexPatientennummer = 9999;
			
			int indexIkderkrankenkasse = 9999;
			int indexAufnahmegewicht = 9999;
			
			// column indexes only used in fall files
			if (fallFile) {
				indexEntlassungsdatum = positionsCaseInformation.get("entlassungsdatum");
				
				if (positionsAnonymize.containsKey("patientennummer")) {
					indexPatientennummer = positionsAnonymize.get("patientennummer");
				}
				
				if (!positionsSpecial.isEmpty()) {
					if (positionsSpecial.containsKey("ikderkrankenkasse")) {
						indexIkderkrankenkasse = positionsSpecial.get("ikderkrankenkasse");
					}
					
					if (positionsSpecial.containsKey("aufnahmegewicht")) {
						indexAufnahmegewicht = positionsSpecial.get("aufnahmegewicht");
					}
				}
			}
			
			int indexEntgeltbetrag = 9999;
			int indexEntgeltart = 9999;
			int indexIkkrankenkasse = 9999;
			
			if (entgelteFile) {
				if (!this.performanceAnalysis && !positionsConditional.isEmpty()) {
					if (positionsConditional.containsKey("entgeltbetrag")) {
						indexEntgeltbetrag = positionsConditional.get("entgeltbetrag");
					}
					
					if (positionsConditional.containsKey("entgeltart")) {
						indexEntgeltart = positionsConditional.get("entgeltart");
					}
				}
				
				if (!positionsSpecial.isEmpty()) {
					if (positionsSpecial.containsKey("ikkrankenkasse")) {
						indexIkkrankenkasse = positionsSpecial.get("ikkrankenkasse");
					}
				}
			}
			
			while ((line = buffer.readLine()) != null) {
				lineNumber++;
			
				if (!"".equals(line.trim())) {
					values = null;
					values = line.split(separator, -1);
					
					if (fields != values.length) {
						// write a marker line to the output so the error stays visible
						String errorLine = "";
						for (int f = 1; f < fields; f++) {
							errorLine = errorLine + ";";
						}
						out.write(errorLine + "Semikolonfehler" + System.lineSeparator());
						logger.logToFileAndOutput("wrong number of semicolons in line " + lineNumber);
					} else {
						value = "";
						caseNumber = "";
						locationId = "";
						pseudonym = "";
						locationIdBehandlungsort = "";
						
						// anonymize case number
						caseNumber = values[indexKhinterneskennzeichen];
						if (mappingDictionary.containsKey(caseNumber)) {
							pseudonym = mappingDictionary.get(caseNumber);
						} else {
							pseudonym = checksum + "_" + String.format("%06d", mappingCounter++);
							mappingDictionary.put(caseNumber, pseudonym);
						}
						values[indexKhinterneskennzeichen] = pseudonym;
						
						locationId = values[indexEntlassenderstandort];
						
						// correct location ids using the correction mappings
						if (locationIdCorrectionMappings != null) {
							if (locationIdCorrectionMappings.containsKey(locationId)) {
								String newLocationId = locationIdCorrectionMappings.get(locationId);
								locationId = newLocationId.isEmpty() ? locationId : newLocationId;
							
								// put back the new location id
								values[indexEntlassenderstandort] = locationId;
							}
						}
						
						if (fallFile) {
							pseudonym = "";
							
							caseYear = "";
							caseYear = values[indexEntlassungsdatum];
							caseYear = caseYear.length() < 4 ? "" : caseYear.substring(0, 4);
							mappingCaseInformation.putIfAbsent(caseNumber, locationId + ";" + caseYear);
							
							// anonymize patient number
							if (indexPatientennummer < 9999) {
								value = values[indexPatientennummer];
								
								if (patientMappingDictionary.containsKey(value)) {
									pseudonym = patientMappingDictionary.get(value);
								} else {
									pseudonym = "P_" + String.format("%06d", patientMappingCounter++);
									patientMappingDictionary.put(value, pseudonym);
								}
								values[indexPatientennummer] = pseudonym;
							}
							
							// keep the first two digits of the insurance IK, set the other non-zero digits to 0
							if (indexIkderkrankenkasse < 9999) {
								value = values[indexIkderkrankenkasse];
								if (value.length() >= 2) {
									String twoDigits = value.substring(0, 2);
									String restDigits = value.substring(2, value.length()).replaceAll("[1-9]", "0");
									values[indexIkderkrankenkasse] = twoDigits + restDigits;
								}
							}
							
							// round weight down to steps of 25 in the last two digits
							if (indexAufnahmegewicht < 9999) {
								value = values[indexAufnahmegewicht];
								if (value.length() >= 2) {
									String twoDigits = value.substring(value.length() - 2, value.length());
									String rest = value.substring(0, value.length() - 2);
									int number = IntUtil.tryParseInt(twoDigits, 0);
									String outValue = ""; 
									
									if (number >= 0 && number < 25) {
										outValue = rest + "00";
									}
									
									if (number >= 25 && number < 50) {
										outValue = rest + "25";
									}
									
									if (number >= 50 && number < 75) {
										outValue = rest + "50";
									}
									
									if (number >= 75 && number <= 99) {
										outValue = rest + "75";
									}
									
									values[indexAufnahmegewicht] = outValue;
								}
							}
						}
						
						if (entgelteFile) {
							if (!this.performanceAnalysis) {
								if (indexEntgeltbetrag < 9999) {
									values[indexEntgeltbetrag] = "0";
								}
								
								if (indexEntgeltart < 9999) {
									value = values[indexEntgeltart];
									if (value.startsWith("4")) {
										values[indexEntgeltart] = "";
									}
								}
							}
							
							// keep the first two digits of the insurance IK, set the other non-zero digits to 0
							if (indexIkkrankenkasse < 9999) {
								value = values[indexIkkrankenkasse];
								if (value.length() >= 2) {
									String twoDigits = value.substring(0, 2);
									String restDigits = value.substring(2, value.length()).replaceAll("[1-9]", "0");
									values[indexIkkrankenkasse] = twoDigits + restDigits;
								}
							}
						}
						
						if (fabFile || opsFile || icdFile) {
							if (locationIdCorrectionMappings != null) {
								if (indexStandortnummerbehandlungsort < 9999) {
									locationIdBehandlungsort = values[indexStandortnummerbehandlungsort];
									
									if (locationIdCorrectionMappings.containsKey(locationIdBehandlungsort)) {
										String newLocationIdBehandlungsort = locationIdCorrectionMappings.get(locationIdBehandlungsort);
										locationIdBehandlungsort = newLocationIdBehandlungsort.isEmpty() ? locationIdBehandlungsort : newLocationIdBehandlungsort;
									
										// put back the new location id
										values[indexStandortnummerbehandlungsort] = locationIdBehandlungsort;
									}
								}
							}
						}
						
						// clear not wanted fields
						if (!positionsClear.isEmpty()) {
							for (int i = 0; i < positionsClear.size(); i++) {
								values[positionsClear.get(i)] = "";
							}
						}
						
						String outLine = String.join(";", values);
						outLine = outLine + System.lineSeparator();
						
						out.write(outLine);
					}
					
					if (lineNumber % 10000 == 0) {
						logger.logToFileAndOutput(lineNumber + " lines processed");
						linenumberString = decim.format(lineNumber);
						if (isGui) {
							FileEncryptionPanel5Md.addToTextBox(linenumberString + " Zeilen verarbeitet", 1);
						}
					}
				}
			}

			logger.logToFileAndOutput(fnameshort + " with " + lineNumber + " lines processed");
			linenumberString = decim.format(lineNumber);
			if (isGui) {
				FileEncryptionPanel5Md.addToTextBox(fnameshort + " mit " + linenumberString + " Zeilen verarbeitet" + System.lineSeparator(), 2);
			}
		} catch (IOException ioe) {
			logger.logToFileAndOutput("IOError reading and changing content in " + fnameshort + " : ", ioe);
			throw ioe;
			} catch (Exception e) {
			logger.logToFileAndOutput("Error reading and changing content in " + fnameshort + " : ", e);
			throw e;
		}
	}
}
