package com.quaranix.encryption.util;

import com.quaranix.encryption.guidesign.OptionDialogPanel;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;

import java.awt.Frame;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

/**
 * Prerequisites for the file encryption
 */

public class FileEncryptionPreparation {
	/** Possible archive file extensions */
	public static final List<String> POSSIBLE_EXTENSIONS_ARCHIVE = Arrays.asList("rar", "7z", "zip");
	/** Logger */
    private CryptoLogger logger;
    /** performanceAnalysis */
    private Boolean performanceAnalysis;
    /** In case of another path */
    private Boolean saveToDefaultPath;
    /** Anonymization type */
    private AnonymizationParagraph anonymizeType;
    /** Collector p21-18a */
    private List<FilePackage> packageList = new ArrayList<FilePackage>();
    /** Collector p136 */
    private List<FilePackageP136> packageListP136 = new ArrayList<FilePackageP136>();
    /** Collector spiges */
    private List<FilePackageSpiGes> packageListSpiGes = new ArrayList<FilePackageSpiGes>();
    /** Parent component */
    private Frame parentComponent;	
	/** Format a number */
    public static final DecimalFormat decim = (DecimalFormat) NumberFormat.getInstance(Locale.GERMAN);
    /** mapping values */
    private Map<String, String> mappingValues = null;
    
    /**
     * Constructor
     * 
     * @param anonymizeType
     * @param performanceAnalysis
     * @param saveToDefaultPath
     * @param parentComponent
     * @param mappingValues
     */
    public FileEncryptionPreparation(AnonymizationParagraph anonymizeType, Boolean performanceAnalysis,
			Boolean saveToDefaultPath, Frame parentComponent, Map<String, String> mappingValues) {
    	
    	this.anonymizeType = anonymizeType;
    	this.performanceAnalysis = performanceAnalysis;
    	this.saveToDefaultPath = saveToDefaultPath;
    	this.parentComponent = parentComponent;
    	this.mappingValues = mappingValues;
    	
    	logger = new CryptoLogger(FileUtilities.LOG_OUT);
    	
    	DecimalFormatSymbols symbols = decim.getDecimalFormatSymbols();
		symbols.setGroupingSeparator( '.' );
		decim.setDecimalFormatSymbols( symbols );
	}
    
    /**
     * Constructor
     * 
     * @param anonymizeType
     * @param performanceAnalysis
     * @param saveToDefaultPath
     */
   
    public FileEncryptionPreparation(AnonymizationParagraph anonymizeType, Boolean performanceAnalysis,
			Boolean saveToDefaultPath) {
    	
    	this.anonymizeType = anonymizeType;
    	this.performanceAnalysis = performanceAnalysis;
    	this.saveToDefaultPath = saveToDefaultPath;
    	
    	logger = new CryptoLogger(FileUtilities.LOG_OUT);
	}
    
       
    /**
     * Checks whether the selected folders behind the paths are correct
     * 
     * @param inputFiles
     * @param isGui
     * @return True/False
     */
    public Boolean prepareAndCheckFiles(File[] inputFiles, boolean isGui) {

        try {
        	
            String strgMyDateTime = new SimpleDateFormat("yyyyMMdd_hhmm").format(new Date());

            if ("DQS".equals(VersionsInfo.EDITION_KEY)) {
            	logger.logToFileAndOutput("### Northwind Cipher Tool DQS Version " + VersionsInfo.getVersionLang() + " ###");
            } else {
            	logger.logToFileAndOutput("### Northwind Cipher Tool Version " + VersionsInfo.getVersionLang() + " ###");
            }
            
            logger.logToFileAndOutput("### Start checking files: " + strgMyDateTime + " ###");
            
            Boolean correctInputExtensions = false;

            if (inputFiles.length > 0) {
            	
                if(anonymizeType == AnonymizationParagraph.Andere) {
                	
                	//Packages folder
	                for (File inputFile : inputFiles) {
	                    try {
	                    	FilePackage pack = new FilePackage(inputFile.getName(), new File[] { inputFile }, anonymizeType, performanceAnalysis,
	                    			saveToDefaultPath, logger);
	                    	packageList.add(pack);
	                    } catch (Exception x) {
	                    	logger.logToFileAndOutput("Problem beim Zugriff auf Datei(en): ", x);
	                    }
	                }
	                
                } else { 
               
	                correctInputExtensions = Arrays.asList(inputFiles).stream().allMatch(x -> x.isDirectory() || (fileIsZip(x)));
	
	                if (correctInputExtensions) {
	                	
	                	Boolean encodeAgreement = false;
	                	
	                	//Show warning that para 21 files need to be unprepared
	                	if (anonymizeType == AnonymizationParagraph.P21) {
	                		
	                		String encodeAgreeTxt = "Bitte nur Originaldatensätze verwenden, die nicht vorab pseudonymisiert wurden."
	                				+ System.lineSeparator()
	                				+ "Im Rahmen des Verschlüsselungsprozesses wird eine Pseudonymisierung durchgeführt.";
	                		
	                		if (isGui) {
	                						    
						      OptionDialogPanel agreePanel = new OptionDialogPanel(parentComponent, true, encodeAgreeTxt, null);
						      
						      encodeAgreement = agreePanel.ShowAndRequestChoice();
						      
	                		} else {
	                			encodeAgreement = true;
	                		}
	                	
	                	} else {
	                		encodeAgreement = true;
	                	}
	                	
	                	if (!encodeAgreement)
	                		return false;
	                	
	                	//Packages folder
		                for (File inputFile : inputFiles) {
		                    try {
		                    	if (anonymizeType == AnonymizationParagraph.P136) {
		                    		FilePackageP136 pack = new FilePackageP136(inputFile.getName(), new File[] { inputFile }, anonymizeType, 
		                            		performanceAnalysis, saveToDefaultPath, logger);
		                    		packageListP136.add(pack);
		                    	} else if(anonymizeType == AnonymizationParagraph.P21) {
		                    		FilePackage pack = new FilePackage(inputFile.getName(), new File[] { inputFile }, anonymizeType, performanceAnalysis,
																	   saveToDefaultPath, logger);
	                    			packageList.add(pack);
		                    		
		                    	} else if (anonymizeType == AnonymizationParagraph.SpiGes) {
		                    		FilePackageSpiGes pack = new FilePackageSpiGes(inputFile.getName(), new File[] { inputFile }, anonymizeType, 
		                            		performanceAnalysis, saveToDefaultPath, logger);
		                    		packageListSpiGes.add(pack);
		                    	}else {
		                    		return false;
		                    	}
		                    } catch (Exception x) {
		                    	logger.logToFileAndOutput("Problem beim Zugriff auf Datei(en): ", x);
		                    }
		                }
		                
	                }
	                
	                
                }
                
                if (isGui &&
                	(anonymizeType == AnonymizationParagraph.P21 ||
                	 anonymizeType == AnonymizationParagraph.P136 ||
                	 anonymizeType == AnonymizationParagraph.SpiGes)) {
                	
                	if (correctInputExtensions) {
	                	
	                	if (anonymizeType == AnonymizationParagraph.P136) {
	                		
	                		return showStatusWindowP137();
	                		
	                	} else if (anonymizeType == AnonymizationParagraph.P21)	{              
	                		
	                		return showStatusWindow();
	                	
	                	} else {
	                		
	                		return showStatusWindowSpiGes();
	                		
	                	}
	                	
                	} else {
                		String msg = "Bitte Ordner oder Zip-Archive auswählen!";
	                    return showWarningDialog(msg);
                	}
                	
                } else {

                	return true;
                
                }
            }

        } catch (Exception e) {
        	logger.logToFileAndOutput("Problem beim Zugriff auf Datei(en): ", e);
        }

        return false;
    }
    
    
    /**
     * Encrypts the files for each package that has been identified as correct.
     * 
     * @return gpgOutputFiles
     */
    public List<File> encryptAllPossiblePackages(boolean isGui) {

    	List<File> gpgOutputFiles = new ArrayList<File>();
    	
    	FileEncryption encryption;
    	
		if (anonymizeType == AnonymizationParagraph.P136) {

			for (FilePackageP136 pack : packageListP136) {

				if (pack.isPackageCorrect()) {

					encryption = new FileEncryption(anonymizeType, performanceAnalysis, pack, mappingValues);
					
					List<File> outputFiles = encryption.encryptChosenPackageP137(pack.getContent(), isGui);

					if (encryption.isResultPositive()) {

						gpgOutputFiles.addAll(outputFiles);

					}
				}
			}
			
		} 
		
		if (anonymizeType == AnonymizationParagraph.SpiGes) {

			for (FilePackageSpiGes pack : packageListSpiGes) {

				if (pack.isPackageCorrect()) {

					encryption = new FileEncryption(anonymizeType, performanceAnalysis, pack, mappingValues);
					
					List<File> outputFiles = encryption.encryptChosenPackageSpiGes(pack.getContent(), isGui);

					if (encryption.isResultPositive()) {

						gpgOutputFiles.addAll(outputFiles);

					}
				}
			}

			return gpgOutputFiles;
		} 		
		
		for (FilePackage pack : packageList) {

			if (pack.isPackageCorrect() || anonymizeType == AnonymizationParagraph.Andere) {

				encryption = new FileEncryption(anonymizeType, performanceAnalysis, pack, mappingValues);
				
				List<File> outputFiles = encryption.encryptChosenPackage(pack.getContent(), isGui);

				if (encryption.isResultPositive()) {

					gpgOutputFiles.addAll(outputFiles);

				}
			}
		}

		return gpgOutputFiles;
	}
    
    
    /**
     * Checks if the file has an archive extension
     * 
     * @param file
     * @return true if the extension is a known archive extension
     */
    private boolean fileIsZip(final File file) {

        return POSSIBLE_EXTENSIONS_ARCHIVE.contains(FilenameUtils.getExtension(file.getPath()).toLowerCase());
    }
    

    private Boolean showWarningDialog(String msg) {
    	Object[] options = {"Abbrechen"};
		JOptionPane.showOptionDialog(null, msg, "Achtung", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    	return false;
    }
        
    
    /**
     * Method for showing the package status for the 21 encryption, including para 18
     */
    private Boolean showStatusWindow() {
    	
    	Boolean showEstimatedTime = true;
    	long numberOfFallLinesCollector = 0;
    	
    	StringBuilder msg = new StringBuilder();
        msg.append("<br/><table border=\"0\" width=\"500\">");
        for (FilePackage pack : packageList) {
    
            msg.append("<tr><td>");
            msg.append("<font style=\"font-family:'Segoe UI'; font-weight:bold;font-size:11px\">");
            msg.append(pack.getName());
            msg.append("</font>");
            msg.append("</td><td>");
            msg.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold; color:" + 
            		getFontColor(pack.getStatus()) + ";\">");
            msg.append(pack.getStatus());
            msg.append("</font>");
            msg.append("</td></tr>");
            
            //Estimated lines
            if (pack.getNumberOfLinesCorrect()) {
            	numberOfFallLinesCollector += pack.getNumberOfLines();
            } else {
            	showEstimatedTime = false;
            }
        }
        
        Boolean canContinue = packageList.stream().allMatch(x -> x.isPackageCorrect());
            
        // Add estimated processing time here
        if (showEstimatedTime && canContinue) {
        	
        	long linesEstimated = 0;
        	
        	if (numberOfFallLinesCollector < 400) {
        		linesEstimated = numberOfFallLinesCollector * 20;
        	} else {
        		linesEstimated = 10000 * (int) ((numberOfFallLinesCollector * 25) / 10000);
        	}
        	
        	String linenumberString = decim.format(linesEstimated);       	
        	
        	String timeString = "";
        	
        	//Estimated minutes from the number of lines
        	int timeEstimated = (int) (linesEstimated * 0.0000025);
        	
        	//time needed plus a penalty growing with the estimated time
        	//E.g. 20 min --> (20 / 10)^2 / 2 --> 2
        	timeEstimated = (int) (timeEstimated +
        			(Math.pow(timeEstimated / 10, 2)) / 2);
        	
        	//At least 1 minute
        	if (timeEstimated < 1) timeEstimated = 1;
        	
        	if (timeEstimated > 60) {
        		int hours = ((int) timeEstimated / 60 * 2) / 2;
				int minutes = timeEstimated - hours * 60;
				
				if (minutes < 15) {
					minutes = 15;
					timeString = "Geschätze Zeilen gesamt: " + linenumberString +
							" | Geschätze Verarbeitungszeit: " + hours + " h " + minutes + " min";
				} else if (minutes < 30) {
					minutes = 30;
					timeString = "Geschätze Zeilen gesamt: " + linenumberString +
							" | Geschätze Verarbeitungszeit: " + hours + " h " + minutes + " min";
				} else if (minutes < 45) {
					minutes = 45;
					timeString = "Geschätze Zeilen gesamt: " + linenumberString +
							" | Geschätze Verarbeitungszeit: " + hours + " h " + minutes + " min";
				} else {
					hours += 1;
					minutes = 0;
					timeString = "Geschätze Zeilen gesamt: " + linenumberString +
							" | Geschätze Verarbeitungszeit: " + hours + " h";
				}
				
        	} else {
        		
        		int minutes = timeEstimated;
        		if (timeEstimated >= 10) {
        			if (timeEstimated < 15) {
        				minutes = 15;
        			} else if (timeEstimated < 30) {
        				minutes = 30;
        			} else if (timeEstimated < 45) {
        				minutes = 45;
        			} else {
        				minutes = 60;
        			}
        		}
        		timeString = "Geschätze Zeilen gesamt: " + linenumberString +
    					" | Geschätze Verarbeitungszeit: " + minutes + " min";
        	}
        	
        	msg.append("<tr> </tr>");
        	msg.append("<tr><td colspan=\"2\">");
            msg.append("<font style=\"font-family:'Segoe UI'; font-weight:normal;font-size:9px;\">");
            msg.append(timeString);
            msg.append("</font>");
            msg.append("</td></tr>");
        }
        
        OptionDialogPanel panel = new OptionDialogPanel(parentComponent, canContinue,
        		"Ihre gewählten Eingabeordner: ", msg.toString());
		
        return panel.ShowAndRequestChoice();
    }
    
    /**
     * Method to display the package status for the p137 encryption
     */
    private Boolean showStatusWindowP137() {
    	
    	StringBuilder msg = new StringBuilder();
        msg.append("<br/><table border=\"0\" width=\"500\">");
        for (FilePackageP136 pack : packageListP136) {
    
            msg.append("<tr><td>");
            msg.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold;\">");
            msg.append(pack.getName());
            msg.append("</font>");
            msg.append("</td><td>");
            msg.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold; color:" + getFontColor(pack.getStatus()) + ";\">");
            msg.append(pack.getStatus());
            msg.append("</font>");
            msg.append("</td></tr>");
        }
            
        Boolean canContinue = packageListP136.stream().allMatch(x -> x.isPackageCorrect());
        
        OptionDialogPanel panel = new OptionDialogPanel(parentComponent, canContinue,
        		"Ihre gewählten Eingabeordner: ", msg.toString());
		
        return panel.ShowAndRequestChoice();
    }
    
    /**
     * Method to display the package status for the SpiGes encryption
     */
    private Boolean showStatusWindowSpiGes() {
    	
    	StringBuilder msg = new StringBuilder();
        msg.append("<br/><table border=\"0\" width=\"500\">");
        for (FilePackageSpiGes pack : packageListSpiGes) {
    
            msg.append("<tr><td>");
            msg.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold;\">");
            msg.append(pack.getName());
            msg.append("</font>");
            msg.append("</td><td>");
            msg.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold; color:" + getFontColor(pack.getStatus()) + ";\">");
            msg.append(pack.getStatus());
            msg.append("</font>");
            msg.append("</td></tr>");
        }
            
        Boolean canContinue = packageListSpiGes.stream().allMatch(x -> x.isPackageCorrect());
        
        OptionDialogPanel panel = new OptionDialogPanel(parentComponent, canContinue,
        		"Ihr gewählter Eingabeordner: ", msg.toString());
		
        return panel.ShowAndRequestChoice();
    }
    
    private String getFontColor(String status) {
    	
    	//Green for all stati with correct in them except p136 not found
    	if (status.contains(PackageStatus.CORRECT.toString()) ||
    		status.contains(PackageStatus.CORRECT_SPIGES.toString()) ||
    		(status.contains(PackageStatus.CORRECT_P136.toString()) &&
    		!status.contains(PackageStatus.ERROR_NOT_FOUND_P136.toString())) ||
    		status.contains(PackageStatus.CORRECT_P136_SINGLE.toString())) {
			return "green";
		}
    	//ok with entgelt files missing
		else if (status.contains(PackageStatus.WARNING_NOT_FOUND_ENTGELTE.toString())) {
			return "orange";
		//If not correct and not entgelt, return red
		} else {
			return "red";
		}
	}	
}
