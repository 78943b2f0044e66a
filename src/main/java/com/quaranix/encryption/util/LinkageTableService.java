/*
 * Builds a linkage CSV that pairs each VORGANGSNR from a P136 mapping with the pseudonym that the
 * P21 mapping gives for the same case key. It also provides helpers that DepseudonymService
 * reuses. createLinkageTable validates the inputs, sets up folders, a name suffix and a log, loads
 * P21 key to pseudonym into memory, and then streams the P136 rows to the output, returning the
 * counts in an immutable Result. CSV lines are split on ";" with no quote handling. Input is
 * decoded as UTF-8 when a UTF-8 BOM is present and as windows-1252 otherwise; output is always
 * UTF-8. Header columns are found by exact, case-insensitive name against candidate lists, and the
 * first matching column wins.
 */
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

    /**
     * Lowercase, because header cells are lowercased before lookup. CSV headers are not trimmed,
     * so " Fallnr" with a leading space does not match.
     */
    private static final List<String> KEY_CANDIDATES = Arrays.asList(
            "kh-internes-kennzeichen", "fallnummer", "key_fallnr", "fallnr", "idnrpat", "kis-fallnummer"
    );
    private static final List<String> PSEUDONYM_CANDIDATES = Arrays.asList(
            "pseudonym"
    );
    private static final List<String> VORGANGSNUMMER_CANDIDATES = Arrays.asList(
            "vorgangsnr", "vorgangsnummer", "qs-vorgangsnummer"
    );
    /**
     * Package-visible so that DepseudonymService can search the same names.
     */
    static final Set<String> KEY_CANDIDATES_SET = new HashSet<>(KEY_CANDIDATES);
    static final Set<String> PSEUDONYM_CANDIDATES_SET = new HashSet<>(PSEUDONYM_CANDIDATES);
    private static final Set<String> VORGANGSNUMMER_CANDIDATES_SET = new HashSet<>(VORGANGSNUMMER_CANDIDATES);

    public Result createLinkageTable(File p21File, File p136File, String baseDir, boolean saveWritableFilesInSubfolder, CryptoLogger logger) throws IOException {
        validateFile(p21File, "P21 Mapping.csv");
        validateFile(p136File, "P136 Mapping.csv");

        Path outputDirectory = Paths.get(baseDir, OUTPUT_FOLDER);
        Files.createDirectories(outputDirectory);
        // A null parent, as for a bare relative file name, falls back to the output folder.
        Path csvDirectory = saveWritableFilesInSubfolder ? outputDirectory : p136File.toPath().getParent();
        if (csvDirectory == null) {
            csvDirectory = outputDirectory;
        }
        Files.createDirectories(csvDirectory);

        String suffix = extractP21Suffix(p21File.getName());
        if (suffix.isEmpty()) {
            suffix = "_" + OutputFilesStructure.generateIdentificationStampForFilename(OUTPUT_FOLDER, logger);
            if (logger != null) {
                logger.logToFileAndOutput("No P21 suffix found in mapping file name. Using generated suffix: " + suffix);
            }
        }

        // Example: the suffix "_KH7" gives "Linkage Tabelle_KH7.csv" in csvDirectory and "Linkage
        // Tabelle_KH7.log" in the output folder.
        Path outputCsv = csvDirectory.resolve(OUTPUT_BASE_NAME + suffix + ".csv");
        Path outputLog = outputDirectory.resolve(OUTPUT_BASE_NAME + suffix + ".log");

        CryptoLogger localLogger = null;

        try {
            localLogger = new CryptoLogger(outputLog.toString());
            localLogger.logToFileAndOutput("Start Linkage table creation");
            localLogger.logToFileAndOutput("Input P21: " + p21File.getAbsolutePath());
            localLogger.logToFileAndOutput("Input P136: " + p136File.getAbsolutePath());
            localLogger.logToFileAndOutput("Output CSV: " + outputCsv);
            localLogger.logToFileAndOutput("Output Log: " + outputLog);

            // P21 is read completely first, because each P136 row needs a lookup while the output
            // is streamed.
            P21LookupResult p21Lookup = readP21KeyToPseudonym(p21File.toPath(), localLogger);
            Result result = writeOutputFromP136(p136File.toPath(), outputCsv, p21Lookup, localLogger);

            localLogger.logToFileAndOutput("Finished Linkage table creation");
            localLogger.logToFileAndOutput("Rows from P136: " + result.getP136RowsRead());
            localLogger.logToFileAndOutput("Rows written: " + result.getRowsWritten());
            localLogger.logToFileAndOutput("Rows without P21 match: " + result.getRowsWithoutMatch());
            localLogger.logToFileAndOutput("Duplicate VORGANGSNR in P136: " + result.getP136DuplicateVorgangsnummer());
            localLogger.logToFileAndOutput("Rows without VORGANGSNR in P136: " + result.getP136RowsWithoutVorgangsnummer());
            localLogger.logToFileAndOutput("Rows without key in P136: " + result.getP136RowsWithoutKey());

            return result.withOutputPaths(outputCsv, outputLog);
        } finally {
            // Close errors go to the caller's logger, if there is one, and are swallowed, so they
            // do not replace the result or an exception already thrown.
            if (localLogger != null) {
                try {
                    localLogger.close();
                } catch (Exception e) {
                    if (logger != null) {
                        logger.logToFileAndOutput("Error closing Linkage logger", e);
                    }
                }
            }
        }
    }

    /**
     * Builds key to pseudonym in file order. The first row for a key wins and later duplicates are
     * skipped without logging; rows with an empty key are logged and skipped; an empty pseudonym
     * is stored as "". Throws when the first line is blank or when the key or pseudonym column is
     * missing. rowNumber starts at 1 for the header and counts blank lines too, so logged numbers
     * are file line numbers.
     */
    P21LookupResult readP21KeyToPseudonym(Path p21Path, CryptoLogger logger) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String pseudonymName = "Pseudonym";
        try (BufferedReader reader = openCsvReader(p21Path)) {
            String headerLine = reader.readLine();
            if (headerLine == null || headerLine.trim().isEmpty()) {
                throw new IOException("P21 Mapping ist leer: " + p21Path);
            }

            String[] headerCells = splitCsvLine(headerLine);
            String[] headerLower = toLowerHeaderRow(headerCells);
            int keyIndex = findColumnIndex(headerLower, KEY_CANDIDATES_SET);
            int pseudonymIndex = findColumnIndex(headerLower, PSEUDONYM_CANDIDATES_SET);
            CsvHeaderInfo headerInfo = new CsvHeaderInfo(keyIndex, pseudonymIndex);
            if (!headerInfo.hasBothColumns()) {
                throw new IOException("P21 Mapping Header ungültig. Erforderlich: KH-internes-Kennzeichen und Pseudonym.");
            }
            // The original spelling of the pseudonym header becomes the second header of the
            // linkage output.
            pseudonymName = getHeaderName(headerCells, pseudonymIndex, "Pseudonym");

            String line;
            int rowNumber = 1;

            while ((line = reader.readLine()) != null) {
                rowNumber++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = splitCsvLine(line);
                String key = getValue(cells, headerInfo.keyColumnIndex);
                String pseudonym = getValue(cells, headerInfo.valueColumnIndex);

                if (key.isEmpty()) {
                    logger.logToFileAndOutput("P21 Zeile ohne KH-internes-Kennzeichen in Zeile " + rowNumber + " wird ignoriert.");
                    continue;
                }
                if (map.containsKey(key)) {
                    continue;
                }
                map.put(key, pseudonym);
            }
        }

        logger.logToFileAndOutput("P21 eindeutige Keys: " + map.size());
        return new P21LookupResult(map, pseudonymName);
    }

    /**
     * Per non-blank row: an empty VORGANGSNR is skipped, and a repeated VORGANGSNR is skipped so
     * the first wins. A row without a key is written with an empty pseudonym, and so is a key with
     * no P21 match. So written = read - without VORGANGSNR - duplicates. Example: 5 rows with one
     * empty and one repeated VORGANGSNR write 3.
     */
    private Result writeOutputFromP136(Path p136Path, Path outputCsv, P21LookupResult lookup, CryptoLogger logger) throws IOException {
        int p136RowsRead = 0;
        int rowsWritten = 0;
        int rowsWithoutMatch = 0;
        int duplicateVorgangsnummer = 0;
        int rowsWithoutVorgangsnummer = 0;
        int rowsWithoutKey = 0;
        Set<String> seenVorgangsnummern = new HashSet<>();

        // The output is opened before the header is checked, so an invalid P136 header still
        // leaves an empty output file behind.
        try (BufferedReader reader = openCsvReader(p136Path);
                BufferedWriter writer = Files.newBufferedWriter(outputCsv, StandardCharsets.UTF_8)) {
            String headerLine = reader.readLine();
            if (headerLine == null || headerLine.trim().isEmpty()) {
                throw new IOException("P136 Mapping ist leer: " + p136Path);
            }

            String[] headerCells = splitCsvLine(headerLine);
            String[] headerLower = toLowerHeaderRow(headerCells);
            int keyIndex = findColumnIndex(headerLower, KEY_CANDIDATES_SET);
            int vorgangsIndex = findColumnIndex(headerLower, VORGANGSNUMMER_CANDIDATES_SET);
            CsvHeaderInfo headerInfo = new CsvHeaderInfo(keyIndex, vorgangsIndex);
            if (!headerInfo.hasBothColumns()) {
                throw new IOException("P136 Mapping Header ungültig. Erforderlich: Fallnummer und VORGANGSNR.");
            }

            // Header line: the original VORGANGSNR header name, ";", then the P21 pseudonym header
            // name.
            writer.write(getHeaderName(headerCells, vorgangsIndex, "VORGANGSNR") + CSV_SEPARATOR + lookup.pseudonymHeaderName);
            writer.newLine();

            String line;
            int rowNumber = 1;
            while ((line = reader.readLine()) != null) {
                rowNumber++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                p136RowsRead++;

                String[] cells = splitCsvLine(line);
                String key = getValue(cells, headerInfo.keyColumnIndex);
                String vorgangsnummer = getValue(cells, headerInfo.valueColumnIndex);

                if (vorgangsnummer.isEmpty()) {
                    rowsWithoutVorgangsnummer++;
                    logger.logToFileAndOutput("P136 ohne VORGANGSNR in Zeile " + rowNumber + " wird ignoriert.");
                    continue;
                }
                // add returns false when the number was already seen. The empty check comes first,
                // so empty values never enter the set. Rows without a key still claim their
                // number.
                if (!seenVorgangsnummern.add(vorgangsnummer)) {
                    duplicateVorgangsnummer++;
                    logger.logToFileAndOutput("Doppelte VORGANGSNR in P136 (first hit wins): " + vorgangsnummer + " in Zeile " + rowNumber);
                    continue;
                }

                if (key.isEmpty()) {
                    rowsWithoutKey++;
                    logger.logToFileAndOutput("P136 ohne Fallnummer für VORGANGSNR " + vorgangsnummer + " in Zeile " + rowNumber);
                    writer.write(vorgangsnummer + CSV_SEPARATOR);
                    writer.newLine();
                    rowsWritten++;
                    continue;
                }

                String pseudonym = lookup.keyToPseudonym.get(key);
                if (pseudonym == null) {
                    rowsWithoutMatch++;
                    logger.logToFileAndOutput("Kein P21-Treffer fuer VORGANGSNR " + vorgangsnummer + " (Fallnummer: " + key + ")");
                    pseudonym = "";
                }

                writer.write(vorgangsnummer + CSV_SEPARATOR + pseudonym);
                writer.newLine();
                rowsWritten++;
            }
        }

        return new Result(outputCsv, null, p136RowsRead, rowsWritten, rowsWithoutMatch, duplicateVorgangsnummer, rowsWithoutVorgangsnummer, rowsWithoutKey);
    }

    /**
     * Throws for null (not selected), and for a path that does not exist or is not a regular file,
     * such as a directory.
     */
    void validateFile(File file, String name) throws IOException {
        if (file == null) {
            throw new IOException(name + " wurde nicht ausgewählt.");
        }
        if (!file.exists() || !file.isFile()) {
            throw new IOException(name + " ist nicht gültig: " + file);
        }
    }

    /**
     * Returns the first index whose header is a candidate, or -1. Example: ["fallnr",
     * "kis-fallnummer"] gives 0.
     */
    int findColumnIndex(String[] headers, Set<String> candidates) {
        for (int i = 0; i < headers.length; i++) {
            if (candidates.contains(headers[i])) {
                return i;
            }
        }
        return -1;
    }

    private static String[] toLowerHeaderRow(String[] headerCells) {
        String[] lowerCells = new String[headerCells.length];
        for (int i = 0; i < headerCells.length; i++) {
            lowerCells[i] = toLower(headerCells[i]);
        }
        return lowerCells;
    }

    private static String toLower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    private String[] splitCsvLine(String line) {
        // A limit of -1 keeps trailing empty fields: "A;B;" gives ["A", "B", ""]. A ";" inside
        // quotes still splits.
        return line.split(CSV_SEPARATOR, -1);
    }

    /**
     * Peeks at up to three bytes. A UTF-8 BOM is consumed and the rest is decoded as UTF-8. Any
     * other bytes read are pushed back, so windows-1252 decoding sees the file from its start. For
     * an empty file read returns -1 and nothing is pushed back. The caller closes the returned
     * reader, which closes the file stream.
     */
    private static BufferedReader openCsvReader(Path path) throws IOException {
        InputStream rawInput = Files.newInputStream(path);
        byte[] bom = new byte[3];
        int bytesRead = rawInput.read(bom, 0, bom.length);
        boolean hasUtf8Bom = bytesRead == 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF;

        if (hasUtf8Bom) {
            return new BufferedReader(new InputStreamReader(rawInput, StandardCharsets.UTF_8));
        }

        PushbackInputStream pushbackInput = new PushbackInputStream(rawInput, 3);
        if (bytesRead > 0) {
            pushbackInput.unread(bom, 0, bytesRead);
        }
        return new BufferedReader(new InputStreamReader(pushbackInput, CSV_CHARSET));
    }

    /**
     * Out-of-range indexes give "", so a short row such as "123" asked for index 1 yields an empty
     * value instead of an exception.
     */
    private String getValue(String[] cells, int index) {
        if (index < 0 || index >= cells.length) {
            return "";
        }
        return cells[index].trim();
    }

    /**
     * The fallback is used when the column is absent or its header is blank. Otherwise the header
     * is returned trimmed, keeping its original case.
     */
    private String getHeaderName(String[] cells, int index, String fallback) {
        if (index < 0 || index >= cells.length) {
            return fallback;
        }
        String value = cells[index];
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /**
     * Drops a case-insensitive ".csv" ending, then looks for "P21_" and, failing that, "§21_"
     * (case-sensitive). It returns everything from the underscore on. Both markers have three
     * characters before the underscore, so one length fits both. Example: "Mapping_P21_KH7.csv"
     * gives "_KH7", while "mapping_p21_kh7.csv" gives "".
     */
    String extractP21Suffix(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return "";
        }

        String nameWithoutExtension = fileName.trim();
        if (nameWithoutExtension.toLowerCase(Locale.ROOT).endsWith(".csv")) {
            nameWithoutExtension = nameWithoutExtension.substring(0, nameWithoutExtension.length() - 4);
        }

        int markerIndex = nameWithoutExtension.indexOf("P21_");
        if (markerIndex < 0) {
            markerIndex = nameWithoutExtension.indexOf("§21_");
        }
        if (markerIndex < 0) {
            return "";
        }

        String suffixPart = nameWithoutExtension.substring(markerIndex + "P21".length());
        if (!suffixPart.startsWith("_")) {
            suffixPart = "_" + suffixPart;
        }
        return suffixPart;
    }

    /**
     * The key column and one second column: the pseudonym column for P21, or VORGANGSNR for P136.
     */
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

    /**
     * keyToPseudonym is package-visible because DepseudonymService inverts it. The header name is
     * used only for the linkage output.
     */
    static final class P21LookupResult {
        final Map<String, String> keyToPseudonym;
        private final String pseudonymHeaderName;

        private P21LookupResult(Map<String, String> keyToPseudonym, String pseudonymHeaderName) {
            this.keyToPseudonym = keyToPseudonym;
            this.pseudonymHeaderName = pseudonymHeaderName;
        }
    }

    /**
     * Immutable counts from one linkage run plus the CSV and log paths. Only this class creates
     * instances.
     */
    public static final class Result {
        private final Path outputCsvPath;
        private final Path outputLogPath;
        private final int p136RowsRead;
        private final int rowsWritten;
        private final int rowsWithoutMatch;
        private final int p136DuplicateVorgangsnummer;
        private final int p136RowsWithoutVorgangsnummer;
        private final int p136RowsWithoutKey;

        private Result(Path outputCsvPath, Path outputLogPath, int p136RowsRead, int rowsWritten, int rowsWithoutMatch, int p136DuplicateVorgangsnummer, int p136RowsWithoutVorgangsnummer, int p136RowsWithoutKey) {
            this.outputCsvPath = outputCsvPath;
            this.outputLogPath = outputLogPath;
            this.p136RowsRead = p136RowsRead;
            this.rowsWritten = rowsWritten;
            this.rowsWithoutMatch = rowsWithoutMatch;
            this.p136DuplicateVorgangsnummer = p136DuplicateVorgangsnummer;
            this.p136RowsWithoutVorgangsnummer = p136RowsWithoutVorgangsnummer;
            this.p136RowsWithoutKey = p136RowsWithoutKey;
        }

        /**
         * The Result from writing has no log path. This copy keeps the counts and sets both paths.
         */
        private Result withOutputPaths(Path outputCsvPath, Path outputLogPath) {
            return new Result(outputCsvPath, outputLogPath, p136RowsRead, rowsWritten, rowsWithoutMatch, p136DuplicateVorgangsnummer, p136RowsWithoutVorgangsnummer, p136RowsWithoutKey);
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
