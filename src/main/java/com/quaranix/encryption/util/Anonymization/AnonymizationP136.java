/*
 * Takes a map of file names to raw bytes and returns a map of rewritten contents in which selected
 * fields are blanked and location id values are replaced through a caller-supplied mapping. For
 * each file, changeFiles sniffs the first lines to choose between XML and semicolon-separated
 * text. XML goes through a DOM that is edited with the private attribute helpers and then
 * serialized. Text goes through a header scan and then readAndChangeTheContentCsv row by row. The
 * public name lists decide which fields are cleared, kept or remapped. Each file is processed with
 * UTF-8 first and, if any exception is thrown, once more with ISO-8859-1 input decoding.
 */
package com.quaranix.encryption.util.Anonymization;

import com.quaranix.encryption.guidesign.FileEncryptionPanel5Md;
import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.Localizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no per-call state besides the logger and the optional location mapping, so one instance
 * can process several batches; changeFiles builds a fresh result map on every call.
 */
public class AnonymizationP136 {

    /**
     * Receives every progress message and every caught exception; it is used in both decoding
     * passes and is never null-checked, so the constructor must be given a usable logger.
     */
    private CryptoLogger logger;
    /**
     * Maps a location id found in the input to its replacement value. A null map turns location
     * correction off; any non-null map, even an empty one, makes every file that reaches the
     * output decision return rewritten bytes instead of the original ones.
     */
    protected Map<String, String> locationIdCorrectionMappings = null;

    /**
     * Stores both arguments as given. The map is used by reference, so changes made to it by the
     * caller after construction affect later calls to changeFiles.
     */
    public AnonymizationP136(CryptoLogger logger, Map<String, String> mappingsForLocationIdCorrection) {
        this.logger = logger;
        this.locationIdCorrectionMappings = mappingsForLocationIdCorrection;
    }

    /**
     * Processes every entry of files independently and returns a new map with the same keys. An
     * entry whose bytes need no change maps to the very array passed in; a changed entry maps to
     * freshly written UTF-8 bytes. If one file fails in both the UTF-8 and the ISO-8859-1 pass, it
     * is logged and left out of the result while the loop continues with the next file. keyPath is
     * not read here. The declared checked exceptions are caught inside the loop, so per-file
     * errors do not propagate to the caller.
     */
    public Map<String, byte[]> changeFiles(Map<String, byte[]> files, String keyPath, boolean addToTextBox) throws IOException,
            ParserConfigurationException, SAXException, TransformerException {

        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        // A HashMap, so the result does not keep the iteration order of the input map.
        Map<String, byte[]> changedFiles = new HashMap<>();

        // for each file in file list
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            logger.logToFileAndOutput("processing " + e.getKey());
            // Status lines for the panel are optional; the panel call is static, so this method
            // depends on that UI class only when addToTextBox is true.
            if (addToTextBox) {
                FileEncryptionPanel5Md.addToTextBox(Localizer.tf("encrypt.status.checking.file", e.getKey()) + System.lineSeparator(), 1);
            }
            // Set whenever a value is actually blanked (an XML attribute, non-blank et_nummer
            // text, or any flagged CSV column); together with a non-null mapping it decides
            // between returning rewritten or original bytes.
            boolean cleanupNeeded = false;
            // Used as a flag that is either empty or "xml"; it is declared outside the try, so a
            // value set during the failed UTF-8 pass carries into the ISO-8859-1 retry and skips
            // detection there.
            String isXml = "";
            String line;
        
        // Any exception thrown anywhere in this pass, such as a parse error from the XML builder,
        // abandons the partial output and jumps to the retry with ISO-8859-1 decoding.
        try {
        	{
            // out collects the final UTF-8 result for this file; w is the writer that both the XML
            // serializer and the CSV path write into.
            ByteArrayInputStream bais = new ByteArrayInputStream(e.getValue());        
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedReader fileContent = new BufferedReader(new InputStreamReader(bais,   StandardCharsets.UTF_8)  );
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));

            // detect file type
            int countTest = 30;
            // Checks at most 30 lines, blank ones included, because countTest is decremented for
            // every line read. The loop stops as soon as one lowercased line contains an XML
            // declaration, a root element start or a namespace attribute; a file with none of
            // these in its first 30 lines is treated as CSV.
            while ((line = fileContent.readLine()) != null && "".equals(isXml) && countTest > 0) {
                if (!"".equals(line.trim())) {
                    line = line.toLowerCase();
                    if (line.contains("<?xml") || line.contains("<root") || line.contains("xmlns")) {
                        isXml = "xml";
                    }
                }
                countTest--;
            }
            // The detection loop has already consumed lines, so the reader is discarded here and a
            // new one is opened over the same bytes to let the real pass start from the beginning.
            fileContent.close();
            bais.close();
            
            bais = new ByteArrayInputStream(e.getValue());
            fileContent = new BufferedReader(new InputStreamReader(bais,  StandardCharsets.UTF_8)   );
            

            // Both branches write into w; out only matters if the decision at the end of the try
            // selects rewritten bytes.
            if ("xml".equals(isXml)) {
                // parse XML
                ByteArrayOutputStream outx = new ByteArrayOutputStream();
                // Second buffer holding the input without blank lines; it is only used as parser
                // input when a blank line was seen.
                BufferedWriter wx = new BufferedWriter(new OutputStreamWriter(outx, StandardCharsets.UTF_8));
               
                // Field names are collected by a plain text scan first so that the DOM is only
                // built and searched for names that actually occur in the file.
                List<String> containedCleanupFields = new ArrayList<>();
                List<String> containedLocationFields = new ArrayList<>();
                // Records whether any whitespace-only line was dropped, which decides whether the
                // parser gets the compacted copy or the original bytes.
                boolean blankLineFound = false;

                // Reads the whole file again, line by line; each non-blank line is both scanned
                // for field names and copied to the compacted buffer.
                while ((line = fileContent.readLine()) != null) {
                    if (!"".equals(line.trim())) {
                        // collect the field names contained in this line
                        getcontainedFieldNamesXml(containedCleanupFields, line, COLUMNS_TO_CLEANUP);
                        getcontainedFieldNamesXml(containedLocationFields, line, LOCATION_ID_LIST);
                        // Lines are copied unchanged apart from the line terminator, which becomes
                        // the platform separator through newLine.
                        wx.write(line, 0, line.length());
                        wx.newLine();
                    } else {
                        // The blank line is skipped, not copied; this is the only difference
                        // between the compacted copy and the original text.
                        blankLineFound = true;
                    }
                }

                // Without any cleanup field name in the text and without a location mapping, the
                // DOM is never built, nothing is written to w, and cleanupNeeded stays false, so
                // the original bytes are returned.
                if (!containedCleanupFields.isEmpty() || locationIdCorrectionMappings != null) {
                    dbf = DocumentBuilderFactory.newInstance();
                    dbf.setValidating(false);
                    dbf.setSchema(null);
                    dbf.setNamespaceAware(true);
                    // These three features turn off loading of external general entities, external
                    // parameter entities and external DTDs, so parsing reads only the bytes given
                    // here.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                    // A new factory and builder are made for every file, so no parser state is
                    // shared between files.
                    db = dbf.newDocumentBuilder();
                    Document xmlDoc = null;
                    InputStream is;
                    byte[] initialContent;

                    // if blank lines were found, parse the copy written without them
                    if (blankLineFound) {
                        // The writer must be flushed before toByteArray, otherwise lines still in
                        // its buffer would be missing from the parser input.
                        wx.flush();
                        initialContent = outx.toByteArray();
                        wx.close();
                    } else {
                        // With no blank line the compacted copy would equal the input, so the
                        // original bytes are parsed and the buffer is just closed.
                        wx.close();
                        initialContent = e.getValue();
                    }

                    is = new ByteArrayInputStream(initialContent);

                    // Setting the encoding on the InputSource makes the parser decode the bytes as
                    // UTF-8 in this pass; in the retry the same spot uses ISO-8859-1.
                    InputSource is2 = new InputSource(is);
                    is2.setEncoding( "UTF-8");
                    xmlDoc = db.parse(is2);
                    
                    
                    // For each field found in the text, every element with that local name,
                    // compared case-insensitively, gets one attribute blanked. Example: for <vname
                    // vname="A" x="1"/> the matching attribute vname becomes empty; for <Name
                    // val="A"/> no attribute is called name, so the first attribute in the
                    // attribute map, val, is blanked.
                    for (String s2 : containedCleanupFields) {
                        NodeList nl = getNodesByName(xmlDoc, s2);
                        if (nl != null) {
                            for (int i = 0, nll = nl.getLength(); i < nll; i++) {
                                // Elements without attributes are left untouched even if they have
                                // text content, and they do not set cleanupNeeded.
                                if (nl.item(i).hasAttributes()) {
                                    cleanupNeeded = true;
                                    setAttributeByNameOrFirst(nl.item(i), s2, "");
                                }
                            }
                        }
                    }
                    
                    // clear the text content of et_nummer elements
                    NodeList nl = getNodesByName(xmlDoc, "et_nummer");
                    if (nl != null) {
                        for (int i = 0, nll = nl.getLength(); i < nll; i++) {
                            // Only non-blank text marks the file as changed; elements that already
                            // hold nothing or only whitespace are skipped. setTextContent("")
                            // removes all child nodes, including nested elements.
                            if (nl.item(i).getTextContent() != null && !nl.item(i).getTextContent().trim().isEmpty()) {
                                cleanupNeeded = true;
                                nl.item(i).setTextContent("");
                            }
                        }
                    }
                    // Runs only with a mapping; the field list comes from the text scan above, so
                    // only location elements written with a tag form that
                    // getcontainedFieldNamesXml recognises are corrected.
                    if (locationIdCorrectionMappings != null) {
                        logger.logToFileAndOutput("location_id correction for xml is being processed");
                    	String attributeKey = "";
                        String originalLocationValue = "";
                        for (String location_id_field : containedLocationFields) {
                            NodeList nl2 = getNodesByName(xmlDoc, location_id_field);
                            if (nl2 != null) {
                                for (int i = 0, nll = nl2.getLength(); i < nll; i++) {
                                    if (nl2.item(i).hasAttributes()) {
                                    	// The lookup key is the attribute with the element's own
                                    	// name, or the first attribute when none matches; an
                                    	// element whose attributes are all absent would yield an
                                    	// empty key.
                                    	attributeKey = getAttributeByNameOrFirst(nl2.item(i), location_id_field);
                                        if (locationIdCorrectionMappings.containsKey(attributeKey)) {
                                        	originalLocationValue = locationIdCorrectionMappings.get(attributeKey);
                                        	// An empty mapped value means keep the id as is, so
                                        	// the attribute is rewritten with its own value.
                                        	// Example: mapping {"7" -> ""} leaves "7", while {"7"
                                        	// -> "9"} turns it into "9".
                                        	if (originalLocationValue.isEmpty()) {
                                        		originalLocationValue = attributeKey;
                                        	}
                                            
                                            // Writes back into the same attribute that
                                            // getAttributeByNameOrFirst read, because both helpers
                                            // choose the attribute by the same rule.
                                            setAttributeByNameOrFirst(nl2.item(i), location_id_field, originalLocationValue);
                                        }
                                    }
                                }
                            }
                        }
                        logger.logToFileAndOutput("location_id correction successful");
                    }

                    // Serialization happens only here; when neither a blanking happened nor a
                    // mapping is present, w stays empty and the original bytes are used.
                    if (cleanupNeeded || locationIdCorrectionMappings != null) {
                        logger.logToFileAndOutput("cleaning up " + e.getKey());
                        if (addToTextBox) {
                            FileEncryptionPanel5Md.addToTextBox(Localizer.tf("encrypt.status.cleaning.file", e.getKey()) + System.lineSeparator(), 1);
                        }
                        // replace non-printable characters in the attributes of these elements
                        for (String ss : Arrays.asList("vendor", "provider", "validation_provider" ,"error_message")) {
                            // nl is reused from the et_nummer step; each of the four element names
                            // is searched in turn and every attribute of every hit is sanitized,
                            // not only one.
                            nl = getNodesByName(xmlDoc, ss);
                            if (nl != null) {
                                for (int i = 0, nll = nl.getLength(); i < nll; i++) {
                                    if (nl.item(i).hasAttributes()) {
                                        for (int j = 0; j < nl.item(i).getAttributes().getLength(); j++) {
                                            nl.item(i).getAttributes().item(j).setNodeValue(nl.item(i).getAttributes().item(j).getNodeValue().replaceAll("[^\\p{Print}]", "?"));
                                        }
                                    }
                                }
                            }
                        }

                        // A default identity transformer is used, so the DOM is written as it is,
                        // with no indentation added; the declared encoding matches the UTF-8
                        // writer w.
                        Transformer t = TransformerFactory.newInstance().newTransformer();
                        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");                        
                        DOMSource source = new DOMSource(xmlDoc);
                        // Output goes through w into out, not into the compacted buffer, so out
                        // holds the whole serialized document.
                        Result result = new StreamResult(w);
                        // write modified XML to the output
                        t.transform(source, result);
                        // Flush is needed before out.toByteArray at the end, because the
                        // transformer writes into the buffered writer.
                        w.flush();
                    }

                }
            } else {
                // parse CSV
                String headerString = "";
                // The header is the first non-blank line; leading blank lines are consumed and do
                // not appear in the output.
                while ("".equals(headerString) && (line = fileContent.readLine()) != null) {
                    if (!"".equals(line.trim())) {
                        headerString = line;
                        // Marks the position right after the header so reset can return there.
                        // Because the loop stops immediately after this line, nothing is read
                        // between mark and reset, which keeps the zero read-ahead limit valid. If
                        // the file has no non-blank line, no mark is set and reset throws, which
                        // sends the file to the catch block.
                        fileContent.mark(0);
                    }
                }
                // After reset the reader is positioned at the first data line, ready for
                // readAndChangeTheContentCsv.
                fileContent.reset();
                // Removes a leading U+FEFF so the first column name can match the lists; the
                // BOM-free header is also what gets written out.
                headerString = stripBom(headerString);
                // The limit -1 keeps trailing empty names, so "a;b;" gives three columns; names
                // are lowercased because every list holds lowercase entries.
                String[] headerToCleanupVector = headerString.toLowerCase().split(";", -1);
                // find columns to clean
                List<Integer> headerIndexToCleanupVector = new ArrayList<>();
                // A column is blanked if it is in COLUMNS_TO_CLEANUP, or if it is neither in
                // COLUMNS_TO_COPY_CSV nor contains any list prefix followed by "_". Example:
                // "vorgangsnr;nname;entldiag_3;foo" flags index 1 (cleanup list) and index 3
                // (unknown), and keeps 0 (copy list) and 2 (contains "entldiag_").
                for (int i = 0; i < headerToCleanupVector.length; i++) {
                    if (COLUMNS_TO_CLEANUP.contains(headerToCleanupVector[i])) {
                        headerIndexToCleanupVector.add(i);
                        cleanupNeeded = true;
                    } else if (!COLUMNS_TO_COPY_CSV.contains(headerToCleanupVector[i])) {
                        boolean foundCsvListColumn = false;
                        for (int l = 0; l < COLUMNS_TO_COPY_CSV_LISTS.size(); l++) {
                            // contains, not startsWith, so the prefix may sit anywhere in the
                            // name; the loop does not break, so it keeps checking after a hit
                            // without changing the result.
                            if (headerToCleanupVector[i].contains(COLUMNS_TO_COPY_CSV_LISTS.get(l) + "_")) {
                                foundCsvListColumn = true;
                            }
                        }
                        if (!foundCsvListColumn) {
                            headerIndexToCleanupVector.add(i);
                            cleanupNeeded = true;
                        }
                    }
                }
                // The header itself is written unchanged, so flagged columns keep their name and
                // only their values are cleared.
                w.write(headerString + System.lineSeparator());
                // Split again into a List so indexOf can be used; the contents are the same as in
                // the array above.
                List<String> headerToCleanupVector2 = Arrays.asList(headerString.toLowerCase().split(";", -1));
                List<Integer> headerIndexToCleanupVector2 = new ArrayList<>();
                for (String s2 : headerToCleanupVector2) {
                    if (LOCATION_ID_LIST.contains(s2)) {
                        // indexOf returns the first position of a name, so a location column that
                        // appears twice in the header adds the same index twice and the later
                        // duplicate column is never corrected.
                        headerIndexToCleanupVector2.add(headerToCleanupVector2.indexOf(s2));
                    }
                }
                // The log line is only written when a location column exists, whether or not a
                // mapping was given; readAndChangeTheContentCsv itself skips correction when the
                // mapping is null.
                if (!headerIndexToCleanupVector2.isEmpty()) {
                    logger.logToFileAndOutput("location_id correction for csv is being processed");
                }
                
                // Makes sure the header is in out before the rows are appended.
                w.flush();

                // read CSV File and remove flagged columns
                readAndChangeTheContentCsv(w, fileContent, headerIndexToCleanupVector2, headerIndexToCleanupVector, headerToCleanupVector2.size(), locationIdCorrectionMappings);
                // Flushes the remaining rows so out.toByteArray sees the complete content.
                w.flush();
                if (!headerIndexToCleanupVector2.isEmpty()) {
                    logger.logToFileAndOutput("location_id correction successful");
                }
            }

            // Rewritten bytes are chosen when something was blanked or when a location mapping
            // exists; otherwise the caller gets back the very same array it passed in.
            if (cleanupNeeded || locationIdCorrectionMappings != null) {
                changedFiles.put(e.getKey(), out.toByteArray());
            } else {
                changedFiles.put(e.getKey(), e.getValue());
            }
            // Closing byte-array streams releases nothing; closing w matters only for the flush it
            // implies, and the bytes were already taken above.
            bais.close();
            fileContent.close();
            w.close();
            out.close();
        }

        } catch (Exception exc) {
            // The partial output of the failed pass is dropped; nothing was put into changedFiles
            // for this key yet, because the put comes last in the pass.
            logger.logToFileAndOutput("Problem beim Lesen oder Schreiben der Datei (UTF-8 verwendet): ", exc);
            // retry reading with ISO-8859-1
            try {
    				// Repeats the whole pass from the original bytes, so changes made to the DOM
    				// or to out in the failed pass do not carry over.
    				ByteArrayInputStream bais = new ByteArrayInputStream(e.getValue());        
    	            ByteArrayOutputStream out = new ByteArrayOutputStream();
    	            // Input is now decoded as ISO-8859-1, which maps every byte to one character,
    	            // while the result is still written as UTF-8 through w.
    	            BufferedReader fileContent = new BufferedReader(new InputStreamReader(bais,   StandardCharsets.ISO_8859_1)  );
    	            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));

    	            // detect file type
    	            int countTest = 30;
    	            // If the failed pass already set isXml, the condition is false at once and no
    	            // lines are read, so the type from the first pass is kept.
    	            while ((line = fileContent.readLine()) != null && "".equals(isXml) && countTest > 0) {
    	                if (!"".equals(line.trim())) {
    	                    line = line.toLowerCase();
    	                    if (line.contains("<?xml") || line.contains("<root") || line.contains("xmlns")) {
    	                        isXml = "xml";
    	                    }
    	                }
    	                countTest--;
    	            }
    	            fileContent.close();
    	            bais.close();
    	            
    	            bais = new ByteArrayInputStream(e.getValue());
    	            fileContent = new BufferedReader(new InputStreamReader(bais,  StandardCharsets.ISO_8859_1)   );
    	            

    	            // Same XML and CSV logic as the UTF-8 pass; only the decoding of input text
    	            // and of the parser input differs.
    	            if ("xml".equals(isXml)) {
    	                // parse XML
    	                ByteArrayOutputStream outx = new ByteArrayOutputStream();
    	                // The compacted copy is encoded back as ISO-8859-1, matching the encoding
    	                // the parser is told to use below, so each byte round-trips unchanged.
    	                BufferedWriter wx = new BufferedWriter(new OutputStreamWriter(outx, StandardCharsets.ISO_8859_1));
    	               
    	                List<String> containedCleanupFields = new ArrayList<>();
    	                List<String> containedLocationFields = new ArrayList<>();
    	                boolean blankLineFound = false;

    	                while ((line = fileContent.readLine()) != null) {
    	                    if (!"".equals(line.trim())) {
    	                        // collect the field names contained in this line
    	                        getcontainedFieldNamesXml(containedCleanupFields, line, COLUMNS_TO_CLEANUP);
    	                        getcontainedFieldNamesXml(containedLocationFields, line, LOCATION_ID_LIST);
    	                        wx.write(line, 0, line.length());
    	                        wx.newLine();
    	                    } else {
    	                        blankLineFound = true;
    	                    }
    	                }

    	                // Same gate as in the UTF-8 pass: without cleanup names in the text and
    	                // without a mapping the DOM is skipped and the original bytes are kept.
    	                if (!containedCleanupFields.isEmpty() || locationIdCorrectionMappings != null) {
    	                    dbf = DocumentBuilderFactory.newInstance();
    	                    dbf.setValidating(false);
    	                    dbf.setSchema(null);
    	                    dbf.setNamespaceAware(true);
    	                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    	                    db = dbf.newDocumentBuilder();
    	                    Document xmlDoc = null;
    	                    InputStream is;
    	                    byte[] initialContent;

    	                    // if blank lines were found, parse the copy written without them
    	                    if (blankLineFound) {
    	                        // The flush must come before toByteArray so the last buffered
    	                        // lines become part of the parser input.
    	                        wx.flush();
    	                        initialContent = outx.toByteArray();
    	                        wx.close();
    	                    } else {
    	                        wx.close();
    	                        initialContent = e.getValue();
    	                    }

    	                    is = new ByteArrayInputStream(initialContent);

    	                    InputSource is2 = new InputSource(is);
    	                    // The parser decodes the bytes as ISO-8859-1 here, so any byte
    	                    // sequence decodes without error.
    	                    is2.setEncoding( "ISO-8859-1");
    	                    xmlDoc = db.parse(is2);
    	                    
    	                    
    	                    // Blanking works as in the first pass: the attribute named like the
    	                    // element, or the first attribute, is emptied.
    	                    for (String s2 : containedCleanupFields) {
    	                        NodeList nl = getNodesByName(xmlDoc, s2);
    	                        if (nl != null) {
    	                            for (int i = 0, nll = nl.getLength(); i < nll; i++) {
    	                                if (nl.item(i).hasAttributes()) {
    	                                    cleanupNeeded = true;
    	                                    setAttributeByNameOrFirst(nl.item(i), s2, "");
    	                                }
    	                            }
    	                        }
    	                    }
    	                    
    	                    // clear the text content of et_nummer elements
    	                    NodeList nl = getNodesByName(xmlDoc, "et_nummer");
    	                    if (nl != null) {
    	                        for (int i = 0, nll = nl.getLength(); i < nll; i++) {
    	                            if (nl.item(i).getTextContent() != null && !nl.item(i).getTextContent().trim().isEmpty()) {
    	                                cleanupNeeded = true;
    	                                nl.item(i).setTextContent("");
    	                            }
    	                        }
    	                    }
    	                    // Location correction follows the same rule as in the UTF-8 pass,
    	                    // where an empty mapped value keeps the existing id.
    	                    if (locationIdCorrectionMappings != null) {
    	                        logger.logToFileAndOutput("location_id correction for xml is being processed");
    	                    	String attributeKey = "";
    	                        String originalLocationValue = "";
    	                        for (String location_id_field : containedLocationFields) {
    	                            NodeList nl2 = getNodesByName(xmlDoc, location_id_field);
    	                            if (nl2 != null) {
    	                                for (int i = 0, nll = nl2.getLength(); i < nll; i++) {
    	                                    if (nl2.item(i).hasAttributes()) {
    	                                    	attributeKey = getAttributeByNameOrFirst(nl2.item(i), location_id_field);
    	                                        if (locationIdCorrectionMappings.containsKey(attributeKey)) {
    	                                        	originalLocationValue = locationIdCorrectionMappings.get(attributeKey);
    	                                        	if (originalLocationValue.isEmpty()) {
    	                                        		originalLocationValue = attributeKey;
    	                                        	}
    	                                            
    	                                            setAttributeByNameOrFirst(nl2.item(i), location_id_field, originalLocationValue);
    	                                        }
    	                                    }
    	                                }
    	                            }
    	                        }
    	                        logger.logToFileAndOutput("location_id correction successful");
    	                    }

    	                    // The serialized document is still written as UTF-8 through w, so a
    	                    // Latin-1 input leaves this method with UTF-8 bytes.
    	                    if (cleanupNeeded || locationIdCorrectionMappings != null) {
    	                        logger.logToFileAndOutput("cleaning up " + e.getKey());
    	                        if (addToTextBox) {
    	                            FileEncryptionPanel5Md.addToTextBox(Localizer.tf("encrypt.status.cleaning.file", e.getKey()) + System.lineSeparator(), 1);
    	                        }
    	                        // replace non-printable characters in the attributes of these elements
    	                        for (String ss : Arrays.asList("vendor", "provider", "validation_provider" ,"error_message")) {
    	                            // Same four element names as in the UTF-8 pass; every
    	                            // attribute value of each hit gets its non-printable
    	                            // characters replaced.
    	                            nl = getNodesByName(xmlDoc, ss);
    	                            if (nl != null) {
    	                                for (int i = 0, nll = nl.getLength(); i < nll; i++) {
    	                                    if (nl.item(i).hasAttributes()) {
    	                                        for (int j = 0; j < nl.item(i).getAttributes().getLength(); j++) {
    	                                            // Characters such as umlauts that were decoded from
    	                                            // ISO-8859-1 are outside ASCII and therefore also
    	                                            // become "?" in these attributes.
    	                                            nl.item(i).getAttributes().item(j).setNodeValue(nl.item(i).getAttributes().item(j).getNodeValue().replaceAll("[^\\p{Print}]", "?"));
    	                                        }
    	                                    }
    	                                }
    	                            }
    	                        }

    	                        // Identity transform into the UTF-8 writer; the encoding property
    	                        // sets the declared encoding of the output document.
    	                        Transformer t = TransformerFactory.newInstance().newTransformer();
    	                        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");                        
    	                        DOMSource source = new DOMSource(xmlDoc);
    	                        Result result = new StreamResult(w);
    	                        // write modified XML to the output
    	                        t.transform(source, result);
    	                        w.flush();
    	                    }

    	                }
    	            } else {
    	                // parse CSV
    	                String headerString = "";
    	                // The header is again the first non-blank line; the same mark and reset
    	                // rule applies, including the failure on a file with no content.
    	                while ("".equals(headerString) && (line = fileContent.readLine()) != null) {
    	                    if (!"".equals(line.trim())) {
    	                        headerString = line;
    	                        fileContent.mark(0);
    	                    }
    	                }
    	                // Returns to the position after the header so that only data rows are
    	                // passed on.
    	                fileContent.reset();
    	                headerString = stripBom(headerString);
    	                // Same column flagging as the UTF-8 pass, now on the header decoded as
    	                // ISO-8859-1.
    	                String[] headerToCleanupVector = headerString.toLowerCase().split(";", -1);
    	                // find columns to clean
    	                List<Integer> headerIndexToCleanupVector = new ArrayList<>();
    	                for (int i = 0; i < headerToCleanupVector.length; i++) {
    	                    if (COLUMNS_TO_CLEANUP.contains(headerToCleanupVector[i])) {
    	                        headerIndexToCleanupVector.add(i);
    	                        cleanupNeeded = true;
    	                    } else if (!COLUMNS_TO_COPY_CSV.contains(headerToCleanupVector[i])) {
    	                        boolean foundCsvListColumn = false;
    	                        for (int l = 0; l < COLUMNS_TO_COPY_CSV_LISTS.size(); l++) {
    	                            if (headerToCleanupVector[i].contains(COLUMNS_TO_COPY_CSV_LISTS.get(l) + "_")) {
    	                                foundCsvListColumn = true;
    	                            }
    	                        }
    	                        if (!foundCsvListColumn) {
    	                            headerIndexToCleanupVector.add(i);
    	                            cleanupNeeded = true;
    	                        }
    	                    }
    	                }
    	                // The header is written unchanged apart from the BOM removal, now
    	                // re-encoded from ISO-8859-1 text to UTF-8.
    	                w.write(headerString + System.lineSeparator());
    	                List<String> headerToCleanupVector2 = Arrays.asList(headerString.toLowerCase().split(";", -1));
    	                List<Integer> headerIndexToCleanupVector2 = new ArrayList<>();
    	                for (String s2 : headerToCleanupVector2) {
    	                    if (LOCATION_ID_LIST.contains(s2)) {
    	                        headerIndexToCleanupVector2.add(headerToCleanupVector2.indexOf(s2));
    	                    }
    	                }
    	                if (!headerIndexToCleanupVector2.isEmpty()) {
    	                    logger.logToFileAndOutput("location_id correction for csv is being processed");
    	                }
    	                
    	                w.flush();

    	                // read CSV File and remove flagged columns
    	                readAndChangeTheContentCsv(w, fileContent, headerIndexToCleanupVector2, headerIndexToCleanupVector, headerToCleanupVector2.size(), locationIdCorrectionMappings);
    	                // Flushes the rows written by readAndChangeTheContentCsv so out holds the
    	                // complete file.
    	                w.flush();
    	                if (!headerIndexToCleanupVector2.isEmpty()) {
    	                    logger.logToFileAndOutput("location_id correction successful");
    	                }
    	            }

    	            // Same output decision as the first pass; reaching this line means the retry
    	            // succeeded.
    	            if (cleanupNeeded || locationIdCorrectionMappings != null) {
    	                changedFiles.put(e.getKey(), out.toByteArray());
    	            } else {
    	                changedFiles.put(e.getKey(), e.getValue());
    	            }
    	            // Closing the byte-array streams has no effect on the result; the bytes were
    	            // already copied into changedFiles.
    	            bais.close();
    	            fileContent.close();
    	            w.close();
    	            out.close();
    	        
    			} catch (Exception excc) {
    				// A second failure is only logged; the file then has no entry in the returned
    				// map.
    				logger.logToFileAndOutput("Problem beim Lesen oder Schreiben der Datei (ISO-8859-1 beim Lesen verwendet): ", excc);
    			}
    			
    			    

           }
    }

        // Contains one entry per file that succeeded in either pass.
        return changedFiles;
    }
    
    /**
     * Column and element names whose values are looked up in the location mapping. Matching is
     * exact against the lowercased CSV header names, and case-insensitive against XML element
     * names.
     */
    public static final List<String> LOCATION_ID_LIST = Arrays.asList(
            "entlstandort",
            "entlstandortid",
            "aufnstandort",
            "aufnstandortid",
            "standortid",
            "standortidops",
            "standortidicd",
            "standortidaufn",
            "standort",
            "standortops",
            "standorticd",
            "standortaufn");

    /**
     * Names whose values are always blanked: in XML as an attribute of an element with this name,
     * in CSV as the whole column. Every entry is lowercase, which the CSV lookup requires because
     * header names are lowercased before contains.
     */
    public static final List<String> COLUMNS_TO_CLEANUP = Arrays.asList("uid", "guid", "name", "nname", "vname", "vorgangsnrguid", "nnamemuttervs",
            "datumtherapieplan", "idnrpat", "kasseiknr",      
            "nachname_mutter", "nachnamemutter" , "nnamemutter", "opdatumvsp", "planbesprochendatum", "versichertenidalt", 
            "versichertenidgkv", "versichertenidneu", "versichertenidneuk", "vnamemutter", "vorname_mutter", "vornamemutter" , "vorswortmutter",
            "idempfaenger", "idspender", "ettx" ,"etarttx" ,"etartqs", "etqs", "versichertenidneusp" ,"versichertenidgkvsp", "kasseiknrsp",      
            "titel" , "vorsatz" ,"namzusatz", "adzusatz" , "strasse","plz10", "ort", "plz",
            "gebortk", "gebortkbland", "ettxs", "etqssprim", "etqss", "ettxe", "etqseprim", "etqse",
            "titelexp", "vorsatzexp", "namzusatzexp", "nnameexp", "vnameexp", "adzusatzexp", "strasseexp", "plz10exp", "ortexp");
   
    /**
     * Name parts for numbered CSV columns: a header name that contains one of these followed by
     * "_" is kept even though the full name is not in COLUMNS_TO_COPY_CSV.
     */
    public static final List<String> COLUMNS_TO_COPY_CSV_LISTS = Arrays.asList("entldiag", "opschluessel", "opschluesselvsp", "aufndiag", "opentbind", "morbiditaet",
            "entldiagk", "todesursach", "aufndiag2", "ssbefund", "gebrisiko" ,"entldiag2", "ebm", "infektionakuthch" , "opschlueausl" ,
            "futodesursach", "opschluesselvadtah", "artderfehlbildung", "opdiag" , "icdschlueausl" , "opschluekoro", "opschlueptca", "ebmapsy" , "icdapsy" );

    /**
     * CSV header names whose values are kept. Any CSV column not listed here, not matching a list
     * prefix and not in COLUMNS_TO_CLEANUP is blanked, so a name missing from this list loses its
     * data. The list is only used for CSV, and lookups are linear scans through it.
     */
    public static final List<String> COLUMNS_TO_COPY_CSV = Arrays.asList("registriernr", "vorgangsnr", "versionnr" ,"storno" ,"modul" ,"bogen" ,"dokabschldat" ,
            "iknrkh" ,"bsnr" ,"fachabt" ,
            "gebjahr" ,"geschlecht" ,"aufnquartal" ,"alter" ,"entlquartal" ,"entlwochtag" ,
            "vwdauer" ,"entldiag" ,"zuopseite" ,"naechtlpares" ,"brachialgie" ,
            "ursache" ,"polyneuropat" ,"voroperationkarp" ,"phapos" ,"sensstoenmed" ,
            "atrothenar" ,"paresthenar" ,"motleitverz" ,"sensleitverz" ,"myographie" ,
            "asa" ,"poopvwdauer" ,"opquartal" ,"opschluessel" ,"facharztstat" ,
            "opdauer" ,"schnittfueh" ,"opendosk" ,"dekompress" ,"blutleere" ,
            "vergrtechnik" ,"intraopnervverl" ,"spezpostopko" ,"motaufaelle" ,"sensausfaell" ,
            "lokvegstoer" ,"nachblutung" ,"wunddehisze" ,"sonstspezpostopko" ,"reviseingerf" ,
            "schmerzparae" ,"voroperationsululn" ,"hofftinzeich" ,"sensstoercts" ,"atrointeross" ,
            "paresinteross" ,"defellen" ,"roentgendiag" ,"neurolyse" ,
            "verlnerv" ,"oprelevgrerk" ,"praeinfrisiko" ,"hypertonie" ,"diabemellit" ,
            "bronpulmerk" ,"eingekoopfae" ,"gerinnstoer" ,"sonstigegrer" ,"ophthalvoreropaug" ,
            "hornhautdoth" ,"psexfolsyndr" ,"primoffglauk" ,"glaukammwink" ,"glaukomanfal" ,
            "pupildurmessimy" ,"uvhisynechie" ,"zoninsusublu" ,"diabretinopath" ,"bulbustrauma" ,
            "catintumes" ,"catsonst" ,"okuvoropopaug" ,"visusrelever" ,"visusprae" ,
            "visuspraen" ,"subeinschr" ,"katbedanisom" ,"linsbeddruck" ,"praeantibiot" ,
            "intraantibio" ,"artanae" ,"anaeunterstu" ,"zielreimdpt" ,"zielreimnicht" ,
            "iolstaerke" ,"ioltyp" ,"iolmaterial" ,"gekosklwu" ,"intraopbes" ,
            "zonulolyse" ,"hkapruoglask" ,"glaskprmvvit" ,"keoriverigla" ,"wunahtbsinsu" ,
            "sonstigebes" ,"postspheadpt" ,"postzylindpt" ,"postreunb" ,"visuspost" ,
            "visuspostn" ,"auffposopbef" ,"relioldezent" ,"zhhauenddeko" ,"wunddehiszen" ,
            "avorkameinbl" ,"avorkamreizz" ,"hypoendophth" ,"reopnotwend" ,"nasenatmbehi" ,
            "znachtrauma" ,"chronsinus" ,"schlafapsyn" ,"sonstindikat" ,"erschwnebdg" ,
            "wheingriff" ,"resimuschein" ,"kaustik" ,"nachblutungjn" ,"septumhaemat" ,
            "indiktonsill" ,"nachbl24h" ,"nachbl16t" ,"nachblspaet" ,"blutstillung" ,
            "kasseiknr2stellen" ,"versichertenstatusgkv" ,"versichertenidneunv" ,"standortid" ,"standortidops" ,
            "koerpergroesse" ,"koerpergroessenb" ,"koerpergewicht" ,"koerpergewichtnb" ,"herzinsuffizienz" ,
            "fuehrindikhsm" ,"fuehrsymptom" ,"aetiologie" ,"zeitinfarktschritt" ,"absttavi" ,
            "datumtaviun" ,"diabetesmellitus" ,"nierenfunktion" ,"vorhofrhythmus" ,"avblock" ,
            "intraventrikleitstoer" ,"qrskomplex" ,"zhsympbradykardie" ,"ejektfraktion" ,"efunb" ,
            "nondeviceineffektiv" ,"opdatum" ,"lagevcephali" ,"lagevsubclav" ,"lagevaxilla" ,
            "lageandere" ,"asmsystempo" ,"hisbuendel" ,"asonvoreiz" ,"asonvoreizn" ,
            "asonvopwel" ,"asonvopweln" ,"asonvereiz" ,"asonvereizn" ,"asonveramp" ,
            "asonverampn" ,"asonleireiz" ,"asonleireizn" ,"asonleiramp" ,"asonleirampn" ,
            "periopkompli" ,"kardiopulreanimation" ,"pneumothorax" ,"haematothora" ,"periopkompperikarderguss" ,
            "taschhaemato" ,"sondendislok" ,"sondendysfnk" ,"postopwundinfektionjl" ,"peropkomppust" ,
            "peropkompson" ,"sodislokaortvorhof" ,"sodislokaortventrikelpo" ,"sodysfnkortvorhof" ,"sodysfnkortventrikelpo" ,
            "entlgrund" ,"nichtspezentlgrund" ,"aggwechsind" ,"ortletzteop" ,"asmsystem" ,
            "asonve2reiz" ,"asonve2reizn" ,"taschenproblem" ,"sondenprob" ,"asonvoindik" ,
            "asonveindik" ,"asonve2indik" ,"asonleiindik" ,"postopaktsm" ,"asonvoartvo" ,
            "asonveartvo" ,"asonleiartvo" ,"herzinsufficd" ,"lvejekfraktion" ,"lvefunbekannt" ,
            "lebenserwartung" ,"indexarrhythmie" ,"fuehsymptindexarr" ,"herzerkrankung" ,"kammertachyursachrevers" ,
            "kammertachyursachidiopath" ,"medikherzinsuffth" ,"betablocker" ,"acehemmer" ,"diuretika" ,
            "aldostantagonist" ,"sglt2inhib" ,"adefisystem" ,"aggregatposition" ,"asonvereizndefi" ,
            "asonverampndefi" ,"linksventsondeaktivjn" ,"sodislokaortvorhofdefi" ,"sodislokaortventrikeldefi1" ,"sodislokaortventrikeldefi2" ,
            "sodislokaortventrikeldefi3" ,"sodislokaortdefiand" ,"sodysfnkortvorhofdefi" ,"sodysfnkortventrikeldefi1" ,"sodysfnkortventrikeldefi2" ,
            "sodysfnkortventrikeldefi3" ,"sodysfnkortdefiand" ,"adefisystemrev" ,"adefiartvor" ,"nadefisystem" ,
            "adefisonvoartvo" ,"defiasonvoindik" ,"adefisonveartvo" ,"defiasonveindik" ,"defiposition" ,
            "asonvereizndefisonde" ,"asonverampndefisonde" ,"adefisonve2artvo" ,"defiasonve2indik" ,"defiposition2" ,
            "asonve2ramp" ,"asonve2rampn" ,"adefisonve3artvo" ,"defiasonve3indik" ,"defiposition3" ,
            "asonve3reiz" ,"asonve3reizn" ,"asonve3ramp" ,"asonve3rampn" ,"adefisonandartvo" ,
            "defiasonandindik" ,"versorgart" ,"praeduplexsono" ,"praeultradoppler" ,"phlebographi" ,
            "praesonst" ,"bildverfahrenvene" ,"thrombproph" ,"todzusdgbeh" ,"sektion" ,
            "abstfuerhebungsdatum" ,"quartalfuerhebungsdatum" ,"futhromb" ,"futhrombseite" ,"fulungembolie" ,
            "fulymphoedem" ,"fulymphoedemseite" ,"fuverstorben" ,"fuopstrombahn" ,"fupostopwundinfektion" ,
            "fupostopcdc" ,"fupostopsensstoer" ,"fulymphfistel" ,"fupostopblut" ,"opstrombahnvsm" ,
            "teleangiektasievsm" ,"varikoesevenevsm" ,"varikosevsm" ,"pigmekzemlipovsm" ,"ulccrurgeheiltvsm" ,
            "ulccrurfloridvsm" ,"klinbefsonstvsm" ,"aetikongvsm" ,"aetiprimvsm" ,"aetisekvsm" ,
            "vvperfosvsm" ,"vvperfusvsm" ,"seitastvarikvsm" ,"inkomplstammvarikvsm" ,"stammveneninsuffvsm" ,
            "vvvoropdiesestrombvsm" ,"praeopcdcvsm" ,"opendoskopvsm" ,"crossektvsm" ,"stripvsmvsm" ,
            "teilstriposknievsm" ,"teilstripknieiknoevsm" ,"opvvperforvsm" ,"seitenastexhairvsm" ,"fasziotomievsm" ,
            "ulcuschirvsm" ,"lokkomplintraopgefaessvsm" ,"lokkomplintraopnervvsm" ,"lokkomplpostopblutvsm" ,"lokkomplpostopsensstoervsm" ,
            "postopwundinfektionvsm" ,"postopcdcvsm" ,"opstrombahnvsp" ,"teleangiektasievsp" ,"varikoesevenevsp" ,
            "varikosevsp" ,"pigmekzemlipovsp" ,"ulccrurgeheiltvsp" ,"ulccrurfloridvsp" ,"klinbefsonstvsp" ,
            "aetikongvsp" ,"aetiprimvsp" ,"aetisekvsp" ,"vvperfusvsp" ,"seitastvarikvsp" ,
            "stammveneninsuffvsp" ,"vvvoropdiesestrombvsp" ,"poopvwdauervsp" ,"opquartalvsp" ,"opschluesselvsp" ,
            "praeopcdcvsp" ,"opdauervsp" ,"muendligatvsp" ,"strippingvsp" ,"opvvperforvsp" ,
            "fasziotomievsp" ,"ulcuschirvsp" ,"lokkomplintraopgefaessvsp" ,"lokkomplintraopnervvsp" ,"lokkomplpostopblutvsp" ,
            "lokkomplpostopsensstoervsp" ,"postopwundinfektionvsp" ,"postopcdcvsp" ,"aufnbefunddiabetes" ,"praeniereersatzth" ,
            "kreatininwertmgdl" ,"kreatininwertmoll" ,"kreatininwertnb" ,"vorprozschlag" ,"asympcarotis" ,
            "sympcaroelek" ,"sympcaronot" ,"zeitereigop" ,"keineingcarr" ,"asympcarotislinks" ,
            "sympcaroeleklinks" ,"sympcaronotlinks" ,"zeitereigoplinks" ,"keineingcarl" ,"rankin" ,
            "stenosegradr" ,"stenosegradl" ,"stenosegradueb" ,"sonstcalaes" ,"socaexplaq" ,
            "socaaneurys" ,"socacoiling" ,"socamelaesio" ,"socasonstige" ,"sonstcalaeslinks" ,
            "socaexplaqlinks" ,"socaaneuryslinks" ,"socacoilinglinks" ,"socamelaesiolinks" ,"socasonstigelinks" ,
            "indikatinterdis" ,"indikatneuro" ,"indikatgef" ,"indikatradio" ,"indikatangio" ,
            "indikatkardio" ,"indikatkardiochi" ,"indikatsonst" ,"indikatbild" ,"veraendschweregrad" ,
            "gradbehindervorop" ,"lfdnreingriff" ,"asanv" ,"formanaesth" ,"lfdnrseite" ,
            "arteingriff" ,"kathschlagbehand" ,"simultaneing" ,"erstrezeingr" ,"praefaneuunt" ,
            "opmitthrombohemm" ,"ass" ,"clopidogrel" ,"sonstadp" ,"gprezept" ,
            "artmeddoaknoak" ,"artmedvitkant" ,"sonstthromb" ,"postprozuntdatumk" ,"neurodefient" ,
            "tia" ,"hyperperfsynd" ,"hirnnervaus" ,"apoplex" ,"blutungjl" ,
            "neurodefientsonst" ,"gradneudefi" ,"komplikat" ,"nervenlaesion" ,"karotverschluss" ,
            "wundinfektion" ,"komplikatsonst" ,"cholestanamn" ,"praeopgstein" ,"praeopgstroe" ,
            "praeopgstson" ,"praeopgstmrcp" ,"praeopgstct" ,"praeopgsterc" ,"praeopgstsonst" ,
            "steinex" ,"entzzakutjn" ,"entzzakklin" ,"entzzakleuko" ,"entzzaktemp" ,
            "entzzaksono" ,"cholestdiagn" ,"cholestabklaerung" ,"cholestdroe" ,"cholestdsono" ,
            "cholestdercp" ,"cholestdmrcp" ,"cholestdct" ,"cholestdsonst" ,"optechniknotes" ,
            "optechniknotesvorg" ,"inopgallgangu" ,"gallblasstei" ,"gallgangstei" ,"gallgstentfe" ,
            "gallgstbelas" ,"hydrops" ,"akutentzuend" ,"empyem" ,"gallblaperfo" ,
            "schrumpfgalb" ,"sonstiges" ,"histbefundveranl" ,"eingrspezkom" ,"eingrspezk09" ,
            "eingrspezokklu" ,"eingrspezk05" ,"zystikusstumpfinsuff" ,"eingrspezresi" ,"eingrspezsonst" ,
            "pokomplikat" ,"pneumonie" ,"kardvaskkomp" ,"thrombosen" ,"lungembolie" ,
            "harnwegsinf" ,"sonstkomplik" ,"reinterventchol" ,"prentzzakut" ,"praeopcdc" ,
            "auffaelbefun" ,"entzakut" ,"phlegmonoes" ,"perforation" ,"abszess" ,
            "sonstauffbef" ,"histoljn" ,"histbefund" ,"histauff" ,"entzzakut" ,
            "entzzchron" ,"entzperforat" ,"sonsthistbef" ,"pokomplikatspez" ,"spezintrapostkoorgan" ,
            "haematblutun" ,"spezintrapostkosonstige" ,"postopwundinfektion" ,"postopcdc" ,"aufndiag" ,
            "arthernie" ,"geschwrepon" ,"geschwirrepon" ,"allgemeinanajleer" ,"regionalanaejleer" ,
            "lokalanaejleer" ,"opkonvention" ,"opendoskopis" ,"implantat" ,"leistenopkind" ,
            "opverfahren" ,"eingrspezk02" ,"eingrspezk03" ,"eingrspezk04" ,"eingrspezk0nerv" ,
            "eingrspezk01" ,"eingrspezk06" ,"eingrspezk07" ,"reintervent" ,"praeopkath" ,
            "harnverhalt" ,"rhbestpraeop" ,"restharnprae" ,"ipsserhoben" ,"ipss" ,
            "ipsslerhoben" ,"ipssl" ,"sononieren" ,"sonoblase" ,"sonoprostata" ,
            "prostavolu" ,"prostawert" ,"urinstaprae" ,"serumkreatin" ,"serkreaerho" ,
            "psaserum" ,"psaerhoeht" ,"uroflowprae" ,"miktvolprae" ,"maxharnprae" ,
            "urodyprae" ,"tursyndrom" ,"blutung" ,"harnweginfek" ,"oprenrkoa" ,
            "rhbestpostop" ,"restharnpost" ,"kathentlassu" ,"uroflowpost" ,"miktvolpost" ,
            "maxharnpost" ,"rgewichtbest" ,"rgewicht" ,"histunters" ,"karzinom" ,
            "aufndatum" ,"entldatum" ,"voropgleich" ,"kontralatovar" ,"iopkompjn" ,
            "iopkomplblase" ,"iopkomplharnl" ,"iopkomplurethra" ,"iopkompldarm" ,"iopkompluterus" ,
            "iopkomplgefnerv" ,"iopkompllager" ,"iopkomplorgan" ,"iopkomplandere" ,"histol" ,
            "assblassentl" ,"wieeinmalkath" ,"transdauerkath" ,"suprapubdauerkath" ,"assblassentldauer" ,
            "lnrmehrling" ,"ctgkontrolle" ,"ctgextern" ,"ctgintern" ,"blutgasfetal" ,
            "bgfetalbexc" ,"bgfetalph" ,"lage" ,"gebdauer" ,"entbindmodus" ,
            "opentbind" ,"antibiotsectio" ,"notsectio" ,"notsectioind" ,"eezeit" ,
            "paedvor" ,"paednach" ,"abstpaedgeb" ,"abstpaedaufn" ,"gebdatumk" ,
            "abstgebterm" ,"popavwdauerm" ,"gebquartalk" ,"gebdatumgeb" ,"abstkortigeb" ,
            "gebzeit" ,"gebortkn" ,"gebortkblandn" ,"geschlechtk" ,"apgar1" ,
            "apgar5" ,"apgar10" ,"kg" ,"kopfumfang" ,"allgemeinanajn" ,
            "blutgasnabel" ,"bgnabelbexc" ,"bgnabelph" ,"volumensubst" ,"pufferung" ,
            "maskenbeatm" ,"o2anreich" ,"cribfehlbild" ,"morbiditaet" ,"totgeburt" ,
            "totvoraufn" ,"totzeitpunkt" ,"ernaehrentl" ,"verlkindklin" ,"entldatumk" ,
            "entlquartalk" ,"entlwochtagk" ,"popavwdauerk" ,"abstentlgeb" ,"entlzeit" ,
            "entldiagk" ,"entlgrundk" ,"nichtspezentlgrundk" ,"ausliknrkh" ,"tod7tage" ,
            "todesursach" ,"todesdatumk" ,"absttodk" ,"nnamemutternv" ,"vnamemutternv" ,
            "standortidicd" ,"gebnummer" ,"anzmehrlinge" ,"versstufe" ,"aufnzeit" ,
            "aufndiag2" ,"plz4stellig" ,"plz3stellig" ,"anzssvorher" ,"anzssvorhlg" ,
            "anzssvorhtg" ,"ssbefunde" ,"ssbefund" ,"anzvorsorge" ,"diagtestgestadiab" ,
            "diagtestauffaellig" ,"kgerstunt" ,"gebtermin" ,"tragzeitklin" ,"aufnahmeart" ,
            "mmweite" ,"lungenreif" ,"aufnctg" ,"gebrisiken" ,"gebrisiko" ,
            "gebeinleit" ,"wehenmittsp" ,"episiotomie" ,"dammrissgrad" ,"hysterektom" ,
            "sepsis" ,"fieber" ,"anaemie" ,"wundinfabsze" ,"entldiag2" ,
            "osteosyn" ,"coxarthrose" ,"frakturereig" ,"frakturdatum" ,"zeitpunktfraktur" ,
            "frakturlokal" ,"femurfraktu" ,"antithrombmitteljn" ,"artmedthrombagghemm" ,"artmedvitkantjn" ,
            "artmeddoaknoakjn" ,"artmedsonst" ,"gehstrecke" ,"gehhilfen" ,"praeopminutenmin1" ,
            "opzeit" ,"implantatfehllage" ,"implantatdslokationjn" ,"revwundsekr" ,"wunddehiszenzjn" ,
            "nekrosewund" ,"gehstreckeentl" ,"gehhilfeentl" ,"entlkomplexbehand" ,"komplexbehandlung" ,
            "apoplexzp" ,"gelenkinfektzp" ,"kardvaskkompzp" ,"lungemboliezp" ,"mechankomplzp" ,
            "niereninsuffizienzzp" ,"pneumoniezp" ,"thrombosenzp" ,"simultaneingkontra" ,"schmerzen" ,
            "voropknie" ,"osteophytenk" ,"gelenkspaltk" ,"sklerosek" ,"deformk" ,
            "antibioproph" ,"poroentgen2ebenen" ,"implantatfehllageknie" ,"implantatdslokation" ,"patellafehlstellungjl" ,
            "gefaesslaesion" ,"nervenschaden" ,"fraktur" ,"sonstkomplikspez" ,"poneutrnulbe" ,
            "postopexflexknie1" ,"postopexflexknie2" ,"postopexflexknie3" ,"selbstgeh" ,"selbstgehvorop" ,
            "selbstvers" ,"selbstversvorop" ,"adjutherapieplanung" ,"arterkrank" ,"erstoffeingriff" ,
            "erstoffeingriffbr" ,"tastbarmammabefund" ,"klinlymphbef" ,"mikrokalk" ,"praehistdiagsicherung" ,
            "praehistbefund" ,"praeicdo3" ,"ausganghistbefund" ,"abstausganghistbefund" ,"quartalausganghistbefund" ,
            "ki67jn" ,"praethinterdisztherapieplan" ,"praeoptumorth" ,"abstdiaggespr" ,"quartaldiaggespr" ,
            "posthistbefund" ,"posticdo3" ,"postdcis" ,"optherapieende" ,"tnmptmamma" ,
            "tnmpnmamma" ,"gesamttumorgroesse" ,"multizentrizitaet" ,"r0resektion" ,"sicherabstand" ,
            "notwopsr0eigen" ,"bet" ,"axlkentfomark" ,"slkbiopsie" ,"idbogenfeldmutter" ,
            "praeopmarkierung" ,"radiosonographie" ,"statusleapsy" ,"bsnrambulant" ,"versichertenstatusgkvamb" ,
            "gruppenth" ,"kjpsyt" ,"thbegvorrl" ,"dauerth" ,"endrltp" ,
            "quartalenddatum" ,"alterzubeg" ,"ebm" ,"lfdnrtds" ,"ortleapsy" ,
            "geschlechtdek" ,"symptomatik" ,"anamnbiog" ,"komorbpsy" ,"komorbsom" ,
            "anamnmedi" ,"behandgesch" ,"funkteinsch" ,"lebensquali" ,"substmiss" ,
            "suizidal" ,"motivation" ,"passung" ,"diagsonst" ,"diagtest" ,
            "diagteststand" ,"mondiagteststand" ,"psychometr" ,"monpsychometr" ,"diagtestgru" ,
            "interview" ,"moninterview" ,"interviewgru" ,"theraziel" ,"therazieldok" ,
            "dimension" ,"mondimension" ,"therazielerr" ,"montherapiezielerr" ,"therazielanp" ,
            "montherazielanp" ,"diagtestvl" ,"diagteststandvl" ,"mondiagteststandvl" ,"psychtestvl" ,
            "monpsychtestvl" ,"diagtestgruvl" ,"interviewvl" ,"moninterviewvl" ,"interviewgruvl" ,
            "anderele" ,"hausarztvers" ,"austauschha" ,"ergebnisdoku" ,"grundaustausch" ,
            "psymitbehandl" ,"austauschfa" ,"ergebnisdokufa" ,"grundaustauschfa" ,"rehamitbehandl" ,
            "austauschkli" ,"ergebnisdokureha" ,"grundaustauschreha" ,"medi" ,"austauschmedi" ,
            "ergebnisdokumed" ,"grundaustauschmed" ,"anderethera" ,"austauschthera" ,"ergebnisdokuthera" ,
            "grundaustauschthera" ,"instmitbehandl" ,"austauschinst" ,"ergebnisdokuinst" ,"grundaustauschinst" ,
            "hauskp" ,"austauschhauskp" ,"ergebnisdokuhkp" ,"grundaustauschhkp" ,"prueftv" ,
            "pruefdim" ,"mondatdim" ,"pruefzie" ,"mondatzie" ,"anpazie" ,
            "monanpazie" ,"grundtv" ,"ansmas" ,"pruefpg" ,"rezpro" ,
            "ansmasfa" ,"ansbeh" ,"ansinst" ,"ansle" ,"grubee" ,
            "ergdim" ,"monergdim" ,"erhzie" ,"monerhzie" ,"transfusion" ,
            "strepsepsis" ,"sonstsepsis" ,"akutanaemie" ,"akutperitonitis" ,"sonstperitonitis" ,
            "leberabszess" ,"perforgalleng" ,"fistelgalleng" ,"aufnfachabt" ,"monataufn" ,
            "aufngrund" ,"nichtspezaufngrund" ,"monatentl" ,"vwdauerstunden" ,"diabetestyp1u2" ,
            "mobilitaet" ,"mobilitaetmz" ,"mobilitaetv" ,"infektion" ,"infektionpneu" ,
            "infektionards" ,"demenz" ,"inkontinenz" ,"untergewicht" ,"adipositas" ,
            "sonsterkrankung" ,"sonsterkrankungpneu" ,"dauerbeatmung" ,"lfdnrdek" ,"hoechstgraddek" ,
            "seitenlokalisation" ,"poa" ,"statusle" ,"artleamb" ,"therapiestatus" ,
            "beginnnierenersatzth" ,"beginnnierenersatzthnv" ,"patientneu" ,"zugrundnierenerkr" ,"verlaufsdat" ,
            "kompldial" ,"komplmech" ,"komplinfektion" ,"refdial" ,"refdialdatum" ,
            "albumin" ,"albuminnv" ,"haemoglobin" ,"haemoglobinnv" ,"ferritin" ,
            "ferritinnv" ,"transferrin" ,"transferrinnv" ,"creaktprotjnu" ,"creaktprot" ,
            "esf" ,"wochendosis" ,"wesenterg" ,"lfdnrdial" ,"dialorga" ,
            "dialverf" ,"alteramb" ,"artzugang" ,"prozdauer" ,"lfdnrverlauf" ,
            "infoohnenet" ,"infohaemo" ,"infoperitoneal" ,"infoheim" ,"infotx" ,
            "infonls" ,"eval" ,"abstdialeval" ,"evaljahr" ,"beratung" ,
            "besprochnein" ,"wartelistaufn" ,"komorb" ,"koroherzk" ,"herzinsuff" ,
            "verschlkr" ,"cerebroerk" ,"aufnhypertonie" ,"diabetjn" ,"mrejn" ,
            "hepatitis" ,"hiv" ,"malignomjn" ,"demenzjn" ,"depression" ,
            "sonsterkr" ,"txjn" ,"vortxdatum" ,"vortxdatumnv" ,"lfdnrwe" ,
            "artwe" ,"beginnwe" ,"endewe" ,"endewenv" ,"dialursende" ,
            "endedial" ,"lfdnraort" ,"zuganghch" ,"aufnnyhaerweitertklappen" ,"anginapectorhch" ,
            "aufnbefundinfarkt" ,"aufnbefundschockkardiogen" ,"aufnbefundreanimation" ,"systpulmdr" ,"systpulmdrnv" ,
            "aufnrhythmus" ,"aufnbefundsmtraeger" ,"lvef" ,"koroangbefund" ,"hauptstammstenose" ,
            "pcihch" ,"pcidatum" ,"voropanzahl" ,"infektionakuthch" ,"avk" ,
            "avkperipher" ,"avkhirnversorgend" ,"avkaortenaneurysma" ,"avksonstige" ,"lungenerkrankungen" ,
            "neurologischeerkrankungen" ,"rankinschlaganfall" ,"infarktpostop" ,"reeing" ,"endokard" ,
            "perikardtampost" ,"blutschwpost" ,"mediastinitis" ,"cerebroereignis" ,"abstopzerebov" ,
            "cerebroereignisdauer" ,"rankinentl" ,"gefkomplikat" ,"komplinfekt" ,"sternum" ,
            "gefruptur" ,"dissektion" ,"ischaemiejl" ,"avfistel" ,"zugkomplsonst" ,
            "komplmechjn" ,"leckage" ,"lfdnrkc" ,"zugangkc" ,"lfdnrmke" ,
            "zugangmke" ,"konvereingriff" ,"koronarchirurgie" ,"aortenklappe" ,"mitreing" ,
            "weiteingr" ,"trikusp" ,"pulmkl" ,"vhsept" ,"vhabl" ,
            "herzng" ,"herzohrv" ,"interpci" ,"weiteingrsonst" ,"aufnbefundbeatmung" ,
            "dringlichkeit" ,"nitrateiv" ,"troponin" ,"inotropeiv" ,"kreislaufunterstuetzung" ,
            "devicefehlpos" ,"gefverschlnr" ,"aortdissektion" ,"aortregurgitation" ,"annulusruptur" ,
            "ruptherzh" ,"perikardtampo" ,"lvdekompensation" ,"hirnembolie" ,"rhythmusstoerung" ,
            "deviceembolisation" ,"vaskkomplikat" ,"lowcard" ,"blutschw" ,"exitus" ,
            "lowcardth" ,"konversion" ,"wechseing" ,"treppensteigen" ,"opschlueausl" ,
            "treppensteigenentl" ,"prothluxationzp" ,"lfdnrerstimp" ,"vorophueftee" ,"lfdnrfraktur" ,
            "vorophueftef" ,"initialacetab" ,"arteingriffhue" ,"lfdnrwechselop" ,"implantatbruch" ,
            "abrieb" ,"implantatfehllagepfanne" ,"implantatfehllageschaft" ,"lockerungpfanne" ,"lockerungschaft" ,
            "gelenkpfannenentzuend" ,"etarttxe" ,"eteinwtx" ,"etartqse" ,"eteinwqs" ,
            "einwbas" ,"einwtxreg" ,"einwtxregaufk" ,"txdatum" ,"monattx" ,
            "fuerhebdatum" ,"abstfuerhebungsdatumtxdatum" ,"monatfuerhebung" ,"artfu" ,"fujahr" ,
            "fuabstossreakbehandl" ,"fuabstossreak" ,"todesdatum" ,"absttodtxdatum" ,"monattod" ,
            "futodesursach" ,"fucyclosporin" ,"futacrolimus" ,"fuazathioprin" ,"fumycophenolat" ,
            "fucortison" ,"futorinhibitor" ,"fuimmunsuppand" ,"grunderkrank" ,"diabeteshtx" ,
            "voropthorakaljn" ,"vorophtx" ,"voroptah" ,"voropkch" ,"voropaokl" ,
            "voropvitium" ,"voropsonst" ,"anzvorop" ,"anzvoropunb" ,"voropdatum" ,
            "abstvorop" ,"abstvoropgebdatum" ,"htxjn" ,"hepatitisb" ,"hepatitisc" ,
            "blutgruppe" ,"rhesusfaktor" ,"vadtahjn" ,"warteliste" ,"todesursachemp" ,
            "entlvadtah" ,"lfdnrvadtah" ,"eingriffmku" ,"zielstellung" ,"herzinsuffop" ,
            "gepleinsatzdauer" ,"intermacs" ,"lvejekfraktion35" ,"gehtest" ,"maxo2aufnahme" ,
            "stataufnahme12m" ,"herzinsuffmedik" ,"opdatumvadtah" ,"poopvwdauervadtah" ,"monatopvadtah" ,
            "opschluesselvadtah" ,"pumpsystem" ,"lagevadtah" ,"artsystem" ,"abbruchvadtah" ,
            "neurodysfunktion" ,"fehlfnktvadtah" ,"rechtsherzversag" ,"pra" ,"dringlichkeithtx" ,
            "cascore" ,"lungefwidstwert" ,"induktherapie" ,"inicyclosporin" ,"initacrolimus" ,
            "iniazathioprin" ,"inimycophenolat" ,"inicortison" ,"initorinhibotor" ,"iniimmunsuppand" ,
            "alterspenhtx" ,"geschlechtspen" ,"kgroessespen" ,"kgewichtspen" ,"blutgruppespen" ,
            "rhesusfaktorspen" ,"todesursachespen" ,"katecholamin" ,"ckwert" ,"ckmbwert" ,
            "herzstillstand" ,"hypotensperiod" ,"koronarangio" ,"organqualitaetentn" ,"ocsystem" ,
            "kategoriespenderorgan" ,"hfadatum" ,"orgentdatum" ,"haematokritwert" ,"monatop" ,
            "abbruchtx" ,"organqualitaettrans" ,"ischaemiezeitkalt" ,"entlcyclosporin" ,"entltacrolimus" ,
            "entlazathioprin" ,"entlmycophenolat" ,"entlcortison" ,"entltorinhibitor" ,"entlimmunsuppand" ,
            "anzabstossreak" ,"anzabstossreakunb" ,"rupturquasehnezp" ,"arteingriffknie" ,"kasseiknr2stellensp" ,
            "versichertenstatusgkvsp" ,"etarttxs" ,"etartqss" ,"kgewicht" ,"lebersegment1" ,
            "lebersegment2" ,"lebersegment3" ,"lebersegment4" ,"lebersegment5" ,"lebersegment6" ,
            "lebersegment7" ,"lebersegment8" ,"lebergewicht" ,"claviendindo" ,"gallenwegskompl" ,
            "sekwundheilg" ,"ileus" ,"leberversagenakut" ,"thrombose" ,"pokosonst" ,
            "ltxspender" ,"dominotx" ,"lsdatum" ,"monatls" ,"abstfuerhebungsdatumlsdatum" ,
            "artfuempf" ,"absttodlsdatum" ,"bilirubinmgdl" ,"bilirubinmoll" ,"bilirubinnb" ,
            "gammagt" ,"gammagtnb" ,"komplfu" ,"claviendindonb" ,"narbenhernie" ,
            "leberkompl" ,"iabdokomp" ,"erftransleb" ,"txdatumspender" ,"absttxdatumspenderlsdatum" ,
            "monattxspender" ,"entldiageltr" ,"todesursacheltx" ,"angebotzentrum" ,"eturgency" ,
            "inr" ,"dialysejn" ,"exceptmeldzugew" ,"exceptmeld" ,"exceptmeldbegruend" ,
            "standexception" ,"spendertypltx" ,"alterspen" ,"indikltx" ,"hcc" ,
            "lebertransmultivis" ,"hccex" ,"spenderorgan" ,"ischaemiezeitkaltmin" ,"claviendindo3" ,
            "artfuspen" ,"hccvortx" ,"hccrezidiv" ,"grunderkranklu" ,"tracheotomieentl" ,
            "fev1neu" ,"fev1nb" ,"lutxtodesursache" ,"eturgencylu" ,"lascore" ,
            "praeopbeatmung" ,"torinhibitor" ,"artspende" ,"beatmungspen" ,"retransplant" ,
            "monatvortx" ,"abstvortxdatum" ,"lutxart" ,"lutxsimultanop" ,"ischaemiezeitrechts" ,
            "ischaemiezeitlinks" ,"lutxfutodesursach" ,"fev1maxneu" ,"fev1aktneu" ,"zuqsmodul" ,
            "artlemds" ,"dokinstidenteinginst" ,"kasseiknr2stellenmds" ,"vstatusgkvmds" ,"kasseiknr2stellenmdssp" ,
            "vstatusgkvmdssp" ,"standortidaufn" ,"nbsnrambulant" ,"ebmpci" ,"versstufeaufnkh" ,
            "mehrlingsgeburt" ,"gestalter" ,"gestaltertage" ,"gebdatum" ,"ltentl" ,
            "alterstunden" ,"gebdatumneo" ,"gebort" ,"transportneo" ,"therapieverzicht" ,
            "kindverst" ,"ltaufn" ,"aufnahmedatinpaed" ,"ltaufpaed" ,"abstaufnahmepaed" ,
            "aufnahmeuhrzeitpaed" ,"aufnahme" ,"aufngew" ,"aufnku" ,"aufnkunb" ,
            "aufntemp" ,"aufntempnb" ,"angeberkrank" ,"artderfehlbildung" ,"sono" ,
            "ivhaem" ,"ivhpvhaufnahme" ,"pvl" ,"pvlaufnahme" ,"augenunt" ,
            "datumunt" ,"rop" ,"ropaufnahme" ,"o2gabe" ,"sauerbeginn" ,
            "ltsauerbeginn" ,"sauerende" ,"ltsauerende" ,"beatmung" ,"beatbeginn" ,
            "ltbeatbeginn" ,"beatende" ,"ltbeatende" ,"beatendecpap" ,"ltbeatendecpap" ,
            "pneumoatmung" ,"ptort" ,"ptbehandl" ,"bpd" ,"statusbpd" ,
            "asphyxie" ,"hie" ,"infektiondatum" ,"pneumonieneo" ,"abstpneugebdat" ,
            "enterokolitis" ,"necaufnahme" ,"fipsip" ,"statusaufnahme" ,"hoerscrn" ,
            "oprop" ,"opnec" ,"opfipsip" ,"hydroz" ,"vwdauerneo" ,
            "abstaufnentl" ,"entlgew" ,"entlku" ,"entlkunb" ,"sauerentl" ,
            "auslkhverleg" ,"claviendindo2" ,"reoperforderlich" ,"entldialyse" ,"postopkreat" ,
            "andpostopkreat" ,"quotalbuminkrea" ,"albuminl30" ,"albuminl" ,"entlhypertonie" ,
            "todesursachenls" ,"entldialysefu" ,"albuminl30nlsfu" ,"entlhypertonienlsfu" ,"indiknnh" ,
            "dispochronsinu" ,"ct" ,"kernspin" ,"roentgenkonv" ,"sonstdiagnostik" ,
            "revisopjn" ,"opdiag" ,"eingriffumfang" ,"xseitig" ,"opopthilfe" ,
            "blutungtranspflicht" ,"blutlokal" ,"duraverletz" ,"laesionaugmusk" ,"haematretrobulb" ,
            "laesionsehnerv" ,"hirnverletz" ,"laesionacarotint" ,"icdschlueausl" ,"nwidiagdatum" ,
            "postopkiss" ,"mikrobiountersuchjn" ,"itstage" ,"osprealisiert" ,"kontraindikospjur" ,
            "schrwillensbekundverst" ,"muendlwillensbekundverst" ,"ablehnungangeh" ,"fehlendefreigabestaats" ,"osprealisiertsonst" ,
            "medkontraindikat" ,"kreislaufversagen" ,"hirntodfeststelleingeleit" ,"hirntodfeststellabgeschl" ,"kreislaufvers" ,
            "kein2teruntersucher" ,"keineappzusatzdiagn" ,"hirntodfeststellabgeschlsonst" ,"angehoerigengespraech" ,"fehlendepersonalien" ,
            "fehlendeangehoerige" ,"angehoernichterreicht" ,"frageunzumutbar" ,"angehoerigengespraechsonst" ,"nameinexp" ,
            "landexp" ,"artle" ,"znbypass" ,"ejektionsfraktion" ,"zeitinfarkt" ,
            "ppinfarktdatum" ,"zeitschlaganfall" ,"ppanfalldatum" ,"postprozcabgop" ,"ppcabgdatum" ,
            "postproztransfusion" ,"pptransfusiondatum" ,"aneurpp" ,"aneurppdatum" ,"lfdnrkoro" ,
            "indikkoro" ,"opschluekoro" ,"lfdnrpci" ,"indikptca" ,"stemihd" ,
            "opschlueptca" ,"pcistamm" ,"pcilad" ,"pcircx" ,"pcirca" ,
            "ischpass" ,"stenosegrad" ,"stenosegradnb" ,"intrakorobg" ,"relmess" ,
            "ptcamerkmale" ,"pcikomplgv" ,"pcikbypass" ,"pciungeschhs" ,"pciostiumst" ,
            "pciletztgef" ,"pcistentsten" ,"bifur" ,"pcisonst" ,"interventstemi" ,
            "doorballoonbek" ,"doordatum" ,"doorzeit" ,"balloondatum" ,"balloonzeit" ,
            "koronarsyndr" ,"reanimkoro" ,"anginapector" ,"antiangth" ,"ischaemiezei" ,
            "vordiag" ,"prozbeginnschock" ,"artprozedur" ,"dringlichproz" ,"dialyse" ,
            "fibrinolyse" ,"zugang" ,"intraprozereignis" ,"sonstigeereignisse" ,"aufnvonstatpflege" ,
            "aufnvonandkh" ,"chronbettlaeg" ,"aufninvbeatm" ,"aufnmental" ,"aufnatemfreq" ,
            "aufnatemfrequnb" ,"aufnrrsyst" ,"aufnrrdiast" ,"o2initial" ,"aufno2saettig" ,
            "o2saettigo2gabe" ,"o2saettigbeatm" ,"antimikrobiell" ,"mobilisation" ,"maschinellebeatmung" ,
            "dokutherapieverzicht" ,"abstaufneintrpall" ,"abstentleintrpall" ,"entlmental" ,"entlnahrungoralenteral" ,
            "entlatemfreq" ,"entlherzfreq" ,"entltemperat" ,"entlo2saettig" ,"entlrrsyst" ,
            "vorerkrankdiabetes" ,"dauerinsulin" ,"nierenersatzth" ,"eturgencypn" ,"entlinsulinfrei" ,
            "todesursachentx" ,"kombtransniere" ,"einzeldoppeltx" ,"retransplantniere" ,"niereopzahl" ,
            "spendertyp" ,"kreatininwertspmgdl" ,"kreatininwertspmoll" ,"ischaemiezeitkaltniere" ,"ischaemiezeitkaltpank" ,
            "funktaufntransentl" ,"funktaufntranspostop" ,"anzpostopdialyse" ,"dauerdialyse" ,"claviendindo4" ,
            "entntransplerfjn" ,"ursachenpntx" ,"rejektion" ,"rejektbiops" ,"fuzeitp" ,
            "edtatod" ,"transplantatvers" ,"transplantatversdatum" ,"absttransplantatversdatum" ,"monattransplantatvers" ,
            "transplantatversurs" ,"rejektionfu" ,"transplantatverspankreas" ,"transplantatversdatumpank" ,"absttransplantatversdatumpank" ,
            "monattransplantatverspank" ,"land" ,"verst" ,"entlfachabt" ,"abstaufndatsepdat" ,
            "sepdatub" ,"screeningrisiko" ,"screenunb" ,"qsofascreen" ,"news2screen" ,
            "qsofanews2screen" ,"abstaufndatqsofadat" ,"qsofadatunb" ,"qsofascore" ,"qsofascoreunb" ,
            "abstaufndatnews2dat" ,"news2datunb" ,"news2score" ,"news2scoreunb" ,"sofa" ,
            "abstaufndatsofadat" ,"sofadatunb" ,"sofascore" ,"sofascoreunb" ,"sepantib" ,
            "abstaufndatsepantibdat" ,"sepantibdatunb" ,"sepblut" ,"abstaufndatsepblutdat" ,"abstsepantibblut" ,
            "sepblutdatunb" ,"sepblutabn" ,"sepblutabnunb" ,"sepblutpos" ,"abstaufndatsepblutposdat" ,
            "abstsepblutdatpos" ,"sepblutposdatunb" ,"zuverleg" ,"stimbeduerf" ,"stimbeduerfventrikulaer" ,
            "intraventrikleitstoericd" ,"indikation" ,"neuromon" ,"sep" ,"mep" ,
            "eeg" ,"oxymetrie" ,"wachmon" ,"neuromonsonst" ,"opverfahren171" ,
            "gastroblutung" ,"niereninsuffizienzjl" ,"delirsympt" ,"erfassgsturzrisiko" ,"praevmassnahmen" ,
            "versorgpoly" ,"mammographiescreendiag" ,"gradingjn" ,"hormrezstat" ,"her2jn" ,
            "tumortherapieempf" ,"graddcis" ,"tnmgmamma" ,"rezeptorstatus" ,"her2neustatus" ,
            "sentinellkeingriff" ,"ambpt" ,"ebmapsy" ,"icdapsy" ,"pod" ,
            "aortenklappenstenose" ,"akinsuffizienz" ,"medikth" ,"vhflimm" ,"revask" ,
            "sitzproth" ,"ergebnis" ,"reanimpostop" ,"nierenvers" ,"aneurysma" ,
            "entlasssmtraeger" ,"morph" ,"segelprolaps" ,"fibrverd" ,"verk" ,
            "veget" ,"kommis" ,"fldosis" ,"fldosisunb" ,"kmmenge" ,
            "keinkm" ,"eimplmechvers" ,"neutralnullpraeop" ,"praeopexflex1" ,"praeopexflex2" ,
            "praeopexflex3" ,"praeabaddukt1" ,"praeabaddukt2" ,"praeabaddukt3" ,"praerotation1" ,
            "praerotation2" ,"praerotation3" ,"osteophytenh" ,"gelenkspalth" ,"skleroseh" ,
            "deformh" ,"rheumatformenkreis" ,"larsen" ,"femurnekr" ,"femurnekroarco" ,
            "offenendoluxation" ,"perifraktur" ,"periproacfrak" ,"folgeop" ,"schmerzenwechsel" ,
            "entzzeichen" ,"mikrobiountersuch" ,"roentgenbefund" ,"periprothfraktur" ,"prothluxatio" ,
            "knochendefektpfanne" ,"knochendefektfemur" ,"ossifikation" ,"spezroentjl" ,"neutralnullentl" ,
            "postopexflex1" ,"postopexflex2" ,"postopexflex3" ,"knieschlitten" ,"gelenkintakt" ,
            "gonarthrose" ,"fehlstellungen" ,"ostenekr" ,"instabgelenk" ,"opintgefaesslaesion" ,
            "nerventl" ,"entstandfraktur" ,"rupturquasehne" ,"patellafraktur" ,"implantatwandjl" ,
            "lockerfemur" ,"lockertibia" ,"lockerpatella" ,"substanzverlfemurjl" ,"substanzverltibiajl" ,
            "instabseitenbaender" ,"zunarthrschlprothjl" ,"patellanekrose" ,"patellaluxation" ,"patellaschmerz" ,
            "herzpause" ,"avknotendiag" ,"neurokardiodiag" ,"chronotrinkomp" ,"fldosissmicd" ,
            "keinedl" ,"aggregatproblem" ,"asagartvor" ,"asonve2artvo" ,"khkdefi" ,
            "abstandmyoinfdefi" ,"indexereig48h" ,"brug1ekg" ,"riskherztod" ,"riskherztodnb" ,
            "wpwsyndrom" ,"epu" ,"epu2" ,"vorausstimbeduerfatrial" ,"mechkreislunterstuetz" ,
            "abstkreislaufuntdatum" ,"monatkreislaufunt" ,"kreislaufuntdatum" ,"diagnose" ,"interventionsziel" ,
            "fldosisproduktbekannt" ,"fldosisprodukt" ,"infonet" ,"infoja" ,"infojna" ,
            "infojnaper" ,"infojnaheim" ,"infojnatx" ,"infojnls" ,"sonstmedik" ,
            "graftsanzahl" ,"graftsitalinks" ,"graftssonstige" ,"beschw" ,"vitium" ,
            "insuff" ,"eroa" ,"eroanv" ,"rvol" ,"rvolnv" ,
            "venac" ,"venacnv" ,"lvesd" ,"lvesdnv" ,"mkoeffn" ,
            "mkoeffnnv" ,"thromb" ,"flailleaflet" ,"ruptpapil" ,"koaptlueck" ,
            "riskbegl" ,"riskembolie" ,"riskhaemdyn" ,"kasseiknr2stellentxfu" ,"versichertenstatusgkvtxfu" ,
            "eteinwtxe" ,"eteinwqse" ,"etarttxeprim" ,"eteinwtxprim" ,"etartqseprim" ,
            "eteinwqsprim" ,"etarttxsprim" ,"etartqssprim" ,"kasseiknr2stellenlsfu" ,"versichertenstatusgkvlsfu" ,
            "eteinwtxs" ,"eteinwqss" ,"ischaemiezeitkaltstd" ,"gefaessthrom" ,"ppthrombosedatum" );

    /**
     * Adds to containedFieldNames each name from fieldNames that occurs as a tag start in this
     * line, keeping insertion order and skipping names already present. Tags split across lines,
     * or written with a tab or line break right after the name, are not detected.
     */
    private void getcontainedFieldNamesXml(List<String> containedFieldNames, String xml, List<String> fieldNames) {
        // Locale.ROOT keeps lowercasing independent of the default locale, so ASCII names always
        // compare as expected.
        String lowerCaseXml = xml.toLowerCase(Locale.ROOT);

        for (String fieldName : fieldNames) {
            String lowerCaseFieldName = fieldName.toLowerCase(Locale.ROOT);

            // The six patterns accept a tag with no prefix ("<name" followed by space, ">" or "/")
            // and a prefixed tag (":name" followed by the same). Example: "<ns:plz x=" matches plz
            // through ":plz ", while "<plzx>" does not match plz.
            if (lowerCaseXml.contains("<" + lowerCaseFieldName + " ")
                    || lowerCaseXml.contains("<" + lowerCaseFieldName + ">")
                    || lowerCaseXml.contains("<" + lowerCaseFieldName + "/")
                    || lowerCaseXml.contains(":" + lowerCaseFieldName + " ")
                    || lowerCaseXml.contains(":" + lowerCaseFieldName + ">")
                    || lowerCaseXml.contains(":" + lowerCaseFieldName + "/")) {

                // The list receives the name as spelled in fieldNames, not as written in the XML,
                // so later searches use the list's lowercase spelling.
                if (!containedFieldNames.contains(fieldName)) {
                    containedFieldNames.add(fieldName);
                }
            }
        }
    }

    /**
     * Returns every element in the document whose local name equals nameNeeded, ignoring case and
     * namespace prefix.
     */
    private NodeList getNodesByName(Document xmlDoc, String nameNeeded) {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // XPath 1.0 has no lower-case function, so translate maps A to Z onto a to z; letters
            // outside ASCII are not folded. The name is lowercased before being put into the
            // string literal, so both sides compare in lowercase.
            String expression = "//*[translate(local-name(),'ABCDEFGHIJKLMNOPQRSTUVWXYZ','abcdefghijklmnopqrstuvwxyz')='" + nameNeeded.toLowerCase(Locale.ROOT) + "']";
            return (NodeList) xpath.evaluate(expression, xmlDoc, XPathConstants.NODESET);
        } catch (Exception exc) {
            // On any XPath failure the fallback matches the qualified tag name exactly and
            // case-sensitively, so prefixed or differently cased elements are then not found.
            return xmlDoc.getElementsByTagName(nameNeeded);
        }
    }

    /**
     * Returns the value of the attribute whose local name equals attributeNeeded ignoring case,
     * otherwise the value of item 0 of the attribute map, or "" when the node has no attributes.
     */
    private String getAttributeByNameOrFirst(Node node, String attributeNeeded) {
        NamedNodeMap attrs = node.getAttributes();
        // Guards item(0) below; without this check an element without attributes would cause a
        // NullPointerException on the fallback.
        if (attrs == null || attrs.getLength() == 0) {
            return "";
        }

        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            // getLocalName strips a namespace prefix, so an attribute written as p:ort matches
            // "ort".
            if (attributeNeeded.equalsIgnoreCase(getLocalName(attr))) {
                return attr.getNodeValue();
            }
        }
        // Reached when no attribute carries the wanted name; which attribute is item 0 depends on
        // the DOM's NamedNodeMap ordering.
        return attrs.item(0).getNodeValue();
    }

    /**
     * Writes value into the same attribute that getAttributeByNameOrFirst would read, and does
     * nothing for a node without attributes.
     */
    private void setAttributeByNameOrFirst(Node node, String attributeNeeded, String value) {
        NamedNodeMap attrs = node.getAttributes();
        if (attrs == null || attrs.getLength() == 0) {
            return;
        }

        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            if (attributeNeeded.equalsIgnoreCase(getLocalName(attr))) {
                attr.setNodeValue(value);
                return;
            }
        }
        // Fallback mirrors the getter, so a read followed by a write with the same name always
        // touches one and the same attribute.
        attrs.item(0).setNodeValue(value);
    }

    /**
     * Gives the name without prefix for both namespace-aware and plain DOM nodes, and "" for null.
     */
    private String getLocalName(Node node) {
        if (node == null) {
            return "";
        }
        // Nodes created by a namespace-aware parser carry a local name; other DOM node types may
        // return null here.
        String localName = node.getLocalName();
        if (localName != null && !localName.isEmpty()) {
            return localName;
        }
        String nodeName = node.getNodeName();
        int colonPos = nodeName.indexOf(':');
        // Example: "xsi:type" gives "type", and "plz" stays "plz"; only the first colon is used.
        return colonPos >= 0 ? nodeName.substring(colonPos + 1) : nodeName;
    }

    /**
     * Removes a single leading U+FEFF; null and empty input are returned as given.
     */
    private String stripBom(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        // Only the character form of the BOM is detected, that is, one that the reader has already
        // decoded into U+FEFF.
        if (input.charAt(0) == '\uFEFF') {
            return input.substring(1);
        }
        return input;
    }

    /**
     * Reads rows from the current reader position to the end and writes each non-blank row to w
     * with location values mapped and flagged columns emptied. headerIndexToCleanupVector2 holds
     * location column indexes, headerIndexToCleanupVector holds indexes to blank, and headerSize
     * is the number of header columns.
     */
    private void readAndChangeTheContentCsv(BufferedWriter w, BufferedReader fileContent, List<Integer> headerIndexToCleanupVector2, List<Integer> headerIndexToCleanupVector, int headerSize, Map<String, String> locationIdCorrectionMappings) throws IOException {
        String line;
        while ((line = fileContent.readLine()) != null) {
            // Whitespace-only rows are dropped entirely, so the output may have fewer lines than
            // the input.
            if (!line.trim().isEmpty()) {
                // Limit -1 keeps trailing empty fields, so "a;;" yields three fields and the
                // column count is preserved.
                String[] splittedLine = line.split(";", -1);

                // Only the first headerSize fields are examined; extra fields past the header
                // width pass through unchanged.
                for (int i = 0; i < headerSize && i < splittedLine.length; i++) {
                    // Correction needs a location index and a mapping; the value is looked up
                    // exactly as written, with no trimming or case folding.
                    if (headerIndexToCleanupVector2 != null && !headerIndexToCleanupVector2.isEmpty() && headerIndexToCleanupVector2.contains(i) && locationIdCorrectionMappings != null) {
                        // as in XML: an empty mapped value keeps the original id
                        if (locationIdCorrectionMappings.containsKey(splittedLine[i]) && !locationIdCorrectionMappings.get(splittedLine[i]).isEmpty()) {
                            splittedLine[i] = locationIdCorrectionMappings.get(splittedLine[i]);
                        }
                    }
                    // Blanking runs after correction, so a column in both index lists ends up
                    // empty.
                    if (headerIndexToCleanupVector != null && !headerIndexToCleanupVector.isEmpty() && headerIndexToCleanupVector.contains(i)) {
                        splittedLine[i] = "";
                    }
                }

                // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot
                // grow for padding.
                List<String> l = new ArrayList<>(Arrays.asList(splittedLine));
                // Rows shorter than the header are padded with empty fields. Example: headerSize 4
                // and row "a;b" give "a;b;;".
                for (int i = splittedLine.length; i < headerSize; i++) {
                    l.add("");
                }
                // Fields are joined with ";" again and each row ends with the platform line
                // separator, not necessarily the one used in the input.
                w.write(String.join(";", l) + System.lineSeparator());
            }
        }
    }

}
