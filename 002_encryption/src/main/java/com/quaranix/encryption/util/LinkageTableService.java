package com.quaranix.encryption.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LinkageTableService {
    private static final Charset CSV_CHARSET = Charset.forName("windows-1252");
    private static final String CSV_SEPARATOR = ";";
    private static final String OUTPUT_FOLDER = "Linkage Tabelle";
    private static final String OUTPUT_BASE_NAME = "Linkage Tabelle";

    private static final List<String> KEY_CANDIDATES = Arrays.asList(
            "kh-internes-kennzeichen",
            "fallnummer",
            "key_fallnr",
            "fallnr",
            "idnrpat",
            "kis-fallnummer");
    private static final List<String> PSEUDONYM_CANDIDATES = Arrays.asList("pseudonym");
    private static final List<String> VORGANGSNUMMER_CANDIDATES = Arrays.asList(
            "vorgangsnr",
            "vorgangsnummer",
            "qs-vorgangsnummer");

    private static final Set<String> KEY_CANDIDATES_SET = new HashSet<String>(KEY_CANDIDATES);
    private static final Set<String> PSEUDONYM_CANDIDATES_SET = new HashSet<String>(PSEUDONYM_CANDIDATES);
    private static final Set<String> VORGANGSNUMMER_CANDIDATES_SET = new HashSet<String>(VORGANGSNUMMER_CANDIDATES);

    public Result createLinkageTable(File p21File, File p136File, String baseFolder, CryptoLogger logger) throws IOException {
        validateFile(p21File, "P21 Mapping.csv");
        validateFile(p136File, "P136 Mapping.csv");

        Path outputFolderPath = Paths.get(baseFolder, OUTPUT_FOLDER);
        Files.createDirectories(outputFolderPath);

        String identificationStamp = OutputFilesStructure.generateIdentificationStampForFilename(OUTPUT_FOLDER, logger);
        Path outputCsvPath = outputFolderPath.resolve(OUTPUT_BASE_NAME + "_" + identificationStamp + ".csv");
        Path outputLogPath = outputFolderPath.resolve(OUTPUT_BASE_NAME + "_" + identificationStamp + ".log");

        CryptoLogger linkageLogger = null;
        try {
            linkageLogger = new CryptoLogger(outputLogPath.toString());
            linkageLogger.logToFileAndOutput("Start Linkage table creation");
            linkageLogger.logToFileAndOutput("Input P21: " + p21File.getAbsolutePath());
            linkageLogger.logToFileAndOutput("Input P136: " + p136File.getAbsolutePath());
            linkageLogger.logToFileAndOutput("Output CSV: " + outputCsvPath);

            P21LookupResult p21Lookup = readP21KeyToPseudonym(p21File.toPath(), linkageLogger);
            Result result = writeOutputFromP136(
                    p136File.toPath(),
                    outputCsvPath,
                    p21Lookup,
                    linkageLogger);

            linkageLogger.logToFileAndOutput("Finished Linkage table creation");
            linkageLogger.logToFileAndOutput("Rows from P136: " + result.getP136RowsRead());
            linkageLogger.logToFileAndOutput("Rows written: " + result.getRowsWritten());
            linkageLogger.logToFileAndOutput("Rows without P21 match: " + result.getRowsWithoutMatch());
            linkageLogger.logToFileAndOutput("Duplicate VORGANGSNR in P136: " + result.getP136DuplicateVorgangsnummer());
            linkageLogger.logToFileAndOutput("Rows without VORGANGSNR in P136: " + result.getP136RowsWithoutVorgangsnummer());
            linkageLogger.logToFileAndOutput("Rows without key in P136: " + result.getP136RowsWithoutKey());

            return result.withOutputPaths(outputCsvPath, outputLogPath);
        } finally {
            if (linkageLogger != null) {
                try {
                    linkageLogger.close();
                } catch (Exception e) {
                    if (logger != null) {
                        logger.logToFileAndOutput("Error closing Linkage logger", e);
                    }
                }
            }
        }
    }

    private P21LookupResult readP21KeyToPseudonym(Path p21Path, CryptoLogger logger) throws IOException {
        Map<String, String> keyToPseudonym = new LinkedHashMap<String, String>();
        String headerName;
        try (BufferedReader reader = openCsvReader(p21Path);) {
            String headerLine = reader.readLine();
            if (headerLine == null || headerLine.trim().isEmpty()) {
                throw new IOException("P21 Mapping ist leer: " + p21Path);
            }

            String[] headerCells = splitCsvLine(headerLine);
            String[] lowerHeaderCells = toLowerHeaderRow(headerCells);

            int keyColumnIndex = findColumnIndex(lowerHeaderCells, KEY_CANDIDATES_SET);
            int pseudonymColumnIndex = findColumnIndex(lowerHeaderCells, PSEUDONYM_CANDIDATES_SET);
            CsvHeaderInfo info = new CsvHeaderInfo(keyColumnIndex, pseudonymColumnIndex);

            if (!info.hasBothColumns()) {
                throw new IOException("P21 Mapping Header ungültig. Erforderlich: KH-internes-Kennzeichen und Pseudonym.");
            }
            headerName = getHeaderName(headerCells, pseudonymColumnIndex, "Pseudonym");

            String line;
            int lineNumber = 1;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = splitCsvLine(line);
                String key = getValue(cells, info.keyColumnIndex);
                String pseudonym = getValue(cells, info.valueColumnIndex);
                if (key.isEmpty()) {
                    logger.logToFileAndOutput("P21 Zeile ohne KH-internes-Kennzeichen in Zeile " + lineNumber + " wird ignoriert.");
                    continue;
                }
                if (keyToPseudonym.containsKey(key)) {
                    // P21 is parsed with first hit wins
                    continue;
                }
                keyToPseudonym.put(key, pseudonym);
            }
        }

        logger.logToFileAndOutput("P21 eindeutige Keys: " + keyToPseudonym.size());
        return new P21LookupResult(keyToPseudonym, headerName);
    }

    private Result writeOutputFromP136(Path p136Path,
                                       Path outputCsvPath,
                                       P21LookupResult p21Lookup,
                                       CryptoLogger logger) throws IOException {
        int p136RowsRead = 0;
        int rowsWritten = 0;
        int rowsWithoutMatch = 0;
        int duplicateCount = 0;
        int rowsWithoutVorgangsnummer = 0;
        int rowsWithoutKey = 0;
        Set<String> seenVorgangsnummern = new HashSet<String>();

        try (BufferedReader reader = openCsvReader(p136Path);
            BufferedWriter writer = Files.newBufferedWriter(outputCsvPath, StandardCharsets.UTF_8)) {

            String headerLine = reader.readLine();
            if (headerLine == null || headerLine.trim().isEmpty()) {
                throw new IOException("P136 Mapping ist leer: " + p136Path);
            }

            String[] headerCells = splitCsvLine(headerLine);
            String[] lowerHeaderCells = toLowerHeaderRow(headerCells);

            int keyColumnIndex = findColumnIndex(lowerHeaderCells, KEY_CANDIDATES_SET);
            int vorgangsnummerColumnIndex = findColumnIndex(lowerHeaderCells, VORGANGSNUMMER_CANDIDATES_SET);
            CsvHeaderInfo info = new CsvHeaderInfo(keyColumnIndex, vorgangsnummerColumnIndex);

            if (!info.hasBothColumns()) {
                throw new IOException("P136 Mapping Header ungültig. Erforderlich: Fallnummer und VORGANGSNR.");
            }

            writer.write(getHeaderName(headerCells, vorgangsnummerColumnIndex, "VORGANGSNR")
                    + CSV_SEPARATOR + p21Lookup.pseudonymHeaderName);
            writer.newLine();

            String line;
            int lineNumber = 1;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                p136RowsRead++;
                String[] cells = splitCsvLine(line);
                String key = getValue(cells, info.keyColumnIndex);
                String vorgangsnummer = getValue(cells, info.valueColumnIndex);
                if (vorgangsnummer.isEmpty()) {
                    rowsWithoutVorgangsnummer++;
                    logger.logToFileAndOutput("P136 ohne VORGANGSNR in Zeile " + lineNumber + " wird ignoriert.");
                    continue;
                }
                if (!seenVorgangsnummern.add(vorgangsnummer)) {
                    // P136 is deduplicated with first hit wins
                    duplicateCount++;
                    logger.logToFileAndOutput("Doppelte VORGANGSNR in P136 (first hit wins): " + vorgangsnummer
                            + " in Zeile " + lineNumber);
                    continue;
                }
                if (key.isEmpty()) {
                    rowsWithoutKey++;
                    logger.logToFileAndOutput("P136 ohne Fallnummer für VORGANGSNR " + vorgangsnummer
                            + " in Zeile " + lineNumber);
                    writer.write(vorgangsnummer + CSV_SEPARATOR);
                    writer.newLine();
                    rowsWritten++;
                    continue;
                }

                String pseudonym = p21Lookup.keyToPseudonym.get(key);
                if (pseudonym == null) {
                    rowsWithoutMatch++;
                    logger.logToFileAndOutput("Kein P21-Treffer fuer VORGANGSNR " + vorgangsnummer
                            + " (Fallnummer: " + key + ")");
                    pseudonym = "";
                }

                writer.write(vorgangsnummer + CSV_SEPARATOR + pseudonym);
                writer.newLine();
                rowsWritten++;
            }
        }
        return new Result(
                outputCsvPath,
                null,
                p136RowsRead,
                rowsWritten,
                rowsWithoutMatch,
                duplicateCount,
                rowsWithoutVorgangsnummer,
                rowsWithoutKey);
    }

    private void validateFile(File file, String fileLabel) throws IOException {
        if (file == null) {
            throw new IOException(fileLabel + " wurde nicht ausgewählt.");
        }
        if (!file.exists() || !file.isFile()) {
            throw new IOException(fileLabel + " ist nicht gültig: " + file);
        }
    }

    private int findColumnIndex(String[] headerCells, Set<String> candidates) {
        for (int i = 0; i < headerCells.length; i++) {
            if (candidates.contains(headerCells[i])) {
                return i;
            }
        }
        return -1;
    }

    private static String[] toLowerHeaderRow(String[] cells) {
        String[] lowered = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            lowered[i] = toLower(cells[i]);
        }
        return lowered;
    }

    private static String toLower(String value) {
        if (value == null) {
            return "";
        }
        return value.toLowerCase(Locale.ROOT);
    }

    private String[] splitCsvLine(String line) {
        return line.split(CSV_SEPARATOR, -1);
    }

    private static BufferedReader openCsvReader(Path path) throws IOException {
        InputStream inputStream = Files.newInputStream(path);
        byte[] bom = new byte[3];
        int bytesRead = inputStream.read(bom, 0, 3);

        if (bytesRead == 3
                && (bom[0] & 0xFF) == 0xEF
                && (bom[1] & 0xFF) == 0xBB
                && (bom[2] & 0xFF) == 0xBF) {
            return new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        }

        PushbackInputStream pushbackStream = new PushbackInputStream(inputStream, 3);
        if (bytesRead > 0) {
            pushbackStream.unread(bom, 0, bytesRead);
        }
        return new BufferedReader(new InputStreamReader(pushbackStream, CSV_CHARSET));
    }

    private String getValue(String[] cells, int index) {
        if (index < 0 || index >= cells.length) {
            return "";
        }
        return cells[index].trim();
    }

    private String getHeaderName(String[] headerCells, int index, String defaultName) {
        if (index < 0 || index >= headerCells.length) {
            return defaultName;
        }
        String headerCell = headerCells[index];
        if (headerCell == null || headerCell.trim().isEmpty()) {
            return defaultName;
        }
        return headerCell.trim();
    }

    private static final class CsvHeaderInfo {
        private final int keyColumnIndex;
        private final int valueColumnIndex;

        private CsvHeaderInfo(int keyColumnIndex, int valueColumnIndex) {
            this.keyColumnIndex = keyColumnIndex;
            this.valueColumnIndex = valueColumnIndex;
        }

        private boolean hasBothColumns() {
            return keyColumnIndex >= 0 && valueColumnIndex >= 0;
        }
    }

    private static final class P21LookupResult {
        private final Map<String, String> keyToPseudonym;
        private final String pseudonymHeaderName;

        private P21LookupResult(Map<String, String> keyToPseudonym, String pseudonymHeaderName) {
            this.keyToPseudonym = keyToPseudonym;
            this.pseudonymHeaderName = pseudonymHeaderName;
        }
    }

    public static final class Result {
        private final Path outputCsvPath;
        private final Path outputLogPath;
        private final int p136RowsRead;
        private final int rowsWritten;
        private final int rowsWithoutMatch;
        private final int p136DuplicateVorgangsnummer;
        private final int p136RowsWithoutVorgangsnummer;
        private final int p136RowsWithoutKey;

        private Result(Path outputCsvPath,
                       Path outputLogPath,
                       int p136RowsRead,
                       int rowsWritten,
                       int rowsWithoutMatch,
                       int p136DuplicateVorgangsnummer,
                       int p136RowsWithoutVorgangsnummer,
                       int p136RowsWithoutKey) {
            this.outputCsvPath = outputCsvPath;
            this.outputLogPath = outputLogPath;
            this.p136RowsRead = p136RowsRead;
            this.rowsWritten = rowsWritten;
            this.rowsWithoutMatch = rowsWithoutMatch;
            this.p136DuplicateVorgangsnummer = p136DuplicateVorgangsnummer;
            this.p136RowsWithoutVorgangsnummer = p136RowsWithoutVorgangsnummer;
            this.p136RowsWithoutKey = p136RowsWithoutKey;
        }

        private Result withOutputPaths(Path outputCsvPath, Path outputLogPath) {
            return new Result(
                    outputCsvPath,
                    outputLogPath,
                    p136RowsRead,
                    rowsWritten,
                    rowsWithoutMatch,
                    p136DuplicateVorgangsnummer,
                    p136RowsWithoutVorgangsnummer,
                    p136RowsWithoutKey);
        }

        public Path getOutputCsvPath() {
            return outputCsvPath;
        }

        public Path getOutputLogPath() {
            return outputLogPath;
        }

        public int getP136RowsRead() {
            return p136RowsRead;
        }

        public int getRowsWritten() {
            return rowsWritten;
        }

        public int getRowsWithoutMatch() {
            return rowsWithoutMatch;
        }

        public int getP136DuplicateVorgangsnummer() {
            return p136DuplicateVorgangsnummer;
        }

        public int getP136RowsWithoutVorgangsnummer() {
            return p136RowsWithoutVorgangsnummer;
        }

        public int getP136RowsWithoutKey() {
            return p136RowsWithoutKey;
        }
    }
}
