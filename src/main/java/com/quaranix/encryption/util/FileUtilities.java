/*
 * Works out once, when the class loads, where the application keeps its configuration, output and
 * log files, and publishes those paths in static fields for other code to read. The static
 * initializer first requires a writable working directory. It then uses the documents folder as
 * the base, or the home directory if the documents folder is not writable, and builds
 * edition-specific folder and file paths. It moves folders from older locations by copying and
 * then deleting them, and checks whether the configuration file can be written. copyFolder reads
 * the old-location fields, so the initializer sets them before calling it. unZip extracts an
 * archive and checks each entry's resolved path against the destination.
 */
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
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.filechooser.FileSystemView;

public class FileUtilities {
	
	/**
	 * Stays null if the canonical path cannot be resolved, and the directory checks below then
	 * fail into the outer catch.
	 */
	public static String USER_DIR = null;
	/**
	 * Gates everything else the initializer does: with an unwritable working directory, every path
	 * field below stays null.
	 */
	public static Boolean workingDirAccessible = false;
	public static String USER_HOME = null;
	public static Boolean userHomeAccessible = false;
	public static String MY_DOCUMENTS = null;
	public static Boolean documentsFolderAccessible = false;
	/**
	 * Old configuration folder under USER_HOME, tried only when the MY_DOCUMENTS one
	 * (OLD_LOCAL_DIR_CONFIGURATION) is absent.
	 */
	public static String ALTERN_OLD_LOCAL_DIR_CONFIGURATION = null;
	public static String OLD_LOCAL_DIR_CONFIGURATION = null;
	public static String LOCAL_DIR_CONFIGURATION = null;
	public static String LOCAL_DIR_OUTPUT = null;
	public static String PROPERTIES_WIZARDS_XML_FILE = null;
	public static String PROPERTIES_WIZARDS_MAPPINGFILE_FILE = null;
	public static String PROPERTIES_WIZARDS_XML = null;
	public static String PROPERTIES_WIZARDS_MAPPINGFILE = null;
	public static String OLD_PROPERTIES_WIZARDS_XML = null;
	public static String ALTERN_OLD_PROPERTIES_WIZARDS_XML = null;
	public static String ALTERN_OLD_LOCAL_DIR_OUTPUT = null;
	public static String OLD_LOCAL_DIR_OUTPUT = null;
	public static String LOG_ERROR = null;
	public static String LOG_OUT = null;
	public static String LOG_ERROR_FILE = null;
	public static String LOG_OUT_FILE = null;
	/**
	 * True when the configuration file exists and is writable, or when a probe file could be
	 * created in the configuration folder.
	 */
	public static Boolean propertiesFileAccessible = false;
	public static Boolean versionChecked = false;
	public static int CURRENT_MAJOR = 0;
	public static int CURRENT_MINOR = 0;
	public static int CURRENT_PATCH = 0;

	public static final String DIR_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Doubled separator, used when rewriting the SecretKey line so that each separator in the
	 * written path appears twice.
	 */
	public static final String DIR_SEPARATOR2 = DIR_SEPARATOR + DIR_SEPARATOR;
	public static final String DIR_SEPARATOR4 = DIR_SEPARATOR2 + DIR_SEPARATOR2;
	public static final String CR = System.getProperty("line.separator");

	static {
		try {
			USER_DIR 				= new File(System.getProperty("user.dir")).getCanonicalPath();
			USER_HOME				= new File(System.getProperty("user.home")).getCanonicalPath();
		} catch (IOException | SecurityException e) {}
		
		// Falls back to USER_HOME, which may itself still be null if the first block failed.
		try {
			MY_DOCUMENTS = FileSystemView.getFileSystemView().getDefaultDirectory().getCanonicalPath();
		} catch (IOException | SecurityException ioException) {
			MY_DOCUMENTS = USER_HOME;
		}
		
		// Manual path compensation: second line of the ini file overrides the documents path
		String manualDocumentsPath = "";
		boolean isManualPathProvided = false;
		try {
			BufferedReader manualPathReader = new BufferedReader(new FileReader("config/myDocumentsPath.ini"));
			// Skips the first line: only the second line is read as the override.
			manualPathReader.readLine();
			manualDocumentsPath = manualPathReader.readLine();
			manualPathReader.close();
			// readLine returns null when the file has fewer than two lines, so a one-line file
			// leaves the defaults untouched, as does a missing file through the catch.
			if (manualDocumentsPath != null)
				isManualPathProvided = true;
		} catch (Exception e) {}
		
		// An empty second line is also ignored, and a non-empty one replaces both MY_DOCUMENTS and
		// USER_HOME, so the home fallback points to the same folder.
		if (isManualPathProvided && !manualDocumentsPath.isEmpty()) {
			MY_DOCUMENTS = manualDocumentsPath;
			USER_HOME = manualDocumentsPath;
		}
		// End of manual path compensation

		try{
			Path p = Paths.get(USER_DIR);
			if(Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS) && Files.isWritable(p)) {
			workingDirAccessible = true;
		}

		if(workingDirAccessible){
			p = Paths.get(MY_DOCUMENTS);
			// NOFOLLOW_LINKS makes a symbolic link to a directory fail this check.
			if( Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS) && Files.isWritable(p)) {
				documentsFolderAccessible = true;
			}

			// The home directory is checked only when the documents folder is unusable, so
			// userHomeAccessible stays false whenever documentsFolderAccessible is true.
			if( !documentsFolderAccessible) {
				p = Paths.get(USER_HOME);
				if( Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS) && Files.isWritable(p)) {
					userHomeAccessible = true;
				}
			}
			
			String LOCAL_DIR;
			
			LOCAL_DIR = MY_DOCUMENTS;
			if( userHomeAccessible &&  !documentsFolderAccessible)
				LOCAL_DIR = USER_HOME;
			
			
			// When neither base is writable, all configuration, output and log paths remain null.
			if(userHomeAccessible || documentsFolderAccessible){
				
				PROPERTIES_WIZARDS_XML_FILE	= "PropertiesWizards.config";
				PROPERTIES_WIZARDS_MAPPINGFILE_FILE	= "StandortMapping.csv";
				LOG_ERROR_FILE = "CryptoWizardError.log";
				LOG_OUT_FILE = "CryptoWizard.log";
				
				if ("DQSep".equals(VersionsInfo.EDITION_KEY)) {
					LOCAL_DIR_OUTPUT       	= LOCAL_DIR + DIR_SEPARATOR + "Crypto Wizard-DQSep Ausgabe"; 
					LOCAL_DIR_CONFIGURATION = LOCAL_DIR + DIR_SEPARATOR + "Crypto Wizard-DQSep Konfiguration";
				} else {
					LOCAL_DIR_OUTPUT       	= LOCAL_DIR + DIR_SEPARATOR + "Crypto Wizard Ausgabe"; 
					LOCAL_DIR_CONFIGURATION = LOCAL_DIR + DIR_SEPARATOR + "Crypto Wizard Konfiguration";
				}
				PROPERTIES_WIZARDS_XML = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;
				PROPERTIES_WIZARDS_MAPPINGFILE = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_MAPPINGFILE_FILE;
				LOG_ERROR	= LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + LOG_ERROR_FILE;
				LOG_OUT	= LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + LOG_OUT_FILE;
				if ("DQSep".equals(VersionsInfo.EDITION_KEY)) {
					ALTERN_OLD_LOCAL_DIR_CONFIGURATION = USER_HOME + DIR_SEPARATOR + "Crypto Wizard-DQS Konfiguration";
					OLD_LOCAL_DIR_CONFIGURATION = MY_DOCUMENTS + DIR_SEPARATOR + "Crypto Wizard-DQS Konfiguration";
				} else {
					ALTERN_OLD_LOCAL_DIR_CONFIGURATION = USER_HOME + DIR_SEPARATOR + "3M CryptoWizard Konfiguration";
					OLD_LOCAL_DIR_CONFIGURATION = MY_DOCUMENTS + DIR_SEPARATOR + "3M CryptoWizard Konfiguration";
				}
				// These must be set before the copyFolder calls below, because copyFolder compares
				// each copied file against them to find the old properties file.
				OLD_PROPERTIES_WIZARDS_XML = OLD_LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;
				ALTERN_OLD_PROPERTIES_WIZARDS_XML = ALTERN_OLD_LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;

				File f = new File(LOCAL_DIR_CONFIGURATION);
				File oldF = new File(OLD_LOCAL_DIR_CONFIGURATION);
				File altF = new File(ALTERN_OLD_LOCAL_DIR_CONFIGURATION);
				Path oldP = Paths.get(OLD_LOCAL_DIR_CONFIGURATION);
				Path altP = Paths.get(ALTERN_OLD_LOCAL_DIR_CONFIGURATION);
				// Migration runs only when the new folder is absent. The old MY_DOCUMENTS location
				// takes precedence over the USER_HOME one, and with neither present an empty
				// folder is created.
				if(!f.exists()) {
					if (Files.exists(oldP, LinkOption.NOFOLLOW_LINKS)) {
						copyFolder(oldF, f);
						Thread.sleep(1000);	// wait 1 second before removing the old folder
						// The old folder is removed only if it is writable and the copy produced
						// the new folder. Files that cannot be deleted are left in place, because
						// deleteDirectoryStream ignores failed deletes.
						if (Files.isWritable(oldP) && f.exists()) {
							deleteDirectoryStream(oldP);
						}
					}
					else if (Files.exists(altP, LinkOption.NOFOLLOW_LINKS)) {
						copyFolder(altF, f);
						Thread.sleep(1000);	// wait 1 second before removing the old folder
						if (Files.isWritable(altP) && f.exists()) {
							deleteDirectoryStream(altP);
						}
					}
					else {
						f.mkdirs();
					}
				}

				if ("DQSep".equals(VersionsInfo.EDITION_KEY)) {
					ALTERN_OLD_LOCAL_DIR_OUTPUT = USER_HOME + DIR_SEPARATOR + "Crypto Wizard-DQS Ausgabe";
					OLD_LOCAL_DIR_OUTPUT = MY_DOCUMENTS + DIR_SEPARATOR + "Crypto Wizard-DQS Ausgabe";
				} else {
					ALTERN_OLD_LOCAL_DIR_OUTPUT = USER_HOME + DIR_SEPARATOR + "3M CryptoWizard Ausgabe";
					OLD_LOCAL_DIR_OUTPUT = MY_DOCUMENTS + DIR_SEPARATOR + "3M CryptoWizard Ausgabe";
				}
				f = new File(LOCAL_DIR_OUTPUT);
				oldF = new File(OLD_LOCAL_DIR_OUTPUT);
				altF = new File(ALTERN_OLD_LOCAL_DIR_OUTPUT);
				oldP = Paths.get(OLD_LOCAL_DIR_OUTPUT);
				altP = Paths.get(ALTERN_OLD_LOCAL_DIR_OUTPUT);
				// Same migration order as for the configuration folder, applied to the output
				// folder.
				if(!f.exists()) {
					if (Files.exists(oldP, LinkOption.NOFOLLOW_LINKS)) {
						copyFolder(oldF, f);
						Thread.sleep(1000);	// wait 1 second before removing the old folder
						if (Files.isWritable(oldP) && f.exists()) {
							deleteDirectoryStream(oldP);
						}
					}
					else if (Files.exists(altP, LinkOption.NOFOLLOW_LINKS)) {
						copyFolder(altF, f);
						Thread.sleep(1000);	// wait 1 second before removing the old folder
						if (Files.isWritable(altP) && f.exists()) {
							deleteDirectoryStream(altP);
						}
					}
					else {
						f.mkdirs();
					}
				}
				
				f = new File(PROPERTIES_WIZARDS_XML);
				if(f.exists()) {
					if(f.canWrite())
						propertiesFileAccessible = true;
				} else {
					// With no configuration file yet, writability is tested by creating a probe
					// file, which is removed when the JVM exits.
					f = new File(LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + "ConfigTestDatei.txt");
					if(!f.exists())
						f.createNewFile();
					if( f.exists() && f.canWrite()) {
						propertiesFileAccessible = true;
						f.deleteOnExit();
					}
				}
			}
		}
		} catch(Exception e) {
			// Any failure, including from the migration, ends the setup at that point, leaves the
			// remaining fields at their defaults, and prints a timestamp with minute precision to
			// stderr.
			String ts = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
			System.err.println(ts + ": Problem with managing directories: " + e.toString());
		}
	}
	
	/**
	 * Used both as the input buffer size and as the chunk size for copying each entry.
	 */
	private static final int BUFFER_SIZE = 4096;

	public static void unZip(String destinationFolder, String zipFileName) throws IOException{

		File directory = new File(destinationFolder);

		// if the output directory doesn't exist, create it
		if(!directory.exists()){
			directory.mkdirs();
		}

		// buffer for read and write data to file
		BufferedOutputStream dest = null;
		String destFile;
		
		// Entry names are decoded as Cp437, the character set ZIP tools traditionally use for
		// names without the UTF-8 flag.
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName), BUFFER_SIZE), Charset.forName("Cp437") );
		ZipEntry entry;
		
		while((entry = zis.getNextEntry()) != null){
			int count;
			byte data[] = new byte[BUFFER_SIZE];

			if(entry.isDirectory()){
				directory = resolveZipEntry(destinationFolder, entry.getName());
				directory.mkdirs();
			}else{
				// A file entry gets no parent directories of its own, so its directory must
				// already exist or have come from an earlier directory entry.
				destFile = resolveZipEntry(destinationFolder, entry.getName()).getPath();
				dest = new BufferedOutputStream(new FileOutputStream(destFile));
				// read returns -1 at the end of the current entry, not of the whole archive.
				while((count = zis.read(data)) != -1){
					dest.write(data, 0, count);
				}
				dest.close();
			}
			zis.closeEntry();
		}
		zis.close();
	}

	/**
	 * Canonicalising resolves "..", so for destination /tmp/out an entry "../etc/a" becomes
	 * /tmp/etc/a, which does not start with /tmp/out and throws. Path.startsWith compares whole
	 * name elements, so /tmp/outside does not count as inside /tmp/out.
	 */
	private static File resolveZipEntry(String destinationFolder, String entryName) throws IOException {
		File base = new File(destinationFolder + DIR_SEPARATOR).getCanonicalFile();
		File target = new File(destinationFolder + DIR_SEPARATOR + entryName).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}
	
	/**
	 * Recursively copies src to dest and rewrites the SecretKey line when the file is one of the
	 * two old properties files. Any other file replaces an existing destination file.
	 */
	public static void copyFolder(File src, File dest) throws IOException {
	      
	        if(src.isDirectory()){
	            //if directory not exists, create it
	            if(!dest.exists()){
	               // mkdir creates only the last level, which works here because the recursion
	               // creates each parent before its children.
	               dest.mkdir();
	            }
	            //list all the directory contents
	            String files[] = src.list();
	            for (String file : files) {
	               //construct the src and dest file structure
	               File srcFile = new File(src, file);
	               File destFile = new File(dest, file);
	               //recursive copy
	               copyFolder(srcFile,destFile);
	            }
	         } else if ((Paths.get(src.getPath()).equals(Paths.get(OLD_PROPERTIES_WIZARDS_XML)) 
	        		 || Paths.get(src.getPath()).equals(Paths.get(ALTERN_OLD_PROPERTIES_WIZARDS_XML)))) {
	             // old properties file: rewrite the SecretKey path to point into the new configuration folder
	             FileReader in = new FileReader(src);
	             FileWriter out = new FileWriter(dest);
	             String line;
	             BufferedReader reader = new BufferedReader(in);

	             while ((line = reader.readLine()) != null)
	             {
	            	 if (line.startsWith("SecretKey="))
	            	 {
	            		 // On a system that uses "\" as separator, with the configuration folder
	            		 // C:\Docs\Cfg and the line SecretKey=D:\\old\\key.bin, the text after the
	            		 // last "\" is key.bin, so the line becomes
	            		 // SecretKey=C:\\Docs\\Cfg\\key.bin.
	            		 line = "SecretKey=" + LOCAL_DIR_CONFIGURATION.replace(DIR_SEPARATOR, DIR_SEPARATOR2) + DIR_SEPARATOR2 + line.substring(line.lastIndexOf(DIR_SEPARATOR) + 1); 
	            	 }
	            	 out.write(line + System.lineSeparator());
	             }
	             in.close();
	             out.close();
	
	        } else {
	            //if file, then copy it
	            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	        }
	    }

	/**
	 * Sorting the walked paths in reverse puts each child before its parent, so directories are
	 * already empty when their turn comes. File.delete reports failure only by returning false,
	 * which is ignored here.
	 */
	public static void deleteDirectoryStream(Path path) throws IOException {
	    try (Stream<Path> walk = Files.walk(path)) {
	      walk.sorted(Comparator.reverseOrder())
	        .map(Path::toFile)
	        .forEach(File::delete);
	    }
	}
}
