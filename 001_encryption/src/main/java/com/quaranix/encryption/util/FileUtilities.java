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

public class FileUtilities {
	// Verzeichnisse aus den Systemeigenschaften
	// Aktuelles Arbeitsverzeichnis
	public static String USER_DIR = null;
	public static Boolean workingDirAccessible = false;
	// Home-Verzeichnis des angemeldeten Benutzers
	public static String USER_HOME = null;
	public static Boolean userHomeAccessible = false;
	// Je nach Windowsversion nicht immer gleich
	public static String MY_DOCUMENTS = null;
	public static Boolean documentsFolderAccessible = false;
	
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

	public static Boolean propertiesFileAccessible = false;
	public static Boolean versionChecked = false;
	// Version
	public static int CURRENT_MAJOR = 0;
	public static int CURRENT_MINOR = 0;
	public static int CURRENT_PATCH = 0;

	// Nützliche Konstanten
	public static final String DIR_SEPARATOR = System.getProperty("file.separator");
	public static final String DIR_SEPARATOR2 = DIR_SEPARATOR + DIR_SEPARATOR;
	public static final String DIR_SEPARATOR4 = DIR_SEPARATOR2 + DIR_SEPARATOR2;
	public static final String CR = System.getProperty("line.separator");

	static {
		try {
			USER_DIR = new File(System.getProperty("user.dir")).getCanonicalPath();
			USER_HOME = new File(System.getProperty("user.home")).getCanonicalPath();
		} catch (IOException | SecurityException e) {}

		try {
			MY_DOCUMENTS = FileSystemView.getFileSystemView().getDefaultDirectory().getCanonicalPath();
		} catch (IOException | SecurityException e) {
			MY_DOCUMENTS = USER_HOME;
		}

		// Falls ein anderer Pfad angegeben ist, soll der anstelle von 'My Documents' verwendet werden
		// Dann soll überhaupt nicht auf 'USER_HOME' zurückgegriffen werden
		String myDocumentsPath = "";
		try {
			BufferedReader myDocumentsPathDatei
				= new BufferedReader(new FileReader("config/myDocumentsPath.ini"));

			String strgPathZeile = myDocumentsPathDatei.readLine();
			strgPathZeile = myDocumentsPathDatei.readLine();
			myDocumentsPathDatei.close();
			if (strgPathZeile != null) myDocumentsPath = strgPathZeile;
		} catch (Exception e) {}
		if (!myDocumentsPath.isEmpty()) {
			MY_DOCUMENTS = myDocumentsPath;
			USER_HOME = myDocumentsPath;
		}

		try {
			Path writePath = Paths.get(USER_DIR);
			if(Files.isDirectory(writePath, LinkOption.NOFOLLOW_LINKS)
					&& Files.isWritable(writePath)) {
				workingDirAccessible = true;
			}
			if(workingDirAccessible) {
				writePath = Paths.get(MY_DOCUMENTS);
				if(Files.isDirectory(writePath, LinkOption.NOFOLLOW_LINKS)
						&& Files.isWritable(writePath)) {
					documentsFolderAccessible = true;
				}
				if(!documentsFolderAccessible) {
					writePath = Paths.get(USER_HOME);
					if(Files.isDirectory(writePath, LinkOption.NOFOLLOW_LINKS)
							&& Files.isWritable(writePath)) {
						userHomeAccessible = true;
					}
				}
				String confDir = MY_DOCUMENTS;
				// Nur das Home-Verzeichnis ist nutzbar
				if(userHomeAccessible && (!documentsFolderAccessible)) {
					confDir = USER_HOME;
				}

				if(userHomeAccessible || documentsFolderAccessible) {
					PROPERTIES_WIZARDS_XML_FILE = "PropertiesWizards.config";
					PROPERTIES_WIZARDS_MAPPINGFILE_FILE = "StandortMapping.csv";
					LOG_ERROR_FILE = "3MCryptoWizardError.log";
					LOG_OUT_FILE = "3MCryptoWizard.log";
					if(VersionsInfo.EDITION_KEY == "DQS") {
						LOCAL_DIR_OUTPUT = confDir + DIR_SEPARATOR + "Crypto Wizard-DQS Ausgabe";
						LOCAL_DIR_CONFIGURATION = confDir + DIR_SEPARATOR + "Crypto Wizard-DQS Konfiguration";
					}
					else {
						LOCAL_DIR_OUTPUT = confDir + DIR_SEPARATOR + "3M CryptoWizard Ausgabe";
						LOCAL_DIR_CONFIGURATION = confDir + DIR_SEPARATOR + "3M CryptoWizard Konfiguration";
					}

					PROPERTIES_WIZARDS_XML = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;
					PROPERTIES_WIZARDS_MAPPINGFILE = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_MAPPINGFILE_FILE;
					LOG_ERROR = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + LOG_ERROR_FILE;
					LOG_OUT = LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + LOG_OUT_FILE;
					if(VersionsInfo.EDITION_KEY == "DQS") {
						ALTERN_OLD_LOCAL_DIR_CONFIGURATION = USER_HOME + DIR_SEPARATOR + "CryptoWizard Konfiguration DQS";
						OLD_LOCAL_DIR_CONFIGURATION = MY_DOCUMENTS + DIR_SEPARATOR + "CryptoWizard Konfiguration DQS";
					}
					else {
						ALTERN_OLD_LOCAL_DIR_CONFIGURATION = USER_HOME + DIR_SEPARATOR + "Ganz alter Ordnername";
						OLD_LOCAL_DIR_CONFIGURATION = MY_DOCUMENTS + DIR_SEPARATOR + "Ganz alter Ordnername";
					}
					OLD_PROPERTIES_WIZARDS_XML = OLD_LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;
					ALTERN_OLD_PROPERTIES_WIZARDS_XML = ALTERN_OLD_LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR + PROPERTIES_WIZARDS_XML_FILE;

					File localConfDir = new File(LOCAL_DIR_CONFIGURATION);
					File oldLocalConfDir = new File(OLD_LOCAL_DIR_CONFIGURATION);
					File alternOldLocalConfDir = new File(ALTERN_OLD_LOCAL_DIR_CONFIGURATION);
					Path sourcePath = Paths.get(OLD_LOCAL_DIR_CONFIGURATION);
					Path alternSourcePath = Paths.get(ALTERN_OLD_LOCAL_DIR_CONFIGURATION);
					// Konfigurationsverzeichnis kopieren
					if (!localConfDir.exists()) {
						if(Files.exists(sourcePath, LinkOption.NOFOLLOW_LINKS)) {
							copyFolder(oldLocalConfDir, localConfDir);
							if(Files.isWritable(sourcePath)) {
								FileUtils.deleteDirectory(oldLocalConfDir);
							}
						}
						else if(Files.exists(alternSourcePath, LinkOption.NOFOLLOW_LINKS)) {
							copyFolder(alternOldLocalConfDir, localConfDir);
							if(Files.isWritable(alternSourcePath)) {
								FileUtils.deleteDirectory(alternOldLocalConfDir);
							}
						}
						else {
							localConfDir.mkdirs();
						}
					}

					// Dasselbe fürs Output
					if(VersionsInfo.EDITION_KEY == "DQS") {
						ALTERN_OLD_LOCAL_DIR_OUTPUT = USER_HOME + DIR_SEPARATOR + "CryptoWizard Ausgabe DQS";
						OLD_LOCAL_DIR_OUTPUT = MY_DOCUMENTS + DIR_SEPARATOR + "CryptoWizard Ausgabe DQS";
					}
					else {
						ALTERN_OLD_LOCAL_DIR_OUTPUT = USER_HOME + DIR_SEPARATOR + "Ganz alter Ordnername";
						OLD_LOCAL_DIR_OUTPUT = MY_DOCUMENTS + DIR_SEPARATOR + "Ganz alter Ordnername";
					}
					File localOutputDir = new File(LOCAL_DIR_OUTPUT);
					File oldLocalOutputDir = new File(OLD_LOCAL_DIR_OUTPUT);
					File alternOldLocalOutputDir = new File(ALTERN_OLD_LOCAL_DIR_OUTPUT);
					Path outputSourcePath = Paths.get(OLD_LOCAL_DIR_OUTPUT);
					Path alternOutputSourcePath = Paths.get(ALTERN_OLD_LOCAL_DIR_OUTPUT);

					if (!localOutputDir.exists()) {
						if(Files.exists(outputSourcePath, LinkOption.NOFOLLOW_LINKS)) {
							copyFolder(oldLocalOutputDir, localOutputDir);
							if(Files.isWritable(outputSourcePath)) {
								FileUtils.deleteDirectory(oldLocalOutputDir);
							}
						}
						else if(Files.exists(alternOutputSourcePath, LinkOption.NOFOLLOW_LINKS)) {
							copyFolder(alternOldLocalOutputDir, localOutputDir);
							if(Files.isWritable(alternOutputSourcePath)) {
								FileUtils.deleteDirectory(alternOldLocalOutputDir);
							}
						}
						else {
							localOutputDir.mkdirs();
						}
					}

					// Testen, ob die Konfigurationsdatei grundsätzlich lesbar/beschreibbar ist
					File fConfigDatei = new File(PROPERTIES_WIZARDS_XML);
					if (fConfigDatei.exists()) {
						if(fConfigDatei.canWrite()) {
							propertiesFileAccessible = true;
						}
					}
					else {
						// Wenn nicht, testen wir, ob wenigstens im Konfig-Verzeichnis beschrieben werden kann
						File fConfigTestDatei = new File(LOCAL_DIR_CONFIGURATION + DIR_SEPARATOR
								+ "ConfigTestDatei.txt");
						if(!fConfigTestDatei.exists()) fConfigTestDatei.createNewFile();
						if(fConfigTestDatei.exists() && fConfigTestDatei.canWrite()) {
							propertiesFileAccessible = true;
							fConfigTestDatei.deleteOnExit();
						}
					}
				}
			}
		} catch (Exception e) {
			String strgMyDateTime = (new SimpleDateFormat("yyyyMMdd_hhmm")).format(new Date());
			System.err.println(strgMyDateTime + ": Problem with managing directories: " + e.toString());
		}
	}

	public static void unZip(String path, String zipfile) throws IOException {
		final int BUFFER = 4096;
		File p = new File(path);
		p.mkdirs();
		String targetDir = p.getCanonicalPath() + File.separator;

		BufferedOutputStream bos;
		ZipEntry entry;
		// Zeichensatz Cp437 für Windows
		ZipInputStream in = new ZipInputStream(
				new BufferedInputStream(new FileInputStream(zipfile), BUFFER), Charset.forName("Cp437"));
		while ((entry = in.getNextEntry()) != null) {
			// Einträge, die aus dem Zielverzeichnis hinausführen, werden übersprungen
			if (!new File(path + DIR_SEPARATOR + entry.getName()).getCanonicalPath().startsWith(targetDir)) {
				in.closeEntry();
				continue;
			}
			if (!entry.isDirectory()) {
				// write the files to the disk
				bos = new BufferedOutputStream(new FileOutputStream(path + DIR_SEPARATOR + entry.getName()));
				byte [] bytesIn = new byte[BUFFER];
				int read = 0;
				while ((read = in.read(bytesIn)) != -1) {
					bos.write(bytesIn, 0, read);
				}
				bos.close();
			}
			else {
				File directory = new File(path + DIR_SEPARATOR + entry.getName());
				directory.mkdirs();
			}
			in.closeEntry();
		}
		in.close();
	} 

	public static void copyFolder(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			// Erstellt das Zielverzeichnis
			if (!dest.exists()) {
				dest.mkdir();
			}

			String files[] = src.list();
			for (String file : files) {
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				copyFolder(srcFile,destFile);
			}
		}
		else {
			// Spezialfall: Beim Kopieren der alten Propertiesdatei in den neuen Ort wird der 
			// Pfad zum privaten Schlüssel direkt angepasst
			if(Paths.get(src.getPath()).equals(Paths.get(OLD_PROPERTIES_WIZARDS_XML))
					|| Paths.get(src.getPath()).equals(Paths.get(ALTERN_OLD_PROPERTIES_WIZARDS_XML))) {
				FileReader in = new FileReader(src);
				FileWriter out = new FileWriter(dest);
				String line;

				BufferedReader readBuffer = new BufferedReader(in);
				while ( (line = readBuffer.readLine()) != null) {
					if(line.startsWith("SecretKey=")) {
						line = "SecretKey="
								+ LOCAL_DIR_CONFIGURATION.replace(DIR_SEPARATOR, DIR_SEPARATOR2)
								+ DIR_SEPARATOR2
								+ line.substring(line.lastIndexOf(DIR_SEPARATOR) + 1);
					}
					out.write(line + System.lineSeparator());
				}

				in.close();
				out.close();
			}
			else {
				// copies the file unchanged
				FileUtils.copyFile(src, dest);
			}
		}  
	}

	public static void deleteDirectoryStream(Path path) throws IOException {
		Files
			.walk(path)
			.sorted(Comparator.reverseOrder())
			.map(Path::toFile)
			.forEach(File::delete);
	}
}
