/*
 * Opens the DQS linkage and depseudonymisation screens from the main menu of one shared Frame.
 * Their file choosers are answered with files written into the @TempDir, and the tests check the
 * status text, output files and run logs. Two further tests call LinkageTableService and
 * DepseudonymService directly to check their counters and edge cases. Inputs are a P21 mapping CSV
 * in the layout the encryption writes, a §136 export CSV, and an .xlsx case table built with
 * Apache POI. start clicks a screen's start button, waits until its progress bar is no longer
 * indeterminate, and returns the status pane text for line-by-line comparison.
 */
package com.quaranix.encryption.util;

import static com.quaranix.encryption.guidesign.ScreenTestSupport.approve;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.button;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.components;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.onEdt;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.openChooser;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.openFromMainMenu;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaranix.encryption.guidesign.DepseudonymWindow;
import com.quaranix.encryption.guidesign.DqsLinkageTabelleWindow;
import com.quaranix.encryption.guidesign.Frame;
import com.quaranix.encryption.guidesign.ScreenTestSupport;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DQS linkage table and the depseudonymisation, run from their screens the way the main menu opens
 * them, and the rules of LinkageTableService and DepseudonymService behind them.
 */
class LinkageAndDepseudonymTest {

    /**
     * The IK appears in the mapping file names, in each pseudonym's prefix, and in the expected
     * output names.
     */
    private static final String IK = "260100023";
    private static final String P21_HEADER = "IK;Entlassender-Standort;EntlJahr;KH-internes-Kennzeichen;Pseudonym";
    /**
     * VORGANGSNR is column 1. IDNRPAT in column 2 holds the case number that is matched against
     * KH-internes-Kennzeichen.
     */
    private static final String P136_HEADER = "REGISTRIERNR;VORGANGSNR;IDNRPAT;MODUL";
    /**
     * This is the separator the mapping writer uses, so the samples match real mapping files.
     */
    private static final String NL = System.lineSeparator();

    /**
     * A single frame is shared by all tests, opened before the first and disposed on the EDT after
     * the last.
     */
    private static Frame frame;

    @TempDir
    Path tempDir;

    @BeforeAll
    static void openFrame() throws Exception {
        frame = ScreenTestSupport.startFrame();
    }

    @AfterAll
    static void closeFrame() throws Exception {
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    void linkageTableWritesVorgangsnummerAndPseudonymBesideTheP136File() throws Exception {
        // Output goes to the shared LOCAL_DIR_OUTPUT, so the nanoTime stamp in the file name keeps
        // runs apart.
        String stamp = String.valueOf(System.nanoTime());
        File p21 = writeP21Mapping("Mappingdatei_P21_" + IK + "_2025_" + stamp + ".csv", P21_HEADER,
                IK + ";771234000;2025;F1001;" + IK + "_000000",
                IK + ";771234000;2025;F1002;" + IK + "_000001");
        // V100 belongs to case F1002 and V101 to F1001, so the table must pair V100 with _000001
        // and V101 with _000000.
        File p136 = writeText("QS_Export.csv", P136_HEADER + NL + "1;V100;F1002;09/1" + NL + "2;V101;F1001;09/1" + NL);

        JPanel screen = openFromMainMenu(frame, "menu.button.linkage", DqsLinkageTabelleWindow.class);
        pickFile(screen, Map.of(Localizer.t("linkage.filechooser.p21"), p21, Localizer.t("linkage.filechooser.p136"), p136));
        String status = start(screen, "linkage.button.start");

        // The CSV lands beside the §136 file, named after the mapping file with Mappingdatei_P21_
        // replaced by "Linkage Tabelle_". The log goes to the Linkage Tabelle folder under
        // LOCAL_DIR_OUTPUT.
        Path csv = tempDir.resolve("Linkage Tabelle_" + IK + "_2025_" + stamp + ".csv");
        Path log = Paths.get(FileUtilities.LOCAL_DIR_OUTPUT, "Linkage Tabelle", "Linkage Tabelle_" + IK + "_2025_" + stamp + ".log");
        assertEquals(List.of("VORGANGSNR;Pseudonym", "V100;" + IK + "_000001", "V101;" + IK + "_000000"), Files.readAllLines(csv));
        assertTrue(Files.readString(log).contains("Rows written: 2"));
        // The status pane lists the start, the end, both paths and then the counters, one per line
        // in this order.
        assertEquals(List.of(
                Localizer.t("depseudo.status.starting"),
                Localizer.t("depseudo.status.done"),
                Localizer.t("depseudo.status.output") + csv,
                Localizer.t("depseudo.status.runlog") + log,
                Localizer.t("linkage.status.p136rows") + 2,
                Localizer.t("linkage.status.rowswritten") + 2,
                Localizer.t("depseudo.status.rowsnomatch") + 0,
                Localizer.t("linkage.status.p136duplicates") + 0), status.lines().collect(Collectors.toList()));
    }

    @Test
    void depseudonymisationReplacesKnownPseudonymsAndLeavesTheInputAndSheetsWithoutPseudonymColumn() throws Exception {
        String stamp = String.valueOf(System.nanoTime());
        // The second mapping row has no location or year, and its case F1002 must still be used
        // for the replacement.
        File p21 = writeP21Mapping("Mappingdatei_P21_" + IK + "_2025_" + stamp + ".csv", P21_HEADER,
                IK + ";771234000;2025;F1001;" + IK + "_000000",
                IK + ";;;F1002;" + IK + "_000001");
        // Sheet 1 holds two known pseudonyms and the unknown _000009. Sheet 2 has no Pseudonym
        // column and must stay as it is.
        File caseTable = writeWorkbook("Falltabelle.xlsx",
                new Object[][] { { "Nr", "Pseudonym", "Diagnose" }, { 1, IK + "_000000", "I21.0" },
                        { 2, IK + "_000009", "I50.1" }, { 3, IK + "_000001", "J18.9" } },
                new Object[][] { { "Bemerkung" }, { IK + "_000000" } });
        // The original bytes are kept to prove later that the input workbook was not written to.
        byte[] inputBefore = Files.readAllBytes(caseTable.toPath());

        JPanel screen = openFromMainMenu(frame, "menu.button.depseudo", DepseudonymWindow.class);
        pickFile(screen, Map.of(Localizer.t("depseudo.filechooser.p21"), p21, Localizer.t("depseudo.filechooser.casetable"), caseTable));
        // With the first checkbox ticked, the output is expected in the Depseudonymisierung folder
        // under LOCAL_DIR_OUTPUT, named with IK, year and stamp from the mapping file.
        onEdt(() -> {
            components(screen, JCheckBox.class).get(0).doClick();
            return null;
        });
        String status = start(screen, "depseudo.button.start");

        Path outputFolder = Paths.get(FileUtilities.LOCAL_DIR_OUTPUT, "Depseudonymisierung");
        Path xlsx = outputFolder.resolve("Falltabelle_" + IK + "_2025_" + stamp + ".xlsx");
        Path log = outputFolder.resolve("Falltabelle_" + IK + "_2025_" + stamp + ".log");
        // Only sheet 1 counts as processed. Its 3 rows give 2 replacements and 1 miss, and sheet 2
        // is counted as having no target column.
        assertEquals(List.of(
                Localizer.t("depseudo.status.starting"),
                Localizer.t("depseudo.status.done"),
                Localizer.t("depseudo.status.output") + xlsx,
                Localizer.t("depseudo.status.runlog") + log,
                Localizer.t("depseudo.status.sheets") + 1,
                Localizer.t("depseudo.status.rowsscanned") + 3,
                Localizer.t("depseudo.status.rowsreplaced") + 2,
                Localizer.t("depseudo.status.rowsnomatch") + 1,
                Localizer.t("depseudo.status.sheetsnotarget") + 1), status.lines().collect(Collectors.toList()));
        assertEquals(List.of(
                List.of("Nr", "Pseudonym", "Diagnose"), List.of("1", "F1001", "I21.0"),
                List.of("2", IK + "_000009", "I50.1"), List.of("3", "F1002", "J18.9")), readSheet(xlsx, 0));
        // The second sheet is copied unchanged, including the pseudonym in its Bemerkung column.
        assertEquals(List.of(List.of("Bemerkung"), List.of(IK + "_000000")), readSheet(xlsx, 1));
        // The row number is counted from 1 with the header as row 1, so the third cell row,
        // holding _000009, is reported as row 3.
        assertTrue(Files.readString(log).contains("Kein P21-Treffer fuer Pseudonym " + IK + "_000009 in Blatt Tabelle1, Zeile 3"));
        assertArrayEquals(inputBefore, Files.readAllBytes(caseTable.toPath()));
    }

    @Test
    void wrongMappingHeaderEndsInEachWindowsErrorText() throws Exception {
        // The header says Fallkennzeichen instead of KH-internes-Kennzeichen, which both services
        // must reject.
        File p21 = writeP21Mapping("Mappingdatei_P21_" + IK + "_2025_" + System.nanoTime() + ".csv",
                "IK;Entlassender-Standort;EntlJahr;Fallkennzeichen;Pseudonym", IK + ";771234000;2025;F1001;" + IK + "_000000");
        File p136 = writeText("QS_Export.csv", P136_HEADER + NL + "1;V100;F1001;09/1" + NL);
        File caseTable = writeWorkbook("Falltabelle.xlsx", new Object[][] { { "Pseudonym" }, { IK + "_000000" } });
        String expectedError = Localizer.t("depseudo.status.error")
                + "P21 Mapping Header ungültig. Erforderlich: KH-internes-Kennzeichen und Pseudonym.";

        JPanel linkage = openFromMainMenu(frame, "menu.button.linkage", DqsLinkageTabelleWindow.class);
        pickFile(linkage, Map.of(Localizer.t("linkage.filechooser.p21"), p21, Localizer.t("linkage.filechooser.p136"), p136));
        // The run stops after the start line, with only the localized error prefix and the header
        // message.
        assertEquals(List.of(Localizer.t("depseudo.status.starting"), expectedError),
                start(linkage, "linkage.button.start").lines().collect(Collectors.toList()));

        JPanel depseudo = openFromMainMenu(frame, "menu.button.depseudo", DepseudonymWindow.class);
        pickFile(depseudo, Map.of(Localizer.t("depseudo.filechooser.p21"), p21, Localizer.t("depseudo.filechooser.casetable"), caseTable));
        assertEquals(List.of(Localizer.t("depseudo.status.starting"), expectedError),
                start(depseudo, "depseudo.button.start").lines().collect(Collectors.toList()));

        // Only the three inputs may be left in the temp directory, so neither failed run wrote an
        // output there.
        try (Stream<Path> files = Files.list(tempDir)) {
            assertEquals(List.of("Falltabelle.xlsx", p21.getName(), "QS_Export.csv"),
                    files.map(path -> path.getFileName().toString()).sorted().collect(Collectors.toList()));
        }
    }

    @Test
    void linkageTableKeepsFirstVorgangsnummerDropsRowsWithoutOneAndLeavesPseudonymEmptyWithoutKeyOrMatch() throws Exception {
        // Case F1001 appears twice in the mapping. The expected table pairs it with _000000, the
        // pseudonym of the first row.
        File p21 = writeP21Mapping("Mappingdatei_P21_" + IK + "_2025_0815.csv", P21_HEADER,
                IK + ";771234000;2025;F1001;" + IK + "_000000",
                IK + ";771234000;2025;F1001;" + IK + "_000099");
        // QS software writes its export with a UTF-8 BOM in front of the header
        File p136 = writeText("QS_Export.csv", "\uFEFF" + P136_HEADER + NL
                + "1;V100;F1001;09/1" + NL + "2;V101;F7777;09/1" + NL + "3;V100;F7777;09/1" + NL
                + NL + "4;;F1001;09/1" + NL + "5;V102;;09/1" + NL);
        // Output folders are created under this base: the CSV goes into its Linkage Tabelle
        // subfolder.
        Path baseDir = tempDir.resolve("Ausgabe");

        LinkageTableService.Result result;
        // try-with-resources closes the logger before the result is checked.
        try (CryptoLogger logger = new CryptoLogger(tempDir.resolve("run.log").toString())) {
            result = new LinkageTableService().createLinkageTable(p21, p136, baseDir.toString(), true, logger);
        }

        Path csv = baseDir.resolve("Linkage Tabelle").resolve("Linkage Tabelle_" + IK + "_2025_0815.csv");
        assertEquals(csv, result.getOutputCsvPath());
        // Row 1 gives V100 with _000000. Row 3 repeats V100 and is dropped. V101 has the unknown
        // case F7777 and gets an empty pseudonym. Row 4 has no VORGANGSNR and is dropped. V102 has
        // no case number and gets an empty pseudonym. The BOM must not break the header match.
        assertEquals(List.of("VORGANGSNR;Pseudonym", "V100;" + IK + "_000000", "V101;", "V102;"), Files.readAllLines(csv));
        // The expected counts are 5 rows read (the blank line is not counted), 3 written, and one
        // each for no match, a duplicate VORGANGSNR, a missing VORGANGSNR and a missing case
        // number.
        assertEquals(List.of(5, 3, 1, 1, 1, 1), List.of(result.getP136RowsRead(), result.getRowsWritten(), result.getRowsWithoutMatch(),
                result.getP136DuplicateVorgangsnummer(), result.getP136RowsWithoutVorgangsnummer(), result.getP136RowsWithoutKey()));
    }

    @Test
    void depseudonymisationFindsTheTargetColumnByHeaderAndSkipsBlankRows() throws Exception {
        // The file name holds no IK or year, so the output falls back to Falltabelle_ followed by
        // digits, as asserted below.
        File p21 = writeP21Mapping("mapping.csv", P21_HEADER,
                IK + ";771234000;2025;F1001;" + IK + "_000000",
                IK + ";771234000;2025;F1002;" + IK + "_000001");
        // sheet 1: a case number column name as target (trimmed, any case); a row without data, a row without pseudonym;
        // sheet 2: both a case number and a pseudonym column, the pseudonym column is the target
        File caseTable = writeWorkbook("Falltabelle.xlsx",
                new Object[][] { { "  FALLNUMMER ", "Wert" }, { IK + "_000000", "a" }, { "", "" }, { "", "b" } },
                new Object[][] { { "Fallnummer", "Pseudonym" }, { "4711", IK + "_000001" } });
        Path baseDir = tempDir.resolve("Ausgabe");

        DepseudonymService.Result result;
        try (CryptoLogger logger = new CryptoLogger(tempDir.resolve("run.log").toString())) {
            result = new DepseudonymService().createDepseudonymizedCaseTable(p21, caseTable, baseDir.toString(), false, logger);
        }

        Path xlsx = result.getOutputXlsxPath();
        // With false, the xlsx is written beside the input file, while the log still goes to the
        // Depseudonymisierung folder under the base directory.
        assertEquals(tempDir, xlsx.getParent());
        assertTrue(xlsx.getFileName().toString().matches("Falltabelle_\\d+\\.xlsx"), xlsx.toString());
        assertEquals(baseDir.resolve("Depseudonymisierung"), result.getOutputLogPath().getParent());
        assertNotEquals(caseTable.toPath(), xlsx);
        // Three rows are scanned: sheet 1's pseudonym row and its "b" row, plus sheet 2's row. The
        // fully empty row is skipped. The "b" row has no pseudonym, so it is not counted as a
        // miss.
        assertEquals(List.of(2, 3, 2, 0, 0), List.of(result.getSheetsProcessed(), result.getRowsScanned(), result.getRowsChanged(),
                result.getRowsWithoutMatch(), result.getMissingTargetColumnSheets()));
        // "  FALLNUMMER " is found as the target column despite its spaces and case, and the
        // header cell itself stays as written.
        assertEquals(List.of(List.of("  FALLNUMMER ", "Wert"), List.of("F1001", "a"), List.of("", ""), List.of("", "b")), readSheet(xlsx, 0));
        // When a sheet has both columns, only the Pseudonym column is replaced, and Fallnummer
        // 4711 stays.
        assertEquals(List.of(List.of("Fallnummer", "Pseudonym"), List.of("4711", "F1002")), readSheet(xlsx, 1));
        assertFalse(Files.readString(result.getOutputLogPath()).contains("Kein P21-Treffer"));
    }

    // ----- sample files

    private File writeP21Mapping(String name, String header, String... lines) throws Exception {
        // as AnonymizationP21.saveAnonymizationMappingFile writes it: UTF-8, no BOM, system line separator
        StringBuilder builder = new StringBuilder(header).append(NL);
        // The header and every row end with NL, including the last one.
        for (String line : lines) {
            builder.append(line).append(NL);
        }
        return writeText(name, builder.toString());
    }

    private File writeText(String name, String content) throws Exception {
        // Files.write returns the path it wrote to, which is turned straight into a File.
        return Files.write(tempDir.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    private File writeWorkbook(String name, Object[][]... sheets) throws Exception {
        Path path = tempDir.resolve(name);
        try (Workbook workbook = new XSSFWorkbook(); OutputStream output = Files.newOutputStream(path)) {
            for (Object[][] rows : sheets) {
                // Sheets are named Tabelle1, Tabelle2 and so on, which is the name the
                // depseudonymisation log cites.
                Sheet sheet = workbook.createSheet("Tabelle" + (workbook.getNumberOfSheets() + 1));
                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < rows[r].length; c++) {
                        // Integers become numeric cells. Empty strings get no cell at all, so a
                        // row of "" values exists but has no cells.
                        if (rows[r][c] instanceof Integer) {
                            row.createCell(c).setCellValue((Integer) rows[r][c]);
                        } else if (!"".equals(rows[r][c])) {
                            row.createCell(c).setCellValue((String) rows[r][c]);
                        }
                    }
                }
            }
            workbook.write(output);
        }
        return path.toFile();
    }

    private static List<List<String>> readSheet(Path xlsx, int sheetIndex) throws Exception {
        DataFormatter formatter = new DataFormatter();
        List<List<String>> rows = new ArrayList<>();
        try (InputStream input = Files.newInputStream(xlsx); Workbook workbook = new XSSFWorkbook(input)) {
            Sheet sheet = workbook.getSheetAt(sheetIndex);
            // The header row sets the width. Missing rows and cells read as "", and DataFormatter
            // shows the numeric 1 as "1".
            int width = sheet.getRow(0).getLastCellNum();
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < width; c++) {
                    Row row = sheet.getRow(r);
                    cells.add(row == null || row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c)));
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    // ----- driving the screens

    /** Clicks each browse button and answers its file chooser with the file for the chooser's title. */
    private static void pickFile(JPanel screen, Map<String, File> fileByChooserTitle) throws Exception {
        // Browse buttons are found by their localized text and collected on the EDT.
        List<AbstractButton> browseButtons = onEdt(() -> components(screen, AbstractButton.class).stream()
                .filter(button -> Localizer.t("encrypt.button.browse").equals(button.getText())).collect(Collectors.toList()));
        // Every browse button on the screen needs a file, and every file needs a button.
        assertEquals(fileByChooserTitle.size(), browseButtons.size());
        for (AbstractButton browseButton : browseButtons) {
            // openChooser clicks the button and returns the chooser it opens. The chooser's title
            // selects which file is approved.
            JFileChooser chooser = openChooser(browseButton);
            approve(chooser, fileByChooserTitle.get(chooser.getDialogTitle()));
        }
    }

    /** Clicks the start button and returns the status text once the screen is no longer busy. */
    private static String start(JPanel screen, String startButtonKey) throws Exception {
        onEdt(() -> {
            // The start button is found by its localized text and must already be enabled, so both
            // files have to be picked first.
            AbstractButton startButton = button(screen, Localizer.t(startButtonKey));
            assertTrue(startButton.isEnabled());
            startButton.doClick();
            return null;
        });
        JProgressBar progressBar = onEdt(() -> components(screen, JProgressBar.class).get(0));
        // A progress bar that is no longer indeterminate is taken as the end of the run. 30 is
        // passed as the limit for waitFor.
        waitFor(() -> !progressBar.isIndeterminate(), 30);
        // The whole status text is returned, and the callers split it into lines.
        return onEdt(() -> components(screen, JTextPane.class).get(0).getText());
    }
}
