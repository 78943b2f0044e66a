package com.quaranix.encryption.util;

/** Anzeige der Programmversion mit Buildnummer.
 * 
 */
public class VersionsInfo
{
    /** Basic version MajorRelease.<br />
     *  MajorRelease + MinorRelease = Version<br/>
     *  MinorRelease + Patchlevel + Build = Internal Version.*/
    public static final String MAJORRELEASE = "2026";

    /** Basic version MinorRelease. */
    public static final String MINORRELEASE = "1";

    /** Patchlevel. */
    public static final String PATCHLEVEL = "0";

    /** Build. */
    public static final String BUILD = "-27.03.2026";
    
    /** Определение типа продукта. Фиксировать только на "DQS" или "DATENSERVICE". 
     * Всегда по умолчанию DATENSERVICE, что бы ни было изначально прописано */
    public static String EDITION_KEY = "DATENSERVICE";
   
    /** Определение названия продутка. */
    public static String PRODUCT_NAME = ( VersionsInfo.EDITION_KEY == "DQS" ) ? "Crypto Wizard DQS" : "Crypto Wizard";
    
    /** Holt den Titel der Anwendung.
     * @return String der Titel
     */
    public static String getTitle()
    {
        return PRODUCT_NAME;
    }
    
    /** Holt die Version der Anwendung.
     * @return String der Version
     */
    public static String getVersion()
    {
        return getMajorRelease() + '.' + MINORRELEASE + '.' + PATCHLEVEL;
    }
    
    /** Holt die Version der Anwendung.
     * @return String der Version
     */
    public static String getVersionLang()
    {
        return getVersion() + BUILD;
    }

    /** Holt die Version der Anwendung.
     * @return String der Version
     */
    public static String getVersionKurz()
    {
        return getMajorRelease() + '.' + MINORRELEASE;
    }

    /** Holt den production year.
     * @return String der ProductionYear
     */
    public static String getMajorRelease()
    {
        return MAJORRELEASE;
    }

    /** Holt den Namen der Anwendung.
     * @return String der Name
     */
    public static String getName()
    {
        return "Solventum " + PRODUCT_NAME;
    }

    /** Creates a string of version information.
     * @param args Argumente
     */
    public static void main(final String[] args)
    {
        final StringBuffer buf = new StringBuffer();
        buf.append(getVersion());
        buf.append(BUILD);
        System.err.println(buf.toString());
    }
}
