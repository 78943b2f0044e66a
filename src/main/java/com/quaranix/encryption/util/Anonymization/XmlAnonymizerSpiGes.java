package com.quaranix.encryption.util.Anonymization;

import com.quaranix.encryption.guidesign.FileEncryptionPanel5Md;
import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.OutputFilesStructure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Pseudonymises the case ids (Fall/@fall_id) of a SpiGes XML file as AnonymizationP21 does for the
 * KH-internes-Kennzeichen, and corrects the location ids (Standort/@burnr).
 */
public class XmlAnonymizerSpiGes extends AbstractAnonymization {

// Constructor

    public XmlAnonymizerSpiGes(CryptoLogger logger, boolean performanceAnalysis, Map<String, String> locationIdCorrectionMappings) {
        super(logger, performanceAnalysis, ";");
        this.locationIdCorrectionMappings = locationIdCorrectionMappings;
    }

// Member variables

    public static final String ENTERPRISE_ELEMENT = "Entreprise";
    public static final String ENTERPRISE_ID = "ent_id";
    private static final String LOCATION_ELEMENT = "Standort";
    private static final String LOCATION_ID = "burnr";
    public static final String CASE_ELEMENT = "Fall";
    private static final String CASE_ID = "fall_id";
    public static final String DISCHARGE_DATE = "austrittsdatum";

    protected Map<String, String> locationIdCorrectionMappings = null;

// Public methods

    public byte[] anonymize(String fileKey, byte[] content, boolean printMessage, String hospitalId) throws Exception {
        logger.logToFileAndOutput("processing " + fileKey);
        if (printMessage) {
            FileEncryptionPanel5Md.addToTextBox(Localizer.tf("encrypt.status.checking.file", fileKey) + System.lineSeparator(), 1);
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // getElementsByTagNameNS("*", ...) and getLocalName() below match on local names only with
        // namespace awareness on, whatever prefix the file uses.
        dbf.setNamespaceAware(true);
        // External entities and an external DTD are not resolved, so the parser works only on the
        // bytes given.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document xmlDoc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(content));

        // Location ids are corrected before the case loop, so the burnr recorded for each case is
        // already the corrected one. A null map skips this step, and an empty correction value
        // leaves the id as it is.
        if (locationIdCorrectionMappings != null) {
            logger.logToFileAndOutput("location_id correction for xml is being processed");
            NodeList locations = xmlDoc.getElementsByTagNameNS("*", LOCATION_ELEMENT);
            for (int i = 0; i < locations.getLength(); i++) {
                Element location = (Element) locations.item(i);
                String correctionEntry = locationIdCorrectionMappings.get(location.getAttribute(LOCATION_ID));
                if (correctionEntry != null && !correctionEntry.isEmpty()) {
                    location.setAttribute(LOCATION_ID, correctionEntry);
                }
            }
            logger.logToFileAndOutput("location_id correction successful");
        }

        NodeList cases = xmlDoc.getElementsByTagNameNS("*", CASE_ELEMENT);
        for (int i = 0; i < cases.getLength(); i++) {
            Element fall = (Element) cases.item(i);
            String caseId = fall.getAttribute(CASE_ID);
            // A Fall without fall_id stays unchanged and gets no mapping entry.
            if (caseId.isEmpty()) {
                continue;
            }

            // A case id already in mappingDictionary keeps its first pseudonym, so repeated ids
            // map to the same value.
            String value = mappingDictionary.get(caseId);
            if (value == null) {
                // A new pseudonym is hospitalId, an underscore and the counter padded to six
                // digits: hospital id "H1" with counter 41 gives "H1_000041". Above 999999 the
                // number simply grows longer.
                value = hospitalId + "_" + String.format("%06d", mappingCounter++);
                mappingDictionary.put(caseId, value);
            }
            fall.setAttribute(CASE_ID, value);

            // Entlassender-Standort and EntlJahr of the mapping file
            Node parent = fall.getParentNode();
            String location = (parent instanceof Element && LOCATION_ELEMENT.equals(parent.getLocalName())) ? ((Element) parent).getAttribute(LOCATION_ID) : "";
            String dischargeDate = fall.getAttribute(DISCHARGE_DATE);
            // Keyed by the original case id, and putIfAbsent keeps the first occurrence. The value
            // is "burnr;year", the year being the first four characters of austrittsdatum. A Fall
            // not directly under Standort, or a date shorter than four characters, leaves that
            // part empty, e.g. "B7;".
            mappingCaseInformation.putIfAbsent(caseId, location + ";" + (dischargeDate.length() < 4 ? "" : dischargeDate.substring(0, 4)));
        }
        logger.logToFileAndOutput(fileKey + " with " + cases.getLength() + " cases processed");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Output is always written as UTF-8, whatever encoding the input declared.
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.transform(new DOMSource(xmlDoc), new StreamResult(out));
        return out.toByteArray();
    }

    // writes the mapping file as AnonymizationP21 does, so the DQS linkage table can read it
    public void saveMappingFile(String outputFileName, OutputFilesStructure outputFilesStructure, boolean printMessage) throws Exception {
        saveAnonymizationMappingFile(outputFileName, outputFilesStructure, printMessage);
    }
}
