/*
 * Four anonymization paragraph choices as plain constants, with no behavior.
 */
package com.quaranix.encryption.util.Anonymization;

public enum AnonymizationParagraph {
    P21,
    P136,
    SpiGes,
    Andere;
}
