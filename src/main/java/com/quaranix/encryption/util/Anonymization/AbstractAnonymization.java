/*
 * Keeps the anonymization state shared by subclasses and writes it out as a semicolon-separated
 * mapping table. Subclasses fill the two sorted maps: one maps each internal key to its pseudonym,
 * and the other optionally maps the same key to extra case columns. saveAnonymizationMappingFile
 * joins the two maps into UTF-8 CSV text and writes the same bytes to two locations. Failures are
 * logged and then rethrown.
 */
package com.quaranix.encryption.util.Anonymization;

import com.quaranix.encryption.guidesign.FileEncryptionPanel5Md;
import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.OutputFilesStructure;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class AbstractAnonymization {

// Constructor

    protected AbstractAnonymization(CryptoLogger logger, Boolean performanceAnalysis, String separator) {
        this.logger = logger;
        this.performanceAnalysis = performanceAnalysis;
        this.separator = separator;
    }

// Member variables

    protected CryptoLogger logger;
    protected Boolean performanceAnalysis;
    protected final String separator;

    /**
     * Both counters start at 1, and nothing in this class changes them.
     */
    protected Integer mappingCounter = 1;
    protected Integer patientMappingCounter = 1;

    /**
     * Because this is a TreeMap, the mapping file lists rows in ascending string order of the
     * internal key rather than in insertion order.
     */
    protected SortedMap<String, String> mappingDictionary = new TreeMap<String, String> ();
    /**
     * Each value is inserted verbatim between the hospital id and the key, so it must carry its
     * own separator for the two middle columns.
     */
    protected SortedMap<String, String> mappingCaseInformation = new TreeMap<String, String> ();

// Public methods

    public void saveAnonymizationMappingFile(String outputFileName, OutputFilesStructure outputFilesStructure, boolean printMessage) throws Exception {
        try {
            String mappingFileName = outputFilesStructure.GetOutputFilePath(outputFileName, OutputFilesStructure.OutputFileType.MappingFile);
            Path mappingFilePath = Paths.get(mappingFileName);

            Path encryptedPackageFilePath = Paths.get(outputFilesStructure.GetOutputFilePath(outputFileName, OutputFilesStructure.OutputFileType.EncryptedPackage));
            String encryptedPackageFileName = encryptedPackageFilePath.getFileName().toString();

            // Only the ".zip.gpg" suffix is stripped. For example, "abc.zip.gpg" becomes
            // "Mappingdatei_abc.csv", while "abc.tar" becomes "Mappingdatei_abc.tar.csv".
            String mappingFileName2 = encryptedPackageFileName.endsWith(".zip.gpg")
                ? "Mappingdatei_" + encryptedPackageFileName.substring(0, encryptedPackageFileName.length() - ".zip.gpg".length()) + ".csv"
                : "Mappingdatei_" + encryptedPackageFileName + ".csv";
            Path mappingFilePath2 = Paths.get(FileUtilities.LOCAL_DIR_OUTPUT, "Mappingtabellen", mappingFileName2);

            logger.logToFileAndOutput("saving case mapping file");

            StringBuilder builder = new StringBuilder();
            // The header has five columns, and every row below is built to match it.
            builder.append("IK;Entlassender-Standort;EntlJahr;KH-internes-Kennzeichen;Pseudonym").append(System.lineSeparator());

            for (Map.Entry<String,String> entry : mappingDictionary.entrySet()) {

                String line = "";
                if (mappingCaseInformation.containsKey(entry.getKey())) {
                    line = outputFilesStructure.getHospitalId() + ";" + mappingCaseInformation.get(entry.getKey()) + ";" + entry.getKey() + ";" + entry.getValue()
                        + System.lineSeparator();
                }
                else {
                    // When a key has no case information, the row gets two empty fields, so it
                    // still has five columns.
                    line = outputFilesStructure.getHospitalId() + ";;;" + entry.getKey() + ";" + entry.getValue() + System.lineSeparator();
                }
                builder.append(line);
            }

            // Encoding once lets both files receive identical bytes.
            byte[] mappingData = builder.toString().getBytes(StandardCharsets.UTF_8);
            Files.write(mappingFilePath, mappingData);

            // Creating the "Mappingtabellen" folder first is needed because Files.write would
            // otherwise fail when that folder does not exist yet.
            Files.createDirectories(mappingFilePath2.getParent());
            Files.write(mappingFilePath2, mappingData);

            logger.logToFileAndOutput("case mapping file saved to: " + mappingFileName);
            logger.logToFileAndOutput("case mapping file saved to mapping table: " + mappingFilePath2);

            if (printMessage) {
                FileEncryptionPanel5Md.addToTextBox(Localizer.t("encrypt.status.mapping.saved"), 0);
            }

        }
        catch(Exception ex) {
            logger.logToFileAndOutput("Error saving case mapping file: ", ex);
            // Rethrowing lets callers see the failure, but a first file that was already written
            // stays on disk.
            throw ex;
        }
    }
}
