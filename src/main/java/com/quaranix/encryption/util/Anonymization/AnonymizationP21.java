/*
 * Pseudonymizes semicolon-separated hospital case data files. Hospital-internal case ids and
 * patient numbers become counter-based pseudonyms, insurer IKs and admission weights are
 * coarsened, selected billing fields are zeroed or blanked, and every column not on a keep list is
 * emptied. changeFiles streams each input to a same-named output file: first the files whose name
 * contains "fall", then the rest, so case pseudonyms and the per-case location and discharge-year
 * record are assigned from case files first. For each file, readAndChangeTheHeader sorts the
 * header columns into the position fields, and readAndChangeTheContent applies them row by row.
 * The pseudonym dictionaries and counters are never reset here, so an id keeps one pseudonym
 * across files and calls on the same instance.
 */
package com.quaranix.encryption.util.Anonymization;

import com.quaranix.encryption.guidesign.FileEncryptionPanel5Md;
import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.IntUtil;
import com.quaranix.encryption.util.Localizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class AnonymizationP21 extends AbstractAnonymization {

// Constructor

    public AnonymizationP21(CryptoLogger logger, Boolean performanceAnalysis, Map <String, String> locationIdCorrectionMappings) {
        // Hands ";" to the base class; rows written back are joined with a literal semicolon
        // regardless of this argument.
        super(logger, performanceAnalysis, ";");

        // decim is static, so changing its symbols here affects every instance; with '.' as
        // grouping separator, 20000 is formatted as "20.000" in the progress messages.
        DecimalFormatSymbols dfs = decim.getDecimalFormatSymbols();
        dfs.setGroupingSeparator('.');
        decim.setDecimalFormatSymbols(dfs);

        // May be null; both correction sites check for null before use, and a mapping entry whose
        // value is empty leaves the original location id in place.
        this.locationIdCorrectionMappings =  locationIdCorrectionMappings;
    }

// Member variables

    public static final List<String> COLUMNS_NOT_TO_CLEAR = Arrays.asList("ik", "entlassenderstandort", "khinterneskennzeichen", "patientennummer", "standortnummerbehandlungsort",
                                                                          "entgeltbereich", "fab", "fachabteilung", "fabaufnahmedatum", "fabentlassungsdatum",
                                                                          "ikkrankenkasse", "aufnahmegewicht",
                                                                          "geburtsjahr", "geschlecht", "aufnahmedatum", "aufnahmeanlass", "fabintern", "station", "entgeltbetrag", "entgeltart", "aufnahmegrund",
                                                                          "entlassungsdatum", "entlassungsgrund", "alterintagenamaufnahmetag", "alterinjahrenamaufnahmetag",
                                                                          "interkurrentedialysen", "beatmungsstunden", "beurlaubungstagepsy",
                                                                          "diagnoseart", "icdversion", "icdkode", "lokalisation",
                                                                          "opsversion", "opskode", "opsdatum", "belegoperateur", "beleghebamme",
                                                                          "entgeltanzahl", "tageohneberechnungbehandlung",
                                                                          "ikderkrankenkasse", "verweildauerintensiv", "kennungintensivbett", "lgbezug", "leistungsgruppe" );
    /**
     * Substring matches, so a normalized header such as "sekundaerdiagnose" is kept because it
     * contains "sekund".
     */
    public static final List<String> COLUMNS_NOT_TO_CLEAR_CONTAIN = Arrays.asList("fallzusammenf", "sekund", "belegan",  "lokalisation");

    /**
     * Checked first during classification, so these two columns are pseudonymized even though they
     * also appear in the keep list.
     */
    public static final List<String> COLUMNS_TO_ANONYMIZE = Arrays.asList("khinterneskennzeichen", "patientennummer");
    /**
     * Kept as they are and read to build the per-case location and discharge-year record;
     * entlassungsdatum is required only in case files.
     */
    public static final List<String> COLUMNS_CASE_INFORMATION = Arrays.asList("entlassenderstandort", "entlassungsdatum");
    /**
     * Insurer IK columns keep their first two characters with later digits 1-9 zeroed, and the
     * admission weight is rounded down to a quarter of a hundred.
     */
    public static final List<String> COLUMNS_SPECIAL = Arrays.asList("ikkrankenkasse", "ikderkrankenkasse", "aufnahmegewicht");
    /**
     * Only honored when performanceAnalysis is false; with it true these columns fall through to
     * the keep-list check and stay unchanged, since all four are on the keep list.
     */
    public static final List<String> COLUMNS_CONDITIONAL = Arrays.asList("fabintern","station", "entgeltbetrag", "entgeltart");
    /**
     * Its index is recorded separately, so the location id in this column can be corrected in fab,
     * ops and icd files.
     */
    public static final List<String> COLUMN_LocationIdBehandlungsort = Arrays.asList("standortnummerbehandlungsort");

    /**
     * Maps original patient numbers to "P_" pseudonyms; the sorted map persists across files, so a
     * patient number gets the same pseudonym everywhere.
     */
    protected SortedMap<String, String> patientMappingDictionary =  new TreeMap<String, String> ();

    /**
     * Header column count; a data row is processed only when it splits into exactly this many
     * fields.
     */
    protected int fields;
    /**
     * These position maps are recreated for each file, because each file has its own header
     * layout.
     */
    protected Map<String, Integer> positionsAnonymize = null;
    protected Map<String, Integer> positionsCaseInformation = null;
    protected Map<String, Integer> positionsConditional = null;
    protected Map<String, Integer> positionsSpecial = null;
    protected List<Integer> positionsClear = null;

    /**
     * Holds the most recent line count formatted with decim for the status messages.
     */
    protected String linenumberString;

    public static final DecimalFormat decim = (DecimalFormat)NumberFormat.getInstance(Locale.GERMAN);

    protected Map<String,String> locationIdCorrectionMappings = null;

    /**
     * 9999 marks an absent column; every position check in this class tests for less than 9999.
     */
    protected int indexStandortnummerbehandlungsort = 9999;

// Public methods

    // Files with "fall" in the name are processed first, all other files afterwards
    public Map<String, File> changeFiles(Map<String, File> inputFiles, String outputDirectoryName, String hospitalId, boolean printMessage) throws IOException, Exception {
        // Returns the output files in a TreeMap keyed like the input. Returns null as soon as a
        // file lacks a required column, after closing that file's reader and writer; outputs
        // already finished stay on disk.
        try {
            Map<String, File> outputFiles = new TreeMap<String, File>();

            for (Map.Entry<String, File> file : inputFiles.entrySet()) {
                // First pass: only keys containing "fall", in any letter case.
                if (!file.getKey().toLowerCase().contains("fall") ) {
                    continue;
                }

                logger.logToFileAndOutput("processing " + file.getKey());
                if (printMessage) {
                    FileEncryptionPanel5Md.addToTextBox(file.getKey() + ":" + System.lineSeparator(), 1);
                }

                File inputFile = file.getValue();
                // A missing input file gets no output entry, although the processing message has
                // already been logged.
                if (!inputFile.exists()) {
                    continue;
                }

                FileInputStream inputStream = new FileInputStream(inputFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // The output file takes the input key as its name, inside outputDirectoryName.
                File outputFile = new File(outputDirectoryName + "//" + file.getKey());
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));

                // Resets the column classification so that nothing from the previous file's header
                // carries over.
                fields = 0;
                positionsAnonymize = new TreeMap<String, Integer>();
                positionsCaseInformation = new TreeMap<String, Integer>();
                positionsConditional = new TreeMap<String, Integer>();
                positionsSpecial = new TreeMap<String, Integer>();
                positionsClear = new ArrayList<Integer>();

                // The header must be parsed before the required-column checks below, because those
                // checks read the maps it fills.
                readAndChangeTheHeader(writer, reader);
                writer.flush();

                Boolean errorOccurred = false;
                // Case files need the case id, the discharging location and the discharge date;
                // readAndChangeTheContent reads all three unconditionally for them.
                if (!positionsAnonymize.containsKey("khinterneskennzeichen")) {
                    logger.logToFileAndOutput(file.getKey() + "missing KH-internes-Kennzeichen - processing stopped");
                    errorOccurred = true;
                }
                if (!positionsCaseInformation.containsKey("entlassenderstandort")) {
                    logger.logToFileAndOutput(file.getKey() + "missing Entlassender-Standort - processing stopped");
                    errorOccurred = true;
                }
                if (!positionsCaseInformation.containsKey("entlassungsdatum")) {
                    logger.logToFileAndOutput(file.getKey() + "missing Entlassungsdatum - processing stopped");
                    errorOccurred = true;
                }

                if (errorOccurred) {
                    reader.close();
                    writer.close();
                    return null;
                }

                // Rewrites the data rows using the positions that readAndChangeTheHeader recorded.
                readAndChangeTheContent(file.getKey(), writer, reader, hospitalId, printMessage);
                writer.flush();
                outputFiles.put(file.getKey(), outputFile);

                // close streams
                inputStream.close();
                reader.close();
                outputStream.close();
                writer.close();
            }

            for (Map.Entry<String, File> file : inputFiles.entrySet()) {
                // Second pass: every key without "fall", run after the case pseudonyms have been
                // assigned.
                if (file.getKey().toLowerCase().contains("fall") ) {
                    continue;
                }

                logger.logToFileAndOutput("processing " + file.getKey());
                if (printMessage) {
                    FileEncryptionPanel5Md.addToTextBox(file.getKey() + ":" + System.lineSeparator(), 1);
                }

                File inputFile = file.getValue();
                if (!inputFile.exists()) {
                    continue;
                }

                FileInputStream inputStream = new FileInputStream(inputFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                File outputFile = new File(outputDirectoryName + "//" + file.getKey());
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));

                fields = 0;
                positionsAnonymize = new TreeMap<String, Integer>();
                positionsCaseInformation = new TreeMap<String, Integer>();
                positionsConditional = new TreeMap<String, Integer>();
                positionsSpecial = new TreeMap<String, Integer>();
                positionsClear = new ArrayList<Integer>();
                // Resets the location column index, so a value from the previous file cannot point
                // into this file's rows.
                indexStandortnummerbehandlungsort = 9999;

                readAndChangeTheHeader(writer, reader);
                writer.flush();

                Boolean errorOccurred = false;

                // Non-case files need only the case id and the discharging location; their
                // discharge date is never read.
                if (!positionsAnonymize.containsKey("khinterneskennzeichen")) {
                    logger.logToFileAndOutput(file.getKey() + "missing KH-internes-Kennzeichen - processing stopped");
                    errorOccurred = true;
                }
                if (!positionsCaseInformation.containsKey("entlassenderstandort")) {
                    logger.logToFileAndOutput(file.getKey() + "missing Entlassender-Standort - processing stopped");
                    errorOccurred = true;
                }

                if (errorOccurred) {
                    reader.close();
                    writer.close();
                    return null;
                }

                readAndChangeTheContent(file.getKey(), writer, reader, hospitalId, printMessage);
                writer.flush();
                outputFiles.put(file.getKey(), outputFile);

                // close streams
                inputStream.close();
                outputStream.close();
            }

            return outputFiles;
        }
        catch (IOException ex) {
            logger.logToFileAndOutput("IOError changing files: ", ex);
            throw ex;
        }
        catch (Exception ex) {
            logger.logToFileAndOutput("Error changing files: ", ex);
            throw ex;
        }
    }

// Private methods

    private void readAndChangeTheHeader(BufferedWriter writer, BufferedReader reader) throws IOException {
        // Writes the header through to the output, then records the index of each normalized
        // column name. The groups are checked in this order: anonymize, case information,
        // conditional, special, then cleared unless kept. A column joins at most one group, except
        // that the treatment-location index is also recorded independently.
        logger.logToFileAndOutput("reading header");

        String [] headerEntries = null;
        String line;
        if ((line = reader.readLine()) != null) {

            // skip leading characters (e.g. a byte order mark) before the first column
            while (!"ik".equals(line.substring(0, 2).toLowerCase()) && !";".equals(line.substring(0, 1))) {
                line = line.substring(1);
            }

            // The header is written in its original spelling, not the normalized form used for
            // matching.
            writer.write(line + System.lineSeparator());
            // For example, "KH-internes Kennzeichen" becomes "khinterneskennzeichen"; the limit of
            // -1 keeps trailing empty names, so "ik;fab;" yields 3 columns.
            headerEntries = line.toLowerCase().replaceAll("-", "").replaceAll("_", "").replaceAll(" ", "").split(separator, -1);
        }

        // Every data row is later compared against this count.
        fields =headerEntries.length;

        for (int i = 0; i < fields; i++) {
            String entry = headerEntries[i];
            if (COLUMNS_TO_ANONYMIZE.contains(entry)) {
                // A duplicated column name overwrites the earlier index in these maps, so only its
                // last occurrence is treated.
                positionsAnonymize.put(entry, i);
            }
            else if (COLUMNS_CASE_INFORMATION.contains(entry)) {
                positionsCaseInformation.put(entry, i);
            }
            else if (!performanceAnalysis && COLUMNS_CONDITIONAL.contains(entry)) {
                if (entry.equals("fabintern")) {
                    positionsClear.add(i);
                }
                else if (entry.equals("station")) {
                    positionsClear.add(i);
                }
                else {
                    positionsConditional.put(entry, i);
                }
            }
            else if (COLUMNS_SPECIAL.contains(entry)) {
                positionsSpecial.put(entry, i);
            }
            else {
                boolean hit  = false;
                // A column is kept if it matches the keep list exactly or contains one of the keep
                // substrings; otherwise it is cleared.
                if (COLUMNS_NOT_TO_CLEAR.contains(entry)) {
                    hit = true;
                }
                if (!hit) {
                    for (int j = 0; j < COLUMNS_NOT_TO_CLEAR_CONTAIN.size(); j++) {
                        if (entry.contains(COLUMNS_NOT_TO_CLEAR_CONTAIN.get(j))) {
                            hit = true;
                        }
                    }
                }

                if (!hit) {
                    positionsClear.add(i);
                }
            }

            // Checked apart from the if-else chain, so this column is still classified as kept and
            // its index is recorded too.
            if (COLUMN_LocationIdBehandlungsort.contains(entry)) {
                indexStandortnummerbehandlungsort = i;
            }
        }
    }

    private void readAndChangeTheContent (String key, BufferedWriter writer, BufferedReader reader, String hospitalId, boolean printMessage)
                                            throws IOException, Exception {
         // Reads each data row, replaces or coarsens fields according to the file type flags and
         // the recorded positions, clears the columns on the clear list, and writes the row back.
         // Rows with the wrong field count are replaced by a marker line.
         try {
            logger.logToFileAndOutput("reading and changing content");

            int linenumber = 0;
            String line;

            // File types come from substrings of the key, in any letter case, and a key can match
            // more than one flag.
            Boolean isFall = key.toLowerCase().contains("fall");
            Boolean isEntgelte = key.toLowerCase().contains("entgelte");
             Boolean isFab = key.toLowerCase().contains("fab");
            Boolean isOps = key.toLowerCase().contains("ops");
            Boolean isIcd = key.toLowerCase().contains("icd");

            // The unboxing cannot fail here, because changeFiles returns before this call when
            // either column is missing.
            int positionAnonymizeKhinterneskennzeichen = positionsAnonymize.get("khinterneskennzeichen");
            int positionCaseInformationEntlassenderstandort = positionsCaseInformation.get("entlassenderstandort");
            // The 9999 sentinels stay in place for columns that are absent or do not apply to this
            // file type.
            int positionCaseInformationEntlassungsdatum = 9999;
            int positionAnonymizePatientennummer = 9999;
            int positionIkDerKrankenkasse = 9999;
            int positionAufnahmegewicht = 9999;

            if (isFall) {
                // Only case files read the discharge date; its presence was checked in the first
                // pass.
                positionCaseInformationEntlassungsdatum  = positionsCaseInformation.get("entlassungsdatum");
                if (positionsAnonymize.containsKey("patientennummer")) {
                    positionAnonymizePatientennummer = positionsAnonymize.get("patientennummer");
                }

                if (!positionsSpecial.isEmpty()) {
                    if (positionsSpecial.containsKey("ikderkrankenkasse")) {
                        positionIkDerKrankenkasse = positionsSpecial.get("ikderkrankenkasse");
                    }
                    if (positionsSpecial.containsKey("aufnahmegewicht")) {
                        positionAufnahmegewicht = positionsSpecial.get("aufnahmegewicht");
                    }
                }
            }

            int positionEntgeltbetrag = 9999;
            int positionEntgeltart = 9999;
            int positionIkKrankenkasse = 9999;

            if (isEntgelte) {
                if (!performanceAnalysis) {
                    if (!positionsConditional.isEmpty()) {
                        if (positionsConditional.containsKey("entgeltbetrag")) {
                            positionEntgeltbetrag = positionsConditional.get("entgeltbetrag");
                        }
                        if (positionsConditional.containsKey("entgeltart")) {
                            positionEntgeltart = positionsConditional.get("entgeltart");
                        }
                    }
                }

                if (!positionsSpecial.isEmpty()) {
                    if (positionsSpecial.containsKey("ikkrankenkasse")) {
                        positionIkKrankenkasse = positionsSpecial.get("ikkrankenkasse");
                    }
                }
            }

            while ((line = reader.readLine()) != null) {
                // Blank lines are counted too, so logged line numbers match the data line position
                // in the file.
                linenumber ++;

                // Whitespace-only lines are dropped from the output entirely.
                if ("".equals(line.trim())) {
                    continue;
                }
                String [] entries = null;
                // The limit of -1 keeps trailing empty fields, so "a;b;" counts as 3 fields, in
                // line with the header count.
                entries = line.split(separator, -1);
                if (fields == entries.length) {
                    String pos1 = "";
                    String pos2 = "";
                    String pos3 = "";
                    String pos4 = "";
                    String pos5 = "";

                    // pos1 = key
                    String field = entries[positionAnonymizeKhinterneskennzeichen];
                    // pos1 keeps the original case id, so mappingCaseInformation is keyed by the
                    // real id, not its pseudonym.
                    pos1 = field;
                    String value = "";
                    // mappingDictionary and mappingCounter are inherited, so one case id maps to
                    // one pseudonym across all files of the instance.
                    if (mappingDictionary.containsKey(field)) {
                        value = mappingDictionary.get(field);
                    } else {
                        // With hospitalId "H1" and the counter at 7 this gives "H1_000007", and
                        // the counter moves to 8; %06d pads to at least six digits.
                        value = hospitalId + "_" + String.format("%06d", mappingCounter++);
                        mappingDictionary.put(field, value);
                    }
                    entries[positionAnonymizeKhinterneskennzeichen] = value;

                    // The discharging location is corrected in every file type before any
                    // case-specific handling.
                    value = entries[positionCaseInformationEntlassenderstandort];
                    if (locationIdCorrectionMappings != null && locationIdCorrectionMappings.containsKey(value)) {
                        String correctionEntry = locationIdCorrectionMappings.get(value);
                        // An empty correction value keeps the original id.
                        value = correctionEntry.isEmpty() ? value : correctionEntry;
                        entries[positionCaseInformationEntlassenderstandort] = value;
                    }

                    // pos3 = Enlassender Standort
                    // pos4 = EntlJahr

                    if (isFall) {
                        // value holds the location after correction, so the case record stores the
                        // corrected id.
                        pos3 = value;
                        pos4 = "";

                        field = entries[positionCaseInformationEntlassungsdatum];
                        int length = field.length();
                        // Discharge dates shorter than four characters give an empty year.
                        if (length < 4) {
                            pos4 = "";
                        } else {
                            pos4 = field.substring(0, 4);
                        }
                        // putIfAbsent means the first row seen for a case id determines its
                        // location and year; the record has the form "location;year".
                        mappingCaseInformation.putIfAbsent(pos1, value + ";" + pos4);

                        // With the patient counter at 3, a new patient number becomes "P_000003";
                        // known numbers reuse their stored pseudonym.
                        if (positionAnonymizePatientennummer < 9999) {
                            field = entries[positionAnonymizePatientennummer];
                            if (patientMappingDictionary.containsKey(field)) {
                                value = patientMappingDictionary.get(field);
                            } else {
                                value = "P_" + String.format("%06d", patientMappingCounter++);
                                patientMappingDictionary.put(field, value);
                            }
                            entries[positionAnonymizePatientennummer] = value;
                        }

                        if (positionIkDerKrankenkasse < 9999) {
                            field = entries[positionIkDerKrankenkasse];
                            length = field.length();
                            if (length >= 2) {
                                // For example, "123456789" becomes "120000000"; only digits 1-9
                                // after the first two characters are replaced, and any other
                                // characters stay.
                                field = field.substring(0, 2) + field.substring(2, length).replaceAll("[1-9]", "0");
                                entries[positionIkDerKrankenkasse] = field;
                            }
                        }

                        if (positionAufnahmegewicht < 9999) {
                            // round the last two digits down to 00, 25, 50 or 75
                            field = entries[positionAufnahmegewicht];
                            length = field.length();
                            if (length >= 2) {
                                // For example, "3480" splits into "34" and 80 and becomes "3475",
                                // and "3412" becomes "3400"; a remainder outside 0 to 99, such as
                                // "-5", matches no range and leaves the field empty.
                                String lastTwo = field.substring(length - 2, length);
                                String first = field.substring(0, length - 2);
                                int rest = IntUtil.tryParseInt(lastTwo, 0);
                                value = "";
                                if (rest >= 0 && rest < 25) {
                                    value = first + "00";
                                }
                                if (rest >= 25 && rest < 50) {
                                    value = first + "25";
                                }
                                if (rest >= 50 && rest < 75) {
                                    value = first + "50";
                                }
                                if (rest >= 75 && rest <= 99) {
                                    value = first + "75";
                                }
                                entries[positionAufnahmegewicht] = value;
                            }
                        }
                    }
                    if (isEntgelte){
                        if (!performanceAnalysis) {
                            if (positionEntgeltbetrag < 9999) {
                                // The billing amount is zeroed in every row unless performance
                                // analysis is on.
                                entries[positionEntgeltbetrag] = "0";
                            }

                            if (positionEntgeltart < 9999) {
                                field = entries[positionEntgeltart];
                                // Billing types starting with "4" are blanked; all others are
                                // kept.
                                if (field.startsWith("4")) {
                                    entries[positionEntgeltart] = "";
                                }
                            }
                        }

                        // The same IK coarsening as in case files, applied to the column name used
                        // in Entgelte files.
                        if (positionIkKrankenkasse < 9999) {
                            field = entries[positionIkKrankenkasse];
                            int length = field.length();
                            if (length >= 2) {
                                field = field.substring(0, 2) + field.substring(2, length).replaceAll("[1-9]", "0");
                                entries[positionIkKrankenkasse] = field;
                            }
                        }
                    }

                    // In fab, ops and icd files, the treatment-location column also gets the
                    // location correction.
                    if (isFab || isOps || isIcd) {
                        if (locationIdCorrectionMappings != null && indexStandortnummerbehandlungsort < 9999) {
                            value = entries[indexStandortnummerbehandlungsort];
                            if (locationIdCorrectionMappings.containsKey(value)) {
                                String correctionEntry = locationIdCorrectionMappings.get(value);
                                value = correctionEntry.isEmpty() ? value : correctionEntry;
                                entries[indexStandortnummerbehandlungsort] = value;
                            }
                        }
                    }

                    // Clearing runs after all substitutions, so a column on the clear list ends up
                    // empty whatever was written to it above.
                    if (!positionsClear.isEmpty()) {
                        for (int i = 0; i < positionsClear.size(); i++) {
                            entries[positionsClear.get(i)] = "";
                        }
                    }

                    // Fields are joined with a literal semicolon, which reproduces the original
                    // column layout.
                    line = String.join(";", entries);
                    writer.write(line + System.lineSeparator());
                } else {
                    // The placeholder has fields-1 semicolons followed by the marker, so fields=5
                    // gives ";;;;Semikolonfehler"; the output keeps the column count, and the
                    // original row content is dropped.
                    String missing  = "";
                    for (int i= 1; i < fields; i++) {
                        missing = missing + ";";
                    }
                    writer.write(missing + "Semikolonfehler" + System.lineSeparator());
                    logger.logToFileAndOutput("wrong number of semicolons in line " + linenumber);
                }

                // Reports progress every 10000 counted lines, including blank ones.
                if (linenumber % 10000 == 0) {
                    logger.logToFileAndOutput(linenumber + " lines processed");
                    linenumberString = decim.format(linenumber);

                    if (printMessage) {
                        FileEncryptionPanel5Md.addToTextBox(Localizer.tf("encrypt.status.rows.processed", linenumberString), 1);
                    }
                }
            }

            // The final count includes blank lines, which are not written to the output.
            logger.logToFileAndOutput(key + " with " + linenumber + " lines processed");
            linenumberString = decim.format(linenumber);

            if (printMessage) {
                FileEncryptionPanel5Md.addToTextBox(Localizer.tf("encrypt.status.file.rows", key, linenumberString)
                        + System.lineSeparator(), 2);
            }
        }
        catch(IOException ex) {
            // Failures are logged with the file key and rethrown unchanged to changeFiles.
            logger.logToFileAndOutput("IOError reading and changing content in " + key + " : ", ex);
            throw ex;
        }
        catch(Exception ex) {
            logger.logToFileAndOutput("Error reading and changing content in " + key + " : ", ex);
            throw ex;
        }
    }
}
