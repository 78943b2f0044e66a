/*
 * Turns pseudonyms in an .xlsx case table back into hospital-internal case keys, using the P21
 * mapping CSV that LinkageTableService parses. createDepseudonymizedCaseTable validates both
 * inputs, chooses the output folders, takes a name suffix from the P21 file name, and opens a log
 * for the run. It then inverts the P21 key-to-pseudonym map, rewrites the pseudonym column of each
 * sheet in memory and saves the workbook under a new name. The output name always carries a
 * non-empty suffix, so it never equals the input name. Counts for sheets and rows come back in an
 * immutable Result that carries both output paths.
 */
package com.quaranix.encryption.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DepseudonymService {

    /**
     * Folder under baseDir that always receives the log. It also receives the .xlsx when
     * saveWritableFilesInSubfolder is true.
     */
    private static final String OUTPUT_FOLDER = "Depseudonymisierung";
    private static final String XLSX_EXTENSION = ".xlsx";
    private static final String LOG_EXTENSION = ".log";

    /**
     * Supplies file validation, P21 parsing, column lookup, suffix extraction and the header
     * candidate sets, so both services read the P21 mapping the same way.
     */
    private final LinkageTableService linkageTableService = new LinkageTableService();
    /**
     * Renders each cell as the text Excel would show, so numeric or date cells are compared as
     * displayed strings.
     */
    private final DataFormatter dataFormatter = new DataFormatter();

    /**
     * Throws IOException when an input is missing or not a regular file, when the P21 mapping is
     * empty or lacks a required column, or when the workbook cannot be read or written. The
     * caller's logger may be null; it is used only for the generated-suffix notice and for errors
     * while closing. All progress goes to the per-run log.
     */
    public Result createDepseudonymizedCaseTable(File p21File, File caseTableFile, String baseDir, boolean saveWritableFilesInSubfolder, CryptoLogger logger) throws IOException {
        linkageTableService.validateFile(p21File, "P21 Mapping.csv");
        linkageTableService.validateFile(caseTableFile, "CaseTable.xlsx");

        Path outputDirectory = Paths.get(baseDir, OUTPUT_FOLDER);
        Files.createDirectories(outputDirectory);
        // getParent is null for a bare relative name such as "cases.xlsx". In that case the output
        // falls back to the output folder.
        Path xlsxDirectory = saveWritableFilesInSubfolder ? outputDirectory : caseTableFile.toPath().getParent();
        if (xlsxDirectory == null) {
            xlsxDirectory = outputDirectory;
        }
        Files.createDirectories(xlsxDirectory);

        // Example: "Export_P21_KH7.csv" yields "_KH7", so "Faelle.xlsx" becomes "Faelle_KH7.xlsx"
        // and "Faelle_KH7.log". Without a "P21_" or "§21_" marker, a generated stamp prefixed with
        // "_" is used instead.
        String suffix = linkageTableService.extractP21Suffix(p21File.getName());
        if (suffix.isEmpty()) {
            suffix = "_" + OutputFilesStructure.generateIdentificationStampForFilename(OUTPUT_FOLDER, logger);
            if (logger != null) {
                logger.logToFileAndOutput("No P21 suffix found in mapping file name. Using generated suffix: " + suffix);
            }
        }

        String caseTableName = caseTableFile.getName();
        // The extension is matched case-insensitively: "Cases.XLSX" gives the base name "Cases". A
        // name with no .xlsx ending is kept whole.
        String caseTableBaseName = caseTableName.toLowerCase(Locale.ROOT).endsWith(XLSX_EXTENSION)
                ? caseTableName.substring(0, caseTableName.length() - XLSX_EXTENSION.length())
                : caseTableName;
        Path outputXlsx = xlsxDirectory.resolve(caseTableBaseName + suffix + XLSX_EXTENSION);
        Path outputLog = outputDirectory.resolve(caseTableBaseName + suffix + LOG_EXTENSION);

        // Stays null if the constructor throws, so the finally block closes only a logger that was
        // actually opened.
        CryptoLogger localLogger = null;

        try {
            localLogger = new CryptoLogger(outputLog.toString());
            localLogger.logToFileAndOutput("Start Depseudonymisierung");
            localLogger.logToFileAndOutput("Input P21: " + p21File.getAbsolutePath());
            localLogger.logToFileAndOutput("Input CaseTable: " + caseTableFile.getAbsolutePath());
            localLogger.logToFileAndOutput("Output XLSX: " + outputXlsx);
            localLogger.logToFileAndOutput("Output Log: " + outputLog);

            Map<String, String> pseudonymToKey = readP21PseudonymToKey(p21File.toPath(), localLogger);
            Result result = writeDepseudonymizedCaseTable(caseTableFile.toPath(), outputXlsx, pseudonymToKey, localLogger);

            localLogger.logToFileAndOutput("Finished Depseudonymisierung");
            localLogger.logToFileAndOutput("Sheets processed: " + result.getSheetsProcessed());
            localLogger.logToFileAndOutput("Rows scanned: " + result.getRowsScanned());
            localLogger.logToFileAndOutput("Rows changed: " + result.getRowsChanged());
            localLogger.logToFileAndOutput("Rows without P21 match: " + result.getRowsWithoutMatch());
            localLogger.logToFileAndOutput("Sheets without target column: " + result.getMissingTargetColumnSheets());

            // The Result built while writing has no log path. This copy keeps every count and
            // fills in both paths.
            return result.withOutputPaths(outputXlsx, outputLog);
        } finally {
            if (localLogger != null) {
                try {
                    // A failure while closing is reported to the caller's logger and swallowed, so
                    // it neither replaces the returned Result nor hides an exception already in
                    // flight.
                    localLogger.close();
                } catch (Exception e) {
                    if (logger != null) {
                        logger.logToFileAndOutput("Error closing Depseudonymisierung logger", e);
                    }
                }
            }
        }
    }

    /**
     * Inverts key to pseudonym. The P21 map keeps file order, and putIfAbsent lets the earliest
     * key win. Example: keys A then B both mapping to pseudonym X give X -> A. An empty pseudonym
     * can become a map entry, but it is never looked up, because empty cells are skipped before
     * the lookup.
     */
    private Map<String, String> readP21PseudonymToKey(Path p21Path, CryptoLogger logger) throws IOException {
        Map<String, String> pseudonymToKey = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : linkageTableService.readP21KeyToPseudonym(p21Path, logger).keyToPseudonym.entrySet()) {
            pseudonymToKey.putIfAbsent(entry.getValue(), entry.getKey());
        }
        return pseudonymToKey;
    }

    private Result writeDepseudonymizedCaseTable(Path caseTablePath, Path outputXlsx, Map<String, String> pseudonymToKey, CryptoLogger logger) throws IOException {
        int sheetsProcessed = 0;
        int rowsScanned = 0;
        int rowsChanged = 0;
        int rowsWithoutMatch = 0;
        int missingTargetColumnSheets = 0;

        // The whole workbook is loaded into memory, changed there and written to another path. The
        // input stream and the workbook are closed when the block ends, including on failure.
        try (InputStream input = Files.newInputStream(caseTablePath);
                XSSFWorkbook workbook = new XSSFWorkbook(input)) {
            for (Sheet sheet : workbook) {
                // The first physical row serves as the header. If it is absent,
                // findTargetColumnIndex gets null and the sheet is counted as missing its target
                // column and left unchanged.
                Row headerRow = sheet.getRow(sheet.getFirstRowNum());
                int targetIndex = findTargetColumnIndex(headerRow);
                if (targetIndex < 0) {
                    missingTargetColumnSheets++;
                    logger.logToFileAndOutput("Blatt ohne Pseudonym-Spalte bleibt unveraendert: " + sheet.getSheetName());
                    continue;
                }
                sheetsProcessed++;

                // Scans every row after the header up to and including the last row index. Gaps
                // between rows come back as null and are treated as blank.
                for (int rowIndex = headerRow.getRowNum() + 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                    Row row = sheet.getRow(rowIndex);
                    // Blank rows do not count as scanned. A row with content but an empty target
                    // cell counts as scanned, but neither as changed nor as unmatched.
                    if (isBlankRow(row)) {
                        continue;
                    }
                    rowsScanned++;

                    // The cell is null only when the pseudonym is empty, and that case continues
                    // below, so setCellValue later always has a cell.
                    Cell cell = row.getCell(targetIndex);
                    String pseudonym = cell == null ? "" : dataFormatter.formatCellValue(cell).trim();
                    if (pseudonym.isEmpty()) {
                        logger.logToFileAndOutput("Kein Pseudonym in Blatt " + sheet.getSheetName() + ", Zeile " + (rowIndex + 1));
                        continue;
                    }

                    // The match is exact after trimming. A numeric cell takes part in the match as
                    // its formatted text, for example "12345".
                    String key = pseudonymToKey.get(pseudonym);
                    if (key == null) {
                        rowsWithoutMatch++;
                        logger.logToFileAndOutput("Kein P21-Treffer fuer Pseudonym " + pseudonym + " in Blatt " + sheet.getSheetName() + ", Zeile " + (rowIndex + 1));
                        continue;
                    }
                    // Writes the key as a string, so a cell that held a number becomes a text
                    // cell.
                    cell.setCellValue(key);
                    rowsChanged++;
                }
            }

            // Written once, after all sheets are done. A file already at outputXlsx is
            // overwritten.
            try (OutputStream output = Files.newOutputStream(outputXlsx)) {
                workbook.write(output);
            }
        }

        return new Result(outputXlsx, null, sheetsProcessed, rowsScanned, rowsChanged, rowsWithoutMatch, missingTargetColumnSheets);
    }

    /**
     * Prefers a "pseudonym" header and otherwise falls back to a key header, so a sheet whose
     * column is named, say, "Fallnr" is rewritten too. Example: headers "ID | Pseudonym | Fallnr"
     * give index 1.
     */
    private int findTargetColumnIndex(Row headerRow) {
        if (headerRow == null) {
            return -1;
        }
        // getLastCellNum is -1 for a row without cells. Clamping to 0 gives an empty array, and
        // the lookup then returns -1. Unlike the CSV path, header cells here are trimmed before
        // lowercasing.
        String[] headerLower = new String[Math.max(headerRow.getLastCellNum(), 0)];
        for (int i = 0; i < headerLower.length; i++) {
            Cell cell = headerRow.getCell(i);
            headerLower[i] = cell == null ? "" : dataFormatter.formatCellValue(cell).trim().toLowerCase(Locale.ROOT);
        }
        int targetIndex = linkageTableService.findColumnIndex(headerLower, LinkageTableService.PSEUDONYM_CANDIDATES_SET);
        if (targetIndex < 0) {
            targetIndex = linkageTableService.findColumnIndex(headerLower, LinkageTableService.KEY_CANDIDATES_SET);
        }
        return targetIndex;
    }

    /**
     * A row counts as blank when it is absent or when every existing cell formats to whitespace
     * only.
     */
    private boolean isBlankRow(Row row) {
        if (row == null) {
            return true;
        }
        for (Cell cell : row) {
            if (!dataFormatter.formatCellValue(cell).trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Immutable counts from one run plus the .xlsx and log paths. Private constructors mean only
     * this service creates instances.
     */
    public static final class Result {
        private final Path outputXlsxPath;
        private final Path outputLogPath;
        private final int sheetsProcessed;
        private final int rowsScanned;
        private final int rowsChanged;
        private final int rowsWithoutMatch;
        private final int missingTargetColumnSheets;

        private Result(Path outputXlsxPath, Path outputLogPath, int sheetsProcessed, int rowsScanned, int rowsChanged, int rowsWithoutMatch, int missingTargetColumnSheets) {
            this.outputXlsxPath = outputXlsxPath;
            this.outputLogPath = outputLogPath;
            this.sheetsProcessed = sheetsProcessed;
            this.rowsScanned = rowsScanned;
            this.rowsChanged = rowsChanged;
            this.rowsWithoutMatch = rowsWithoutMatch;
            this.missingTargetColumnSheets = missingTargetColumnSheets;
        }

        private Result withOutputPaths(Path outputXlsxPath, Path outputLogPath) {
            return new Result(outputXlsxPath, outputLogPath, sheetsProcessed, rowsScanned, rowsChanged, rowsWithoutMatch, missingTargetColumnSheets);
        }

        public Path getOutputXlsxPath() {
            return outputXlsxPath;
        }

        public Path getOutputLogPath() {
            return outputLogPath;
        }

        public int getSheetsProcessed() {
            return sheetsProcessed;
        }

        public int getRowsScanned() {
            return rowsScanned;
        }

        public int getRowsChanged() {
            return rowsChanged;
        }

        public int getRowsWithoutMatch() {
            return rowsWithoutMatch;
        }

        public int getMissingTargetColumnSheets() {
            return missingTargetColumnSheets;
        }
    }
}
