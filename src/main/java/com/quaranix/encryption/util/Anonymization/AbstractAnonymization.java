package com.quaranix.encryption.util.Anonymization;

import com.quaranix.encryption.util.CryptoLogger;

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

    protected Integer mappingCounter = 1;
    protected Integer patientMappingCounter = 1;

    protected SortedMap<String, String> mappingDictionary = new TreeMap<String, String> ();
    protected SortedMap<String, String> mappingCaseInformation = new TreeMap<String, String> ();
}
