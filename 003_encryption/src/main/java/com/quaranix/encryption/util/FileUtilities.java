package com.quaranix.encryption.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;

/**
 * Einige Helferfunktionen.
 */
public class FileUtilities
{
    /** Das Arbeitsverzeichnis. */
    public static String USER_DIR = null;
    
    /** Die Rechte fuer das Arbeitsverzeichnis. */
    public static Boolean workingDirAccessible = false;
    
    /** Das Benutzerverzeichnis. */
    public static String USER_HOME = null;
    
    /** Die Rechte fuer das Benutzerverzeichnis. */
    public static Boolean userHomeAccessible = false;
    
    /** Das Dokumentenverzeichnis. */
    public static String MY_DOCUMENTS = null;
    
    /** Die Rechte fuer das Dokumentenverzeichnis. */
    public static Boolean documentsFolderAccessible = false;
    
    /** Der alternative vordefinierte Ort der alten Konfigurationsdateien. */
    public static String ALTERN_OLD_LOCAL_DIR_CONFIGURATION = null;
    
    /** Der vordefinierte Ort der alten Konfigurationsdateien. */
    public static String OLD_LOCAL_DIR_CONFIGURATION = null;
    
    /** Der vordefinierte Ort der Konfigurationsdateien. */
    public static String LOCAL_DIR_CONFIGURATION = null;
    
    /** Der vordefinierte Ort der Resultate. */
    public static String LOCAL_DIR_OUTPUT = null;
    
    /** Die xml-Datei, die Einstellungsdaten enthält. */
    public static String PROPERTIES_WIZARDS_XML_FILE = null;
    
    /** Mapping der Standorte Dateiname. */
    public static String PROPERTIES_WIZARDS_MAPPINGFILE_FILE = null;
    
    /** Die xml-Datei mit den Konfigurationsdaten, die lokal erstellt wird. */
    public static String PROPERTIES_WIZARDS_XML = null;
    
    /** Die Datei mit dem Mapping der Standorte, die lokal erstellt wird. */
    public static String PROPERTIES_WIZARDS_MAPPINGFILE = null;
    
    /** Die alte xml-Datei mit den Konfigurationsdaten. */
    public static String OLD_PROPERTIES_WIZARDS_XML = null;
    
    /** Die alternative alte xml-Datei mit den Konfigurationsdaten. */
    public static String ALTERN_OLD_PROPERTIES_WIZARDS_XML = null;
    
    /** Der alternative alte Ort der Resultate. */
    public static String ALTERN_OLD_LOCAL_DIR_OUTPUT = null;
    
    /** Der alte Ort der Resultate. */
    public static String OLD_LOCAL_DIR_OUTPUT = null;
    
    /** Der vordefinierte Ort der Logdateien. */
    public static String LOG_ERROR = null;
    
    /** Der vordefinierte Ort der Logdateien. */
    public static String LOG_OUT = null;
    
    /** Der vordefinierte Dateiname des Fehlerprotokolls. */
    public static String LOG_ERROR_FILE = null;
    
    /** Der vordefinierte Dateiname des Ausgabeprotokolls. */
    public static String LOG_OUT_FILE = null;
    
    /** Die Rechte fuer die Properties-Datei der Softwaremodule. */
    public static Boolean propertiesFileAccessible = false;

    /** Used to store version already checked. */
    public static Boolean versionChecked = false;

    /** Current Major version. */
    public static int CURRENT_MAJOR = 0;
    /** Current Minor version. */
    public static int CURRENT_MINOR = 0;
    /** Current Patch version. */
    public static int CURRENT_PATCH = 0;

    /** Verzeichnisabtrenner. */
    public static final String DIR_SEPARATOR = System.getProperty("file.separator");

    /** Verdoppelte Verzeichnisabtrenner. */
    public static final String DIR_SEPARATOR2 = DIR_SEPARATOR + DIR_SEPARATOR;

    /** Vervierfachte Verzeichnisabtrenner fuer den Query mit regEx. */
    public static final String DIR_SEPARATOR4 = DIR_SEPARATOR2 + DIR_SEPARATOR2;

    /** CR - Line Feed. */
    public static final String CR = System.getProperty("line.separator");

    static
    {
        try
        {
            // Ermitteln der Java Verzeichnisse. Nicht alle Werte koennen
            // ermittelt werden.
            USER_DIR = new File(System.getProperty("user.dir")).getCanonicalPath();
            USER_HOME = new File(System.getProperty("user.home")).getCanonicalPath();
        }
        catch (final IOException | SecurityException e1)
        {
        }
        
        try
        {
            MY_DOCUMENTS = FileSystemView.getFileSystemView().getDefaultDirectory().getCanonicalPath();
        }
        catch (IOException | SecurityException e1)
        {
            MY_DOCUMENTS = USER_HOME;
        }
        
        String myDocumentsPath = "";
        try
        {
            BufferedReader myDocumentsPathDatei = new BufferedReader(new FileReader("config/myDocumentsPath.ini"));
            myDocumentsPathDatei.readLine();
            String strgPathZeile = myDocumentsPathDatei.readLine();
            myDocumentsPathDatei.close();

            if (strgPathZeile != null)
            {
                myDocumentsPath = strgPathZeile;
            }
        }
        catch (Exception e)
        {
            // Nothing has to be done here
        }

        // Defining new our home if a specific directory has been specified that has to be used
        if ( ! myDocumentsPath.isEmpty() )
        {
            MY_DOCUMENTS = myDocumentsPath;
            USER_HOME = myDocumentsPath;
        }
        
        /* Ermittlung, ob 'user.dir' beschreibbar ist. */
        try
        {
            Path writePath = Paths.get(USER_DIR);
            if (Files.isDirectory(writePath, LinkOption.NOFOLLOW_LINKS) && Files.isWritable(writePath))
            {
                workingDirAccessible = true;
            }
            
            if (workingDirAccessible)
            {
                writePath = Paths.get(MY_DOCUMENTS);
                if (Files.isDirectory(writePath, LinkOption.NOFOLLOW_LINKS) && Files.isWritable(writePath))
                {
                    documentsFolderAccessible = true;
                }
                
                if (!documentsFolderAccessible)
                {
                    writePath = Paths.get(USER_HOME);
                    if (Files.isDirectory(writePath, LinkOption.NOFOLLOW_LINKS) && Files.isWritable(writePath))
                    {
                        userHomeAccessible = true;
                    }
                }
                
                String confDir = MY_DOCUMENTS;
                
                if (userHomeAccessible && !documentsFolderAccessible)
                {
                    confDir = USER_HOME;
                }

                if( userHomeAccessible || documentsFolderAccessible )
                {
                    PROPERTIES_WIZARDS_XML_FILE = "PropertiesWizards.config";
                    PROPERTIES_WIZARDS_MAPPINGFILE_FILE = "StandortMapping.csv";
                    LOG_ERROR_FILE = "CryptoWizardError.log";
                    LOG_OUT_FILE = "CryptoWizard.log";

                    if( VersionsInfo.EDITION_KEY == "DQS" )
                    {
                        LOCAL_DIR_OUTPUT = confDir + DIR_SEPARATOR + "Crypto Wizard-DQS Ausgabe";
                        LOCAL_DIR_CONFIGURATION = confDir + DIR_SEPARATOR + "Crypto Wizard-DQS Konfiguration";
                    }
                    else
                    {
                        LOCAL_DIR_OUTPUT = confDir + DIR_SEPARATOR + "Crypto Wizard Ausgabe";
                        LOCAL_DIR_CONFIGURATION = confDir + DIR_SEPARATOR + "Crypto Wizard Konfiguration";
                    }

                    PROPERTIES_WIZARDS_XML = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;
                    PROPERTIES_WIZARDS_MAPPINGFILE = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_MAPPINGFILE_FILE;

                    LOG_ERROR = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + LOG_ERROR_FILE;
                    LOG_OUT = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + LOG_OUT_FILE;

                    // Alte Konfigurationsverzeichnisse unter Benutzer und Eigene Dateien
                    if( VersionsInfo.EDITION_KEY == "DQS" )
                    {
                        ALTERN_OLD_LOCAL_DIR_CONFIGURATION = USER_HOME + DIR_SEPARATOR + "CryptoWizard Konfiguration DQS";
                        OLD_LOCAL_DIR_CONFIGURATION = MY_DOCUMENTS + DIR_SEPARATOR + "CryptoWizard Konfiguration DQS";
                    }
                    else
                    {
                        ALTERN_OLD_LOCAL_DIR_CONFIGURATION = USER_HOME + DIR_SEPARATOR + "3M CryptoWizard Konfiguration";
                        OLD_LOCAL_DIR_CONFIGURATION = MY_DOCUMENTS + DIR_SEPARATOR + "3M CryptoWizard Konfiguration";
                    }

                    OLD_PROPERTIES_WIZARDS_XML = OLD_LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;
                    ALTERN_OLD_PROPERTIES_WIZARDS_XML = ALTERN_OLD_LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;

                    File localConfDir = new File(LOCAL_DIR_CONFIGURATION);
                    File oldLocalConfDir = new File(OLD_LOCAL_DIR_CONFIGURATION);
                    File alternOldLocalConfDir = new File(ALTERN_OLD_LOCAL_DIR_CONFIGURATION);

                    Path sourcePath = Paths.get(OLD_LOCAL_DIR_CONFIGURATION);
                    Path alternSourcePath = Paths.get(ALTERN_OLD_LOCAL_DIR_CONFIGURATION);

                    if( localConfDir.exists() == false )
                    {
                        if( Files.exists(sourcePath, LinkOption.NOFOLLOW_LINKS) == true )
                        {
                            copyFolder(oldLocalConfDir, localConfDir);
                            Thread.sleep(1000);

                            if( Files.isWritable(sourcePath) && localConfDir.exists() )
                            {
                                deleteDirectoryStream( sourcePath );
                            }
                        }
                        else if( Files.exists(alternSourcePath, LinkOption.NOFOLLOW_LINKS) == true )
                        {
                            copyFolder(alternOldLocalConfDir, localConfDir);
                            Thread.sleep(1000);

                            if( Files.isWritable( alternSourcePath ) && localConfDir.exists() )
                            {
                                deleteDirectoryStream( alternSourcePath );
                            }
                        }
                        else
                        {
                            localConfDir.mkdirs();
                        }
                    }

                    // Alte Ausgabeverzeichnisse unter Benutzer und Eigene Dateien
                    if( VersionsInfo.EDITION_KEY == "DQS" )
                    {
                        ALTERN_OLD_LOCAL_DIR_OUTPUT = USER_HOME + DIR_SEPARATOR + "CryptoWizard Ausgabe DQS";
                        OLD_LOCAL_DIR_OUTPUT = MY_DOCUMENTS + DIR_SEPARATOR + "CryptoWizard Ausgabe DQS";
                    }
                    else
                    {
                        ALTERN_OLD_LOCAL_DIR_OUTPUT = USER_HOME + DIR_SEPARATOR + "3M CryptoWizard Ausgabe";
                        OLD_LOCAL_DIR_OUTPUT = MY_DOCUMENTS + DIR_SEPARATOR + "3M CryptoWizard Ausgabe";
                    }
                    
                    File localOutputDir = new File(LOCAL_DIR_OUTPUT);
                    File oldLocalOutputDir = new File(OLD_LOCAL_DIR_OUTPUT);
                    File alternOldLocalOutputDir = new File(ALTERN_OLD_LOCAL_DIR_OUTPUT);

                    Path outputSourcePath = Paths.get(OLD_LOCAL_DIR_OUTPUT);
                    Path alternOutputSourcePath = Paths.get(ALTERN_OLD_LOCAL_DIR_OUTPUT);

                    if( localOutputDir.exists() == false )
                    {
                        if( Files.exists(outputSourcePath, LinkOption.NOFOLLOW_LINKS) == true )
                        {
                            copyFolder( oldLocalOutputDir, localOutputDir );
                            Thread.sleep(1000);

                            if( Files.isWritable(outputSourcePath) && localOutputDir.exists() )
                            {
                                deleteDirectoryStream( outputSourcePath );
                            }
                        }
                        else if( Files.exists(alternOutputSourcePath, LinkOption.NOFOLLOW_LINKS) == true )
                        {
                            copyFolder(alternOldLocalOutputDir, localOutputDir);
                            Thread.sleep(1000);

                            if( Files.isWritable(alternOutputSourcePath) && localOutputDir.exists() )
                            {
                                deleteDirectoryStream( alternOutputSourcePath );
                            }
                        }
                        else
                        {
                            localOutputDir.mkdirs();
                        }
                    }

                    File fConfigDatei = new File(PROPERTIES_WIZARDS_XML);
                    if (fConfigDatei.exists())
                    {
                        if (fConfigDatei.canWrite())
                        {
                            propertiesFileAccessible = true;
                        }
                    }
                    else
                    {
                        File fConfigTestDatei = new File(LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + "ConfigTestDatei.txt");

                        if (!fConfigTestDatei.exists())
                        {
                            fConfigTestDatei.createNewFile();
                        }
                        if (fConfigTestDatei.exists() && fConfigTestDatei.canWrite())
                        {
                            propertiesFileAccessible = true;
                            fConfigTestDatei.deleteOnExit();
                        }
                    }
                }
            }
        }
        catch (final Exception e)
        {
            final String strgMyDateTime = new SimpleDateFormat("yyyyMMdd_hhmm").format(new Date());
            System.err.println(strgMyDateTime + ": Problem with managing directories: " + e.toString());
        }
    }

    /** 
     * Entpackt die Zip-Datei in das Verzeichnis.
     * @param path Das Verzeichnis als String
     * @param zipfile Die Zip-Datei
     * @throws IOException Exception
     */
    public static void unZip(final String path, final String zipfile) throws IOException
    {
        final File dir = new File(path);
        dir.mkdirs();
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile), 4096),
                Charset.forName("Cp437"));
        while (true)
        {
            final ZipEntry entry = in.getNextEntry();
            if (entry == null)
            {
                break;
            }
            if (!entry.isDirectory())
            {
                final BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(entryTarget(path, entry.getName())));
                byte[] bytesIn = new byte[4096];
                int read = 0;
                while ((read = in.read(bytesIn)) != -1)
                {
                    bos.write(bytesIn, 0, read);
                }
                bos.close();
            }
            else
            {
                final File directory = entryTarget(path, entry.getName());
                directory.mkdirs();
            }
            in.closeEntry();
        }
        in.close();
    }

    /**
     * Ermittelt die Zieldatei eines Zip-Eintrags innerhalb des Verzeichnisses.
     * @param path Das Verzeichnis als String
     * @param name Der Name des Zip-Eintrags
     * @return Die Zieldatei
     * @throws IOException wenn der Eintrag ausserhalb des Verzeichnisses liegt
     */
    private static File entryTarget(final String path, final String name) throws IOException
    {
        final File target = new File(path + FileUtilities.DIR_SEPARATOR + name);
        final String base = new File(path + FileUtilities.DIR_SEPARATOR).getCanonicalPath();
        final String canonical = target.getCanonicalPath();
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!canonical.equals(base) && !canonical.startsWith(prefix))
        {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return target;
    }
    
    /**
     * Copy from source to target folder and ensure content is usable in the new environment.
     * @param src Source folder
     * @param dest Target folder
     * @throws IOException Handle the exception
     */
    public static void copyFolder(final File src, final File dest) throws IOException
    {
        if( src.isDirectory() )
        {
            if( ! dest.exists() )
            {
                dest.mkdir();
            }
            String[] files = src.list();
            for( String file: files )
            {
                File srcFile = new File( src, file );
                File destFile = new File( dest, file );
                copyFolder( srcFile, destFile );
            }
        }
        else
        {
            /* If it's the XML file the old path of the SecretKey entry is replaced by the new
             * configuration path. Thus read it line by line and modify it accordingly. */
            if( Paths.get( src.getPath() ).equals( Paths.get( OLD_PROPERTIES_WIZARDS_XML ) ) ||
                Paths.get( src.getPath() ).equals( Paths.get( ALTERN_OLD_PROPERTIES_WIZARDS_XML ) ) )
            {
                FileReader in = new FileReader( src );
                FileWriter out = new FileWriter( dest );

                String line;
                BufferedReader readBuffer = new BufferedReader(in);

                while ( (line = readBuffer.readLine()) != null ) 
                {
                    if ( line.startsWith("SecretKey=") )
                    {
                        line = "SecretKey=" + LOCAL_DIR_CONFIGURATION.replace(DIR_SEPARATOR, DIR_SEPARATOR2) + 
                                DIR_SEPARATOR2 + line.substring(line.lastIndexOf(DIR_SEPARATOR) + 1);
                    }
                    out.write( line + System.lineSeparator() );
                }

                in.close();
                out.close();
            }
            else
            {
                FileUtils.copyFile( src, dest );
            }
        }
    }
    
    /**
     * Delete the source folder including all the files.
     * @param path Folder
     * @throws IOException Handle the exception
     */
    public static void deleteDirectoryStream( final Path path ) throws IOException
    {
        Files.walk(path)
            .sorted(Comparator.reverseOrder())
            .map(Path::toFile)
            .forEach(File::delete);
    }
}
