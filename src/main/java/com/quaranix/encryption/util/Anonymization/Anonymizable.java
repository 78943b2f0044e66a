/*
 * Declares an anonymizer contract with two operations: rewriting a map of named file contents,
 * optionally guided by a corrections file, and writing out a mapping file.
 */
package com.quaranix.encryption.util.Anonymization;

import com.quaranix.encryption.util.OutputFilesStructure;

import java.io.IOException;
import java.util.Map;

public interface Anonymizable {

    void saveAnonymizationMappingFile(String outputDirectory, OutputFilesStructure outputFilesStructure, boolean printMessage) throws Exception;

    Map<String, byte[]> changeFiles(Map<String, byte[]> inputFilesData,
                                    String correctionsFile,
                                    boolean logAnonymizedSampleHits) throws IOException;
}
