/*
 * Runs a map of in-memory files through one XmlAnonymizerSpiGes. Each file's bytes are classified
 * by FileTypeDetector: XML content is replaced by the anonymizer's output, and any other type is
 * passed through. saveAnonymizationMappingFile delegates to the same anonymizer instance's
 * saveMappingFile.
 */
package com.quaranix.encryption.util.Anonymization;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.OutputFilesStructure;

import java.util.HashMap;
import java.util.Map;

/**
 * Coordinates anonymization of SpiGes files.
 * Processes XML files, leaving other file types unchanged.
 */
public class AnonymizationSpiGes {

    private final CryptoLogger logger;
    /**
     * One instance serves every changeFiles call and the mapping save, so any state it keeps is
     * shared between them.
     */
    private final XmlAnonymizerSpiGes xmlAnonymizer;

    public AnonymizationSpiGes(CryptoLogger logger, boolean performanceAnalysis, Map<String, String> locationIdCorrectionMappings) {
        this.logger = logger;
        this.xmlAnonymizer = new XmlAnonymizerSpiGes(logger, performanceAnalysis, locationIdCorrectionMappings);
    }

    /**
     * Returns a HashMap, so input ordering is not preserved; for a file that is not XML, the value
     * is the very same input array.
     */
    public Map<String, byte[]> changeFiles(Map<String, byte[]> inputFiles,
                                           String hospitalId,
                                           boolean printMessage) {
        Map<String, byte[]> outputFiles = new HashMap<>();

        for (Map.Entry<String, byte[]> entry : inputFiles.entrySet()) {
            String fileKey = entry.getKey();
            byte[] inputContent = entry.getValue();

            try {
                FileTypeDetector.FileType fileType = FileTypeDetector.detect(inputContent);
                byte[] outputContent;

                switch (fileType) {
                    case XML:
                        outputContent = xmlAnonymizer.anonymize(fileKey, inputContent, printMessage, hospitalId);
                        break;
                    default:
                        outputContent = inputContent;
                        break;
                }

                outputFiles.put(fileKey, outputContent);

            } catch (Exception ex) {
                logger.logToFileAndOutput("Error processing file: " + fileKey, ex);
                throw new IllegalStateException("Error processing file: " + fileKey, ex);
            }
        }

        return outputFiles;
    }

    public void saveAnonymizationMappingFile(String outputFileName,
                                             OutputFilesStructure outputFilesStructure,
                                             boolean printMessage) throws Exception {
        try {
            // Exceptions from the save are logged and rethrown unchanged.
            xmlAnonymizer.saveMappingFile(outputFileName, outputFilesStructure, printMessage);
        } catch (Exception ex) {
            logger.logToFileAndOutput("Error saving case mapping file: ", ex);
            throw ex;
        }
    }
}
