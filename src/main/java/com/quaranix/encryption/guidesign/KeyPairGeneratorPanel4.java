/*
 * A Swing page that collects a name, an institution name and an e-mail address, then creates an
 * RSA key pair by running the bundled gpg executable and stores the armored public and secret keys
 * in the configuration folder. The constructor fills the fields from the shared Properties and
 * uses whether any saved entry exists to choose between first-time generation and regeneration
 * behind a confirmation dialog. Clicking the generate button normalizes the inputs, marks the page
 * busy and starts a worker thread. That thread writes a gpg batch parameter file, calls CreateKey,
 * saves the inputs and the secret-key path through the parent frame, and tries to copy the public
 * key to the desktop. CreateKey chains five gpg runs (generate, list, export public, export
 * secret, delete from keyring), where later steps depend on earlier exit codes, and it reads the
 * key file paths from fields the worker sets just before the call.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.DateiKopieren;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.NamenNormalisieren;
import com.quaranix.encryption.util.VersionsInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Scanner;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.filechooser.FileSystemView;

/**
 * Depends on the parent frame for navigation (PanelCounter, ChangePanel), persistence
 * (saveProperties) and repainting (getContentPane, toFront), so it must be built with a non-null
 * frame.
 */
public class KeyPairGeneratorPanel4 extends javax.swing.JPanel
{
    /**
     * Back button; its listener sets frame.PanelCounter to 1 and switches panels.
     */
    private JButton jButton2;
    /**
     * Generate button; it is enabled either by SetTextNew in the regeneration case or by the key
     * listeners once all three fields are non-empty.
     */
    private JButton jButton5;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    /**
     * Only its indeterminate mode is switched, by SetIsBusy and SetIsNotBusy; the value stays 0.
     */
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    /**
     * Name field; it is stored under the property key "Ihr Name" and, once normalized, becomes
     * strgIk.
     */
    private JTextField jTextField1;
    /**
     * Institution field; it is stored under "Krankenhaus" and, once normalized, becomes strgKh.
     */
    private JTextField jTextField2;
    /**
     * E-mail field; the raw text goes into the batch file and the properties without
     * normalization.
     */
    private JTextField jTextField3;
    /**
     * Status area that the worker thread overwrites or appends to with progress and result
     * messages.
     */
    private JTextPane jTextPane4;
    private JTextPane jTextPane5;
    
    /**
     * Both loggers are created in initComponents, so they are null until the constructor has run
     * it.
     */
    private CryptoLogger logger;
    private CryptoLogger errorLogger;
    
    /**
     * Loaded from the class path in the constructor.
     */
    Image backgroundImage;
    Frame frame;
    /**
     * These display strings also serve as keys in globalProperties, so changing one orphans any
     * value already saved under the old text.
     */
    public static final String strgKrankehausNameFeldBezeichnung = "Krankenhaus";
    public static final String strgIkNummerFeldBezeichnung = "Ihr Name";
    public static final String strgMailFeldBezeichnung = "E-Mail";
    /**
     * True while no saved entry exists; the worker thread sets it to false after a successful run,
     * and the next click then asks for confirmation.
     */
    boolean erstmaligErzeugen;
    
    
    /**
     * The same Properties object the frame persists in saveProperties, so setProperty calls here
     * take effect only after that save.
     */
    Properties globalProperties;
    /**
     * Set by the worker thread to <config>/<strgIk>.pub just before CreateKey, and null until the
     * first click; CreateKey deletes this file and exports into it.
     */
    private String strgPublicKeyPfad;
    /**
     * Same as the public path but with the .sec suffix; after a successful run it is also saved
     * under the property "SecretKey".
     */
    private String strgSecretKeyPfad;
    private DateiKopieren dkDateiKopieren = new DateiKopieren();
    /**
     * Normalized values taken from the text fields when the button is clicked and read later by
     * the worker thread.
     */
    private String strgIk = "";
    private String strgKh = "";
    /**
     * Filled by CreateKey from field 4 of the first "pub" record in gpg's colon listing and used
     * to address both exports.
     */
    private String keyId = null;
    
    /**
     * Passed as gpg's --homedir. The generated key exists in this keyring only between the
     * generate step and the delete step of CreateKey.
     */
    String strgHomeDir = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "GnuPG" + FileUtilities.DIR_SEPARATOR + "keys";
    /**
     * Full path of the gpg executable under the program's GnuPG/bin folder, and the first element
     * of every command array.
     */
    String strgGpgExe = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "GnuPG" + FileUtilities.DIR_SEPARATOR + "bin" + FileUtilities.DIR_SEPARATOR + "gpg.exe";
    
    
    /**
     * Order matters: initComponents must run before SetTextFromProperties, which writes into the
     * text fields, and before any logger use.
     */
    public KeyPairGeneratorPanel4(Frame parentFrame, Properties properties)
    {
	globalProperties = properties;
	frame = parentFrame;
	// getResource resolves against the class path root because of the leading slash.
	backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();
	initComponents();
	
	// true means none of the three field keys is present in the properties.
	erstmaligErzeugen = SetTextFromProperties(properties);
	
	//Texte entsprechend setzen und Buttons aktivieren/deaktivieren
	SetTextNew(erstmaligErzeugen);
	
    }
    
    
    /**
     * Setzt Text und Beschaffenheit der Buttons
     * @param erstmaligErzeugen
     */
    public void SetTextNew(boolean erstmaligErzeugen)
    {
	//Sicherstellen, dass bei bereits vorhandenem Schlüsselpaar der Button "Schlüsselpaar erzeugen" aktiviert ist und richtige Beschriftung hat
	if(!erstmaligErzeugen){
	    // Regeneration case: the button is enabled even before any key is typed, because the
	    // fields were prefilled from the properties. In the first-time case it stays disabled as
	    // initComponents left it.
	    jButton5.setText("Schlüsselpaar neu erzeugen");
	    jButton5.setEnabled(true);
	    jButton5.setBackground(new Color(136, 164, 216));
	    jButton5.setForeground(new Color(255, 255, 255));
	}
	else //Wenn nicht schon ein Schlüselpaar vorhanden ist, sicherstellen, dass der Button richtig beschriftet ist
	    jButton5.setText("Schlüsselpaar erzeugen");
    }
    
    
    /**
     * Setzt die Informationen aus der Konfigurationsdatei in die entsprechenden Textfelder
     * Somit ist sichergestellt, dass die Informationen nicht doppelt eingegeben werden müssen und stets die Aktuellen sind
     * Wenn die Properties-Datei leer ist, ist "erstmaligErzeugen" true
     * @param properties
     * @return erstmaligErzeugen
     */
    private boolean SetTextFromProperties(Properties properties)
    {
	// Starts as true; finding any one of the three keys flips it, so a single saved entry is
	// enough to count as an existing key pair.
	boolean erstmaligErzeugenTmp = true;
	
	// The label "Ihr Name" is the key for the name field jTextField1.
	if(properties.containsKey(strgIkNummerFeldBezeichnung))
	{
	    jTextField1.setText(properties.getProperty(strgIkNummerFeldBezeichnung));
	    erstmaligErzeugenTmp = false;
	}
	
	if(properties.containsKey(strgKrankehausNameFeldBezeichnung))
	{
	    jTextField2.setText(properties.getProperty(strgKrankehausNameFeldBezeichnung));
	    erstmaligErzeugenTmp = false;
	}
	
	if(properties.containsKey(strgMailFeldBezeichnung))
	{
	    jTextField3.setText(properties.getProperty(strgMailFeldBezeichnung));
	    erstmaligErzeugenTmp = false;
	}
	
	return erstmaligErzeugenTmp;
    }
    
    
    /**
     * Diese Methode deaktiviert alle relevanten Komponenten der Seite und startet die Fortschrittsanzeige
     */
    public void SetIsBusy()
    {
	// Disabling the fields also keeps their texts fixed while the worker thread reads jTextField3
	// for the batch file and all three fields for the properties.
	jButton2.setEnabled(false);
	jButton2.setBackground(new Color(204, 204, 204));
	jButton2.setForeground(new Color(102, 102, 102));
	
	jButton5.setEnabled(false);
	jButton5.setBackground(new Color(216, 227, 247));
	jButton5.setForeground(new Color(102, 102, 102));
	
	jTextField1.setEnabled(false);
	jTextField2.setEnabled(false);
	jTextField3.setEnabled(false);
	
	// Indeterminate mode shows activity without a measurable progress value, because the gpg runs
	// report no progress.
	jProgressBar1.setIndeterminate(true);
	
	// validate is called before repaint so the new enabled states and colors are laid out before
	// drawing.
	frame.getContentPane().validate();
	frame.getContentPane().repaint();

    }

    
    /**
     * Diese Methode aktiviert wieder alle relevanten Komponenten der Seite und beendet die Fortschrittsanzeige
     */
    public void SetIsNotBusy()
    {
	// Restores the enabled colors: dark grey for the back button and blue with white text for the
	// generate button.
	jButton2.setEnabled(true);
	jButton2.setBackground(new Color(102, 102, 102));
	jButton2.setForeground(new Color(255, 255, 255));
	
	jButton5.setEnabled(true);
	jButton5.setBackground(new Color(136, 164, 216));
	jButton5.setForeground(new Color(255, 255, 255));
	
	jTextField1.setEnabled(true);
	jTextField2.setEnabled(true);
	jTextField3.setEnabled(true);
	
	jProgressBar1.setIndeterminate(false);
	
	frame.getContentPane().repaint();
	// Brings the window forward, since the external gpg processes may have taken focus.
	frame.toFront();
    }
    
    
    /**
     * Erstellt ein Schlüsselpaar
     * @return ready - true, wenn alles erfolgreich, sonst false
     */
    public boolean CreateKey(String strgGpgUserVerzeichnis, String strgGpggenKeyBatchConfigDatei, String strgIk, Frame parentFrame)
    {
	// ready stays true only if every step succeeds; each failing branch and the catch block set it
	// to false, and it is the only result the caller sees.
	boolean ready = true;
	Process prcGpgGenKey = null;
	Process prcExportPubKey = null;
	Process prcExportSecKey = null;
	Process prcDeleteKey = null;
	Process prcListSecKey = null;
	// Stays null until an "fpr" record following a "pub" record is parsed; it also ends the
	// listing loop.
	String fingerprint = null;
	// gpg reads the key parameters from the batch file, and --batch prevents any interactive
	// prompts.
	String[] commandsGpgGenKey = new String[] {strgGpgExe, "--homedir", "\"" + strgHomeDir + "\"", "--batch", "--generate-key", "\"" + strgGpggenKeyBatchConfigDatei + "\""};
	
	try
	{
	    // Old key files are removed first so the exports below write into fresh files. If
	    // strgSecretKeyPfad is still null, File throws here and the catch block returns false.
	    File fSchluessel = new File(strgSecretKeyPfad);
	    
	    if(fSchluessel.exists())
		fSchluessel.delete();
	    
	    fSchluessel = new File(strgPublicKeyPfad);
	    
	    if(fSchluessel.exists())
		fSchluessel.delete();
	    
	    //1 Sekunde warten, bevor GnuPG gestartet wird
	    Thread.sleep(1000);
	    
	    // Logs the exact command so a failed run can be repeated by hand.
	    logger.logToFileAndOutput("Batch commands: " + String.join(" ", commandsGpgGenKey));
	    
	    prcGpgGenKey = Runtime.getRuntime().exec(commandsGpgGenKey);

	    String errorline = null;
	    // Logs each line gpg writes to its error stream until that stream closes.
	    while ((errorline = prcGpgGenKey.errorReader().readLine()) != null)
	    {
		logger.logToFileAndOutput(errorline);
	    }

	    BufferedReader reader = new BufferedReader(
	    new InputStreamReader(prcGpgGenKey.getInputStream()));
	    
	    String line, stdErr;
	    while ((line = reader.readLine()) != null)
	    {
		logger.logToFileAndOutput(line);
	    }

	    // Blocks until gpg finishes; only an exit code of 0 moves on to the listing step.
	    int exitCode = prcGpgGenKey.waitFor();

	    logger.logToFileAndOutput("ExitCode: " + exitCode);

	    // stdErr is used only inside the failure log messages below.
	    stdErr = getInputAsString(prcGpgGenKey.getErrorStream());
	    if (exitCode == 0) {
		logger.logToFileAndOutput("Erfolg Key-Generierung GPG");
		//Auslesen der KeyID, um diese an GnuPG zu übergeben
		//Get secret key list
		String[] commandsListSecKey = new String[]
		{
		    strgGpgExe, "--homedir",
		    "\"" + strgHomeDir + "\"", "--fingerprint",
		    "--with-colons", "\"" + strgIk + "\""
		};

		// --with-colons makes gpg print machine-readable records; --fingerprint adds an "fpr"
		// record after each key. Selecting by strgIk finds the key whose Name-Real was set to that
		// value.
		logger.logToFileAndOutput("Batch commands: " + String.join(" ", commandsListSecKey));

		prcListSecKey = Runtime.getRuntime().exec(commandsListSecKey);

		errorline = null;
		while ((errorline = prcListSecKey.errorReader().readLine()) != null) {
		    logger.logToFileAndOutput(errorline);
		}

		stdErr = getInputAsString(prcListSecKey.getErrorStream());

		reader = new BufferedReader(
		new InputStreamReader(prcListSecKey.getInputStream()));

		// Parsing happens only when the listing exits with 0; otherwise the listing's stderr is
		// logged and the result is false.
		if (prcListSecKey.waitFor() == 0) {
		    logger.logToFileAndOutput("Erfolg SecKey Liste ausgeben GPG");

		    //Ermitteln der fingerprint
		    String outline;
		    // The pub flag makes sure a fingerprint is taken only after a primary-key record, not
		    // from a record that comes before any "pub" line.
		    boolean pub = false;
		    // The loop ends at the first fingerprint found. Example:
		    // "pub:u:4096:1:ABCD1234EF567890:..." split on ":" gives parts[4] =
		    // "ABCD1234EF567890", and an "fpr" record has the fingerprint in parts[9], after nine
		    // separators.
		    while ((outline = reader.readLine()) != null && fingerprint == null) {
			if (outline.startsWith("pub")) {
			    String[] parts = outline.split(":");
			    if (parts.length > 4) {
				keyId = parts[4];
			    }
			    pub = true;
			} else if (outline.startsWith("fpr") && pub == true) {
			    String[] parts = outline.split(":");
			    if (parts.length > 9) {
				fingerprint = parts[9];
			    }
			}
			// Every record read is logged, including those that are not pub or fpr.
			logger.logToFileAndOutput(outline);
		    }

		    // Both values are required: keyId addresses the exports and fingerprint addresses the
		    // deletion.
		    if (keyId != null && fingerprint != null) {
			logger.logToFileAndOutput("Erfolg KeyID auslesen GPG");
			//export public Key to file
			String[] commandsExportPubKey = new String[]
			{
			    strgGpgExe, "--homedir",
			    "\"" + strgHomeDir + "\"", "--armor",
			    "--output", "\"" + strgPublicKeyPfad + "\"",
			    "--export", "\"" + keyId + "\""
			};

			// Exports the public key as ASCII armor into strgPublicKeyPfad.
			logger.logToFileAndOutput("Batch commands: " + String.join(" ", commandsExportPubKey));

			prcExportPubKey = Runtime.getRuntime().exec(commandsExportPubKey);

			errorline = null;
			while ((errorline = prcExportPubKey.errorReader().readLine()) != null) {
			    logger.logToFileAndOutput(errorline);
			}

			stdErr = getInputAsString(prcExportPubKey.getErrorStream());

			// The exit code is not checked here; it is checked together with the secret export at
			// the combined test below.
			prcExportPubKey.waitFor();
			//export private Key to file
			String[] commandsExportSecKey = new String[]
			{
			    strgGpgExe, "--homedir",
			    "\"" + strgHomeDir + "\"", "--armor",
			    "--output", "\"" + strgSecretKeyPfad + "\"",
			    "--export-secret-keys", "\"" + keyId + "\""
			};

			// Exports the secret key as ASCII armor into strgSecretKeyPfad. Because the batch file
			// requested no protection, it is written without a passphrase.
			logger.logToFileAndOutput("Batch commands: " + String.join(" ", commandsExportSecKey));

			prcExportSecKey = Runtime.getRuntime().exec(commandsExportSecKey);

			errorline = null;
			while ((errorline = prcExportSecKey.errorReader().readLine()) != null) {
			    logger.logToFileAndOutput(errorline);
			}

			// Appends rather than replaces, so a failing export logs the error output of both
			// export runs.
			stdErr += getInputAsString(prcExportSecKey.getErrorStream());

			prcExportSecKey.waitFor();

			// exitValue can be called here because waitFor has already returned for both
			// processes; otherwise it would throw IllegalThreadStateException.
			if (prcExportPubKey.exitValue() == 0 && prcExportSecKey.exitValue() == 0) {
				    logger.logToFileAndOutput("Erfolg Key-Export GPG");

				    //Key aus Key-Ring löschen
				    String[] commandsDeleteKey = new String[]
				    {
					strgGpgExe, "--homedir",
					"\"" + strgHomeDir + "\"", "--batch",
					"--yes", "--delete-secret-and-public-key",
					"\"" + fingerprint + "\""
				    };

				    // Removes the key from the local keyring so only the exported files hold it.
				    // --batch --yes skips gpg's confirmation prompts, and gpg accepts batch
				    // deletion of a secret key only when it is named by fingerprint.
				    logger.logToFileAndOutput("Batch commands: " + String.join(" ", commandsDeleteKey));

				    prcDeleteKey = Runtime.getRuntime().exec(commandsDeleteKey);

				    errorline = null;
				    while ((errorline = prcDeleteKey.errorReader().readLine()) != null) {
					logger.logToFileAndOutput(errorline);
				    }

				    stdErr = getInputAsString(prcDeleteKey.getErrorStream());

				    prcDeleteKey.waitFor();
				    // A failed deletion makes the whole result false even though both key files
				    // were already written.
				    if (prcDeleteKey.exitValue() == 0) {
					logger.logToFileAndOutput("Erfolg Key-Loeschung aus Key-Ring GPG");
				    } else {
					ready = false;
					logger.logToFileAndOutput("Fehler Key-Loeschung aus Key-Ring GPG: " + stdErr);
				    }
			} else {
			    logger.logToFileAndOutput("Fehler Key-Export GPG: " + stdErr);
			    ready = false;
			}
		    } else {
			logger.logToFileAndOutput("Fehler KeyID auslesen GPG");
			ready = false;
		    }
		} else {
		    logger.logToFileAndOutput("Fehler SecKey Liste ausgeben GPG: " + stdErr);
		    ready = false;
		}
	    } else {
		logger.logToFileAndOutput("Fehler Key-Generierung GPG: " + stdErr);
		ready = false;
	    }
	} catch (Exception e)
	{
	    // Covers IO errors, interruption of the sleep or waits, and null key paths. The details go
	    // only to the error log, while the caller sees false.
	    errorLogger.logToFile("Fehler beim Erzeugen des GPG-Schlüssels:" + e.toString());
	    ready = false;
	}
	
	return ready;
    }

    /**
     * Reads the whole stream into one string; try-with-resources closes the Scanner and with it
     * the stream.
     */
    private String getInputAsString(InputStream is) {
        try (Scanner scanner = new Scanner(is);) {
            // The delimiter \A matches only at the beginning of input, so the first token is the
            // entire remaining stream; an empty stream makes hasNext false and returns "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Created here rather than at declaration so they exist before SetTextFromProperties and
        // any button action.
        logger = new CryptoLogger(FileUtilities.LOG_OUT);
        errorLogger = new CryptoLogger(FileUtilities.LOG_ERROR);
        
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButton2 = new JButton();
        jButton5 = new JButton();
        jScrollPane4 = new JScrollPane();
        jTextPane4 = new JTextPane();
        jTextField1 = new JTextField();
        jScrollPane5 = new JScrollPane();
        jTextPane5 = new JTextPane();
        jProgressBar1 = new JProgressBar();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jTextField2 = new JTextField();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jTextField3 = new JTextField();

        setBackground(new Color(255, 255, 255));
        setFont(new Font("Tahoma", 0, 12));
        // Maximum and minimum are both 855x500, which fixes the panel size; the layout widths
        // below add up to 855.
        setMaximumSize(new Dimension(855, 500));
        setMinimumSize(new Dimension(855, 500));

        jLabel6.setFont(new Font("Tahoma", 2, 12));
        jLabel6.setForeground(new Color(0, 0, 0));
        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        // Shows the configuration folder, which is where the key files and the batch file are
        // written.
        jLabel6.setText("Konfigurationsordner: " + FileUtilities.LOCAL_DIR_CONFIGURATION);
        
        jButton2.setBackground(new Color(102, 102, 102));
        jButton2.setFont(new Font("Tahoma", 1, 12));
        jButton2.setForeground(new Color(255, 255, 255));
        jButton2.setText("Zurück zum Hauptmenü");
        jButton2.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        jButton2.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The counter must be set before ChangePanel, which the frame uses to choose the
                // page to show.
                frame.PanelCounter = 1;
                frame.ChangePanel();
            }
        });

        jButton5.setFont(new Font("Tahoma", 1, 12));
        jButton5.setText("Schlüsselpaar erzeugen");
        jButton5.setToolTipText("");
        jButton5.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        jButton5.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Starts disabled; SetTextNew enables it in the regeneration case, and the key listeners
        // enable it once all fields are filled.
        jButton5.setEnabled(false);
        jButton5.setBackground(new Color(216, 227, 247));
        jButton5.setForeground(new Color(102, 102, 102));
        jButton5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Normalized on the event thread at click time; strgIk then names the key files,
                // becomes Name-Real, and selects the key in the listing step.
                strgIk = NamenNormalisieren.funcNamenNormalisieren(jTextField1.getText());
                strgKh = NamenNormalisieren.funcKhNamenNormalisieren(jTextField2.getText());
                
                //Abfragen, ob wirklich neuer Schlüssel erzeugt werden soll
                int val = 0;
                // In the first-time case no dialog is shown and val stays 0, so generation starts
                // right away.
                if(!erstmaligErzeugen) //Nur fragen, wenn bereits ein Schlüsselpaar vorhanden ist
                {
                    // The edition key only chooses between two wordings of the same overwrite
                    // warning.
                    if (VersionsInfo.EDITION_KEY == "DQS")
                    {
                        val = javax.swing.JOptionPane.showConfirmDialog(frame, "Möchten Sie wirklich ein neues Schlüsselpaar erzeugen und damit das bisherige Schlüsselpaar überschreiben?\n"
                                + "Zuvor erhaltene verschlüsselte Dateien können danach nicht mehr entschlüsselt werden!\n"
                                + "Im Anschluss muss der neue öffentliche Schlüssel dem DQS-IT-Dienstleister zur Verfügung gestellt werden. "
                                + "Bereits empfangene und noch nicht entschlüsselte Ergebnisse müssen neu angefordert werden.", "Achtung", javax.swing.JOptionPane.OK_CANCEL_OPTION);
                    }
                    else
                    {
                    
                        val = javax.swing.JOptionPane.showConfirmDialog(frame, "Möchten Sie wirklich ein neues Schlüsselpaar erzeugen und damit das bisherige Schlüsselpaar überschreiben?\n"
                                + "Zuvor erhaltene verschlüsselte Dateien können danach nicht mehr entschlüsselt werden!\n"
                                + "Im Anschluss muss der neue öffentliche Schlüssel im Solventum Benchmark Portal hochgeladen werden. "
                                + "Bereits heruntergeladene und noch nicht entschlüsselte Downloads müssen neu angefordert werden.", "Achtung", javax.swing.JOptionPane.OK_CANCEL_OPTION);
                    }                  
                }
                
                // JOptionPane.OK_OPTION is 0, so only OK (or skipping the dialog) generates;
                // Cancel gives 2 and closing the dialog gives -1, both of which fall to default
                // and do nothing.
                switch(val)
                {
                    case 0: //Erzeugen des Schlüssels nur durchführen, wenn "OK" ausgewählt, ohne Rückfrage bei erstem Erzeugen
                        jTextPane5.setText("Generiere Schlüssel...\n");

                        // Locks the inputs before the thread starts so the values it reads cannot
                        // change during the run.
                        SetIsBusy();

                        // The gpg runs, including the one-second sleep, happen off the event
                        // thread so the window keeps repainting and the progress bar keeps
                        // animating.
                        Thread thread = new Thread() {
                            public void run() {

                                // ready decides whether CreateKey runs and, later, which result
                                // message is shown.
                                boolean ready = true;
                                String strgGpgUserVerzeichnis = "";
                                String strgGpggenKeyBatchConfigDatei = "";

                                try {
                                    Date now = new Date();
                                    // Timestamp with four-digit year, month, day, an underscore,
                                    // then hours and minutes, used only in the log header.
                                    String strgMyDateTime = new SimpleDateFormat("yyyyMMdd_HHmm").format(now);
                                    if (VersionsInfo.EDITION_KEY == "DQS") {
                                        logger.logToFileAndOutput("### Solventum Crypto Wizard DQS Version " + VersionsInfo.getVersionLang() + " ###");
                                    } else {
                                        logger.logToFileAndOutput("### Solventum Crypto Wizard Version " + VersionsInfo.getVersionLang() + " ###");
                                    }
                                    logger.logToFileAndOutput("### Start generating key pair: " + strgMyDateTime + " ###");

                                    //Schlüsselpfade im Konfigurationsordner festlegen
                                    strgGpgUserVerzeichnis = FileUtilities.LOCAL_DIR_CONFIGURATION;
                                    // Example: with strgIk "abc", the files are <config>/abc.pub
                                    // and <config>/abc.sec, so a new run with the same normalized
                                    // name replaces the earlier files.
                                    strgPublicKeyPfad = strgGpgUserVerzeichnis + FileUtilities.DIR_SEPARATOR + strgIk + ".pub";
                                    strgSecretKeyPfad = strgGpgUserVerzeichnis + FileUtilities.DIR_SEPARATOR + strgIk + ".sec";

                                    //Batch-Datei für die Schlüsselgenerierung mit GnuPG
                                    strgGpggenKeyBatchConfigDatei = strgGpgUserVerzeichnis + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt";

                                    // Twelve gpg batch parameters: an RSA 4096 signing primary
                                    // key, an RSA 4096 encryption subkey, the user ID parts, no
                                    // expiry, no passphrase, and a commit.
                                    String[] astrgGpgKeyGenbefehle = new String[12];

                                    astrgGpgKeyGenbefehle[0] = "Key-Type: RSA";
                                    // Every entry after the first starts with "\n", so writing
                                    // them back to back puts one parameter per line.
                                    astrgGpgKeyGenbefehle[1] = "\nKey-Length: 4096";
                                    astrgGpgKeyGenbefehle[2] = "\nKey-Usage: sign";
                                    astrgGpgKeyGenbefehle[3] = "\nSubkey-Type: RSA";
                                    astrgGpgKeyGenbefehle[4] = "\nSubkey-Length: 4096";
                                    astrgGpgKeyGenbefehle[5] = "\nSubkey-Usage: encrypt";
                                    // Name-Real is the normalized name, and CreateKey looks the
                                    // key up by this same value.
                                    astrgGpgKeyGenbefehle[6] = "\nName-Real: " + strgIk;
                                    astrgGpgKeyGenbefehle[7] = "\nName-Comment: " + strgKh;
                                    // Taken directly from the field, so whatever the user typed
                                    // ends up in the key's user ID.
                                    astrgGpgKeyGenbefehle[8] = "\nName-Email: " + jTextField3.getText();
                                    // An Expire-Date of 0 creates a key that does not expire.
                                    astrgGpgKeyGenbefehle[9] = "\nExpire-Date: 0";
                                    // %no-protection creates the secret key without a passphrase,
                                    // so the exported .sec file can be used without one.
                                    astrgGpgKeyGenbefehle[10] = "\n%no-protection";
                                    // %commit tells gpg to create the key from the parameters
                                    // above.
                                    astrgGpgKeyGenbefehle[11] = "\n%commit";

                                    int intGpgKengenBatchCounter;
                                    OutputStream osGpgGenKeyBatchConfigDatei = null;

                                    try {
                                        osGpgGenKeyBatchConfigDatei = new FileOutputStream(strgGpggenKeyBatchConfigDatei);

                                        for (intGpgKengenBatchCounter = 0; astrgGpgKeyGenbefehle.length > intGpgKengenBatchCounter; intGpgKengenBatchCounter++) {
                                            // getBytes uses the platform default charset for the
                                            // parameter text.
                                            osGpgGenKeyBatchConfigDatei.write(astrgGpgKeyGenbefehle[intGpgKengenBatchCounter].getBytes());
                                        }

                                        osGpgGenKeyBatchConfigDatei.close();

                                    } catch (FileNotFoundException e) {
                                        // ready is false from here on, so CreateKey is not run for
                                        // this attempt, even though a copy of the batch file is
                                        // written to the program's log folder below.
                                        errorLogger.logToFile("GpgGenKeyBatchDatei.txt konnte nicht gespeichert werden: " + e.toString());
                                        jTextPane5.setText("GpgGenKeyBatchDatei.txt konnte nicht gespeichert werden. ");
                                        ready = false;

                                        //Wenn Schreiben von Konfig nicht möglich, dann im Log-Verzeichnis des Programms schreiben
                                        String strgGpggenKeyBatchConfigDateiError = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "log" + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt";

                                        // If this second write also fails, the exception reaches
                                        // the outer catch, which logs it to the error log.
                                        osGpgGenKeyBatchConfigDatei = new FileOutputStream(strgGpggenKeyBatchConfigDateiError);

                                        for (intGpgKengenBatchCounter = 0; astrgGpgKeyGenbefehle.length > intGpgKengenBatchCounter; intGpgKengenBatchCounter++) {
                                            osGpgGenKeyBatchConfigDatei.write(astrgGpgKeyGenbefehle[intGpgKengenBatchCounter].getBytes());
                                        }

                                        osGpgGenKeyBatchConfigDatei.close();
                                    }
                                } catch (Exception e) {
                                    errorLogger.logToFile("Fehler bei Vorbereitung der Schluesselgenerierung: " + e.toString());
                                    ready = false;
                                }

                                if (ready) {
                                    // CreateKey gets the normalized strgIk so its listing looks
                                    // for the same Name-Real written into the batch file.
                                    ready = CreateKey(strgGpgUserVerzeichnis, strgGpggenKeyBatchConfigDatei, strgIk, frame);
                                }

                                //Öffentlichen Schlüssel zusätzlich auf den Desktop kopieren
                                Boolean pubKeyOnDesktop = false;
                                if (!ready) {
                                    // Appends to the "Generiere Schlüssel..." text set before the
                                    // thread started.
                                    jTextPane5.setText(jTextPane5.getText() + "Schlüsselpaar konnte nicht generiert werden werden. ");
                                } else {
                                    //Angaben in den Konfigurationseinstellungen speichern
                                    globalProperties.setProperty(strgKrankehausNameFeldBezeichnung, jTextField2.getText());
                                    globalProperties.setProperty(strgIkNummerFeldBezeichnung, jTextField1.getText());
                                    globalProperties.setProperty(strgMailFeldBezeichnung, jTextField3.getText());
                                    globalProperties.setProperty("SecretKey", strgSecretKeyPfad);

                                    // ready now reflects the save result, so a failed save
                                    // produces the failure message below even though the key files
                                    // exist.
                                    ready = frame.saveProperties();
                                    if (!ready) {
                                        logger.logToFileAndOutput("Fehler beim Speichern der Konfigurationseinstellungen in " + FileUtilities.PROPERTIES_WIZARDS_XML);
                                        jTextPane5.setText(jTextPane5.getText() + "Fehler beim Speichern der Konfigurationseinstellungen in PropertiesWizards.config. ");
                                    } else {
                                        logger.logToFileAndOutput("Konfigurationseinstellungen erfolgreich gespeichert in " + FileUtilities.PROPERTIES_WIZARDS_XML);
                                    }

                                    //Hier noch auf den Desktop kopieren
                                    try {
                                        // The file-system view's home directory is used as the
                                        // desktop target; getCanonicalPath may throw, and the
                                        // catch below then records that no copy was made.
                                        String strgUserDesktopPfad = FileSystemView.getFileSystemView().getHomeDirectory().getCanonicalPath();
                                        Path writePath = Paths.get(strgUserDesktopPfad);
                                        // Copies only into a real, writable directory;
                                        // NOFOLLOW_LINKS makes a symbolic link not count as a
                                        // directory.
                                        if (Files.isDirectory(writePath, java.nio.file.LinkOption.NOFOLLOW_LINKS) && Files.isWritable(writePath)) {
                                            File fpubKeyOnDesktop = new File(strgUserDesktopPfad + FileUtilities.DIR_SEPARATOR + strgIk + ".pub");

                                            // An existing file is removed and replaced only when
                                            // it is writable; a read-only one is left alone and
                                            // pubKeyOnDesktop stays false.
                                            if (fpubKeyOnDesktop.exists()) {
                                                if (fpubKeyOnDesktop.canWrite()) {
                                                    fpubKeyOnDesktop.delete();

                                                    // funcKopieren's return value becomes the copy
                                                    // result that selects the final message.
                                                    pubKeyOnDesktop = dkDateiKopieren.funcKopieren(strgPublicKeyPfad, strgUserDesktopPfad + FileUtilities.DIR_SEPARATOR + strgIk + ".pub");
                                                }
                                            } else {
                                                pubKeyOnDesktop = dkDateiKopieren.funcKopieren(strgPublicKeyPfad, strgUserDesktopPfad + FileUtilities.DIR_SEPARATOR + strgIk + ".pub");
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Any failure while copying only affects the message text;
                                        // the key files in the configuration folder stay in place.
                                        pubKeyOnDesktop = false;
                                    }

                                    if (!pubKeyOnDesktop) {
                                        logger.logToFileAndOutput("Öffentlichen Schlüssel auf Desktop kopieren nicht erfolgreich!");
                                    } else {
                                        logger.logToFileAndOutput("Öffentlichen Schlüssel auf Desktop kopieren erfolgreich!");
                                    }
                                }

                                if (!ready) {
                                    // Appended after any earlier error text so all failure reasons
                                    // remain visible together.
                                    jTextPane5.setText(jTextPane5.getText() + "Schlüsselgenerierung fehlgeschlagen! Bitte setzen Sie sich mit dem Solventum Datenservice in Verbindung.");
                                } else {
                                    jButton5.setText("Schlüsselpaar neu erzeugen");
                                    // From now on the button asks for confirmation before
                                    // replacing the key pair.
                                    erstmaligErzeugen = false;

                                    // The message depends on whether the desktop copy worked and
                                    // on the edition key.
                                    if (pubKeyOnDesktop) {
                                        if (VersionsInfo.EDITION_KEY == "DQS") {
                                            jTextPane5.setText("Das Schlüsselpaar wurde erfolgreich generiert. "
                                                    + "Der öffentliche Schlüssel \"" + strgIk + ".pub\" wurde zusätzlich auf dem Desktop abgelegt.\n"
                                                    + "Bitte stellen Sie diesen dem DQS-IT-Dienstleister zur Verfügung.");
                                        } else {
                                            jTextPane5.setText("Das Schlüsselpaar wurde erfolgreich generiert. "
                                                    + "Der öffentliche Schlüssel \"" + strgIk + ".pub\" wurde zusätzlich auf dem Desktop abgelegt.\n"
                                                    + "Bitte laden Sie diesen im Solventum Benchmark Portal hoch. Melden Sie sich dort mit Ihrem Benutzernamen und Passwort an. "
                                                    + "Klicken Sie dann in der Menüleiste auf \"Ihr Profil\" und dann auf \"Ihr öffentlicher Schlüssel\".");
                                        }
                                    } else {
                                        if (VersionsInfo.EDITION_KEY == "DQS") {
                                            jTextPane5.setText("Das Schlüsselpaar wurde erfolgreich generiert und im Ordner\n"
                                            + "\"" + FileUtilities.LOCAL_DIR_CONFIGURATION + "\" abgelegt. "
                                                    + "Bitte stellen Sie nur den öffentlichen Teil \"" + strgIk + ".pub\" dem DQS-IT-Dienstleister zur Verfügung.");
                                        } else {
                                            jTextPane5.setText("Das Schlüsselpaar wurde erfolgreich generiert und im Ordner\n"
                                            + "\"" + FileUtilities.LOCAL_DIR_CONFIGURATION + "\" abgelegt. "
                                                    + "Bitte laden Sie nur den öffentlichen Teil \"" + strgIk + ".pub\" im Solventum Benchmark Portal hoch. Melden Sie sich dort mit Ihrem Benutzernamen und Passwort an. "
                                                    + "Klicken Sie dann in der Menüleiste auf \"Ihr Profil\" und dann auf \"Ihr öffentlicher Schlüssel\".");
                                        }                                        
                                        jTextPane5.setText("Das Schlüsselpaar wurde erfolgreich generiert und im Ordner\n"
                                            + "\"" + FileUtilities.LOCAL_DIR_CONFIGURATION + "\" abgelegt. "
                                                + "Bitte laden Sie nur den öffentlichen Teil \"" + strgIk + ".pub\" hoch. Melden Sie sich dort mit Ihrem Benutzernamen und Passwort an. "
                                                + "Klicken Sie dann in der Menüleiste auf \"Ihr Profil\" und dann auf \"Ihr öffentlicher Schlüssel\".");
                                    }
                                }

                                // Called at the end of the thread's run to unlock the inputs and
                                // stop the progress animation.
                                SetIsNotBusy();
                            }
                        };
                        // start returns immediately; the click handler ends while gpg keeps
                        // running in the background.
                        thread.start();
                        break;
                    default:
                        break;
                }
            }
        });

        jScrollPane4.setBackground(new Color(255, 255, 255));
        jScrollPane4.setBorder(null);
        jScrollPane4.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        jScrollPane4.setFocusable(false);
        jScrollPane4.setFont(new Font("Courier New", 0, 12));

        // Read-only, non-focusable heading above the input fields.
        jTextPane4.setEditable(false);
        jTextPane4.setBorder(null);
        jTextPane4.setFont(new Font("Tahoma", 1, 12));
        jTextPane4.setText("Erforderliche Angaben:");
        jTextPane4.setFocusCycleRoot(false);
        jTextPane4.setFocusable(false);
        jTextPane4.setMaximumSize(null);
        jTextPane4.setName(""); // NOI18N
        jTextPane4.setPreferredSize(new Dimension(258, 680));
        // The text pane is wrapped in a scroll pane that the vertical layout holds to a fixed
        // height of 26.
        jScrollPane4.setViewportView(jTextPane4);

        jTextField1.setBackground(new Color(216, 227, 247));
        jTextField1.setFont(new Font("Tahoma", 1, 12));
        jTextField1.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        jTextField1.setSelectionColor(new Color(0, 0, 255));
        jTextField1.setSelectedTextColor(new Color(255, 255, 255));
        jTextField1.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent arg0) {
                // Selecting all the text on focus means typing replaces a prefilled value instead
                // of appending to it.
                jTextField1.selectAll();
            }

            @Override
            public void focusLost(FocusEvent arg0) {

            }
        });

        jTextField1.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {

            }

            // The same rule is installed on all three fields: the button is enabled only while
            // none of them is empty, checked after each key release.
            @Override
            public void keyReleased(KeyEvent e) {
                //Wenn alle Felder ausgefüllt, den OK-Button aktivieren, ansonsten deaktivieren
                if (!jTextField1.getText().equals("") && !jTextField2.getText().equals("") && !jTextField3.getText().equals("")) {
                    jButton5.setEnabled(true);
                    jButton5.setBackground(new Color(136, 164, 216));
                    jButton5.setForeground(new Color(255, 255, 255));
                } else {
                    jButton5.setEnabled(false);
                    jButton5.setBackground(new Color(216, 227, 247));
                    jButton5.setForeground(new Color(102, 102, 102));
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        jScrollPane5.setBackground(new Color(255, 255, 255));
        jScrollPane5.setBorder(null);
        jScrollPane5.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        jScrollPane5.setFocusable(true);
        jScrollPane5.setFont(new Font("Courier New", 0, 12));

        jTextPane5.setEditable(false);
        jTextPane5.setBorder(null);
        // Status pane; it starts with a notice about passing on only the .pub file, and the worker
        // thread later replaces that text.
        jTextPane5.setFont(new Font("Tahoma", 1, 12));
        
        // The edition key only chooses who the notice names as the recipient of the public key.
        if (VersionsInfo.EDITION_KEY == "DQS") {
            jTextPane5.setText("Bitte beachten Sie, dass Sie nur den öffentlichen Schlüssel mit der Dateiendung \".pub\" an Dritte weitergeben, in diesem Fall dem DQS-IT-Dienstleister. "
                    + "Die Datei mit der Endung \".sec\" ist Ihr privater Schlüssel, welcher ausschließlich Sie dazu befähigt, die für Sie bereit gestellten Ergebnisse zu entschlüsseln.");
        }else{
            jTextPane5.setText("Bitte beachten Sie, dass Sie nur den öffentlichen Schlüssel mit der Dateiendung \".pub\" an Dritte weitergeben, in diesem Fall dem Solventum Datenservice. "
                    + "Die Datei mit der Endung \".sec\" ist Ihr privater Schlüssel, welcher ausschließlich Sie dazu befähigt, die für Sie bereit gestellten Ergebnisse zu entschlüsseln.");
        }
        jTextPane5.setFocusCycleRoot(false);
        jTextPane5.setFocusable(true);
        jTextPane5.setMaximumSize(null);
        jTextPane5.setName(""); // NOI18N
        jTextPane5.setPreferredSize(new Dimension(258, 680));
        jScrollPane5.setViewportView(jTextPane5);

        // With setIndeterminate never turned off while idle, the bar shows an empty 0 of 10 until
        // work starts.
        jProgressBar1.setMaximum(10);
        jProgressBar1.setValue(0);

        jLabel3.setBackground(new Color(255, 255, 255));
        jLabel3.setFont(new Font("Tahoma", 0, 12));
        jLabel3.setText("Ihr Name");
        jLabel3.setFocusable(false);

        jLabel4.setBackground(new Color(255, 255, 255));
        jLabel4.setFont(new Font("Tahoma", 0, 12));
        // Label for jTextField2, the institution name.
        jLabel4.setText("Krankenhaus / Träger");
        jLabel4.setFocusable(false);

        jTextField2.setBackground(new Color(216, 227, 247));
        jTextField2.setFont(new Font("Tahoma", 1, 12));
        jTextField2.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        jTextField2.setSelectionColor(new Color(0, 0, 255));
        jTextField2.setSelectedTextColor(new Color(255, 255, 255));
        jTextField2.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent arg0) {
                jTextField2.selectAll();
            }

            @Override
            public void focusLost(FocusEvent arg0) {

            }
        });

        jTextField2.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyReleased(KeyEvent e) {
                //Wenn alle Felder ausgefüllt, den OK-Button aktivieren, ansonsten deaktivieren
                if (!jTextField1.getText().equals("") && !jTextField2.getText().equals("") && !jTextField3.getText().equals("")) {
                    jButton5.setEnabled(true);
                    jButton5.setBackground(new Color(136, 164, 216));
                    jButton5.setForeground(new Color(255, 255, 255));
                } else {
                    jButton5.setEnabled(false);
                    jButton5.setBackground(new Color(216, 227, 247));
                    jButton5.setForeground(new Color(102, 102, 102));
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        jLabel5.setBackground(new Color(255, 255, 255));
        jLabel5.setFont(new Font("Tahoma", 0, 12));
        jLabel5.setText("E-Mail-Adresse");
        jLabel5.setFocusable(false);

        jTextField3.setBackground(new Color(216, 227, 247));
        jTextField3.setFont(new Font("Tahoma", 1, 12));
        jTextField3.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        jTextField3.setSelectionColor(new Color(0, 0, 255));
        jTextField3.setSelectedTextColor(new Color(255, 255, 255));
        jTextField3.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent arg0) {
                jTextField3.selectAll();
            }

            @Override
            public void focusLost(FocusEvent arg0) {

            }
        });

        jTextField3.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyReleased(KeyEvent e) {
                //Wenn alle Felder ausgefüllt, den OK-Button aktivieren, ansonsten deaktivieren
                if (!jTextField1.getText().equals("") && !jTextField2.getText().equals("") && !jTextField3.getText().equals("")) {
                    jButton5.setEnabled(true);
                    jButton5.setBackground(new Color(136, 164, 216));
                    jButton5.setForeground(new Color(255, 255, 255));
                } else {
                    jButton5.setEnabled(false);
                    jButton5.setBackground(new Color(216, 227, 247));
                    jButton5.setForeground(new Color(102, 102, 102));
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        // Horizontally, jLabel1 at 89 plus jLabel2 at 766 gives the fixed 855 width. The content
        // column starts at an 89 gap, and the back button begins 494 further in, at x 583, ending
        // at 769 with its width of 186.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 766, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                    .addGap(89, 89, 89)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(494, 494, 494)
                            .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jButton5, -1, -1, Short.MAX_VALUE)
                        .addComponent(jScrollPane4)
                        .addComponent(jScrollPane5)
                        .addComponent(jProgressBar1, -1, -1, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel3)
                                .addComponent(jLabel4)
                                .addComponent(jLabel5))
                            .addGap(21, 21, 21)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jTextField3)
                                .addComponent(jTextField2)
                                .addComponent(jTextField1))))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(jLabel6, -1, 766, Short.MAX_VALUE)
        );
        // Vertically, the fields are fixed at 29 and the status pane at 81, the buttons are 40
        // tall, and the only gaps that can grow, the one before the status pane and the one before
        // the folder label, absorb any remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel4))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel5))
                    .addPreferredGap(ComponentPlacement.RELATED, 11, Short.MAX_VALUE)
                    .addComponent(jScrollPane5, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addGap(15, 39, Short.MAX_VALUE)
                    .addComponent(jLabel6, 20, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );
    }// </editor-fold>//GEN-END:initComponents
}
