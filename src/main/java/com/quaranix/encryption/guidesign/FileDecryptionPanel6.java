/*
 * A Swing panel that decrypts GPG files the user picks. The Browse button fills a multi-select
 * file chooser and enables the Decrypt button. Decrypt locks the controls and starts a worker
 * thread. That thread imports the secret key file named by the "SecretKey" property, using the
 * bundled gpg executable and a fixed home directory. It then runs gpg once per selected ".gpg"
 * file, writing the output next to the input without its last extension. If the checkbox is
 * ticked, it unzips that output into a folder. The chooser selection, the properties and the key
 * path field are shared by the listeners and the worker; the German summary or error text goes
 * into the lower text pane before the controls are unlocked.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.VersionsInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFileChooser;
import javax.swing.border.SoftBevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Hosted by the given Frame, which it asks to switch panels, relayout and come to the front;
 * everything except the constructor body is built in initComponents.
 */
public class FileDecryptionPanel6 extends javax.swing.JPanel {

    /**
     * jButton2 returns to the main menu, jButton3 opens the file chooser and jButton5 starts
     * decryption; jButton3, jButton5 and the checkbox are locked together while a run is in
     * progress.
     */
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton5;
    /**
     * jLabel1 and jLabel2 get no text or icon here; they only reserve the top strip of the layout,
     * 89 and 766 pixels wide.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * Only its indeterminate mode is switched on and off, so it shows activity rather than a count
     * of files.
     */
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JTextField jTextField1;
    /**
     * jTextPane4 holds the fixed instruction text; jTextPane5 shows the hint, then the running
     * status, then the final summary or error message.
     */
    private javax.swing.JTextPane jTextPane4;
    private javax.swing.JTextPane jTextPane5;
    private javax.swing.JCheckBox jCheckBox1;

    /**
     * Used as the parent of the open dialog, for repainting during busy changes and for navigation
     * through PanelCounter and ChangePanel.
     */
    Frame frame;
    /**
     * Set from the chooser when the user approves a selection; the decryption worker reads the
     * chooser's selection directly, not this array.
     */
    File[] files = null;
    /**
     * Must contain the SecretKey entry pointing at an existing key file, otherwise a run stops
     * before gpg is started and ends with the generic error message.
     */
    Properties globalProperties;
    /**
     * Property name looked up in globalProperties to find the path of the secret key file to
     * import.
     */
    public static final String strgSchluesselFeldBezeichnung = "SecretKey";
     /**
      * Both loggers are created in initComponents: logger receives progress and gpg output,
      * errorLogger only exception text, written to file.
      */
     private CryptoLogger logger;
     private CryptoLogger errorLogger;

    /** Creates the decryption panel.
     * @param frame */
    public FileDecryptionPanel6(Frame frame, Properties globalProperties) {

        // The listeners read frame and globalProperties only when they fire, so these fields just
        // need to be set before the panel is shown.
        this.frame = frame;
        this.globalProperties = globalProperties;
        initComponents();

    }

    /**
     * Called on the event thread just before the worker starts, so none of the three controls can
     * be used while gpg runs. Colours switch to the grey and pale-blue disabled look. Validating
     * and repainting the frame's content pane makes the change show at once.
     */
    public void SetIsBusy(){
        jButton2.setEnabled(false);
        jButton2.setBackground(new java.awt.Color(204, 204, 204));
        jButton2.setForeground(new java.awt.Color(102, 102, 102));
        jButton3.setEnabled(false);
        jButton3.setBackground(new java.awt.Color(216, 227, 247));
        jButton3.setForeground(new java.awt.Color(102, 102, 102));
        jCheckBox1.setEnabled(false);
        jButton5.setEnabled(false);
        jButton5.setBackground(new java.awt.Color(216, 227, 247));
        jButton5.setForeground(new java.awt.Color(102, 102, 102));
        jProgressBar1.setIndeterminate(true);
        frame.getContentPane().validate();
        frame.getContentPane().repaint();
    }

    /**
     * Called by the worker thread at the end of every run, whatever the outcome. It re-enables
     * Decrypt without checking the selection, restores the active colours and stops the progress
     * animation. It also brings the window to the front, since it may have lost focus during the
     * long gpg calls.
     */
    public void SetIsNotBusy(){
        jButton2.setEnabled(true);
        jButton2.setBackground(new java.awt.Color(102, 102, 102));
        jButton2.setForeground(new java.awt.Color(255, 255, 255));
        jButton3.setEnabled(true);
        jButton3.setBackground(new java.awt.Color(136, 164, 216));
        jButton3.setForeground(new java.awt.Color(255, 255, 255));
        jCheckBox1.setEnabled(true);
        jButton5.setEnabled(true);
        jButton5.setBackground(new java.awt.Color(136, 164, 216));
        jButton5.setForeground(new java.awt.Color(255, 255, 255));
        jProgressBar1.setIndeterminate(false);
        frame.getContentPane().repaint();
        frame.toFront();
    }

    /**
     * The "\A" delimiter matches only at the start of input, so the whole stream comes back as one
     * token. An empty stream gives "". The call blocks until the process closes the stream, and
     * the Scanner closes the stream when done.
     */
    private String getInputAsString(InputStream is) {
        try (Scanner s = new Scanner(is)) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // The loggers are created first because both listeners use them; the panel must be built
        // before any button can fire.
        logger = new CryptoLogger(FileUtilities.LOG_OUT);
        errorLogger = new CryptoLogger(FileUtilities.LOG_ERROR);
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButton2 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTextPane4 = new javax.swing.JTextPane();
        jTextField1 = new javax.swing.JTextField();
        jButton3 = new javax.swing.JButton();
        jScrollPane5 = new javax.swing.JScrollPane();
        jTextPane5 = new javax.swing.JTextPane();
        jProgressBar1 = new javax.swing.JProgressBar();
        jCheckBox1 = new javax.swing.JCheckBox();
        // Local to this method but captured by the Browse and Decrypt listeners; its current
        // selection is the file list the worker decrypts.
        final JFileChooser fileChooser =  new JFileChooser();
        fileChooser.setMultiSelectionEnabled(true);
        // The extension filter only narrows what the dialog shows; each file's extension is
        // checked again before gpg is run on it.
        javax.swing.filechooser.FileFilter filter = new FileNameExtensionFilter("GPG-verschlüsselte Datei", "gpg");
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Zu entschlüsselnde Datei(en) auswählen");

        setBackground(new java.awt.Color(255, 255, 255));
        setFont(new java.awt.Font("Tahoma", 0, 12));
        // Minimum and maximum are both 855x500, which matches the 89 + 766 pixel width of the top
        // labels in the layout below.
        setMaximumSize(new java.awt.Dimension(855,500));
        setMinimumSize(new java.awt.Dimension(855,500));

        jButton2.setBackground(new java.awt.Color(102, 102, 102));
        jButton2.setFont(new java.awt.Font("Tahoma", 1, 12));
        jButton2.setForeground(new java.awt.Color(255, 255, 255));
        jButton2.setText("Zurück zum Hauptmenü");
        jButton2.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        jButton2.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sets the frame's panel index to 1 before ChangePanel, so the frame switches to
                // whatever panel index 1 stands for there.
                frame.PanelCounter = 1;
                frame.ChangePanel();
            }

        });

        jButton5.setBackground(new java.awt.Color(216, 227, 247));
        jButton5.setFont(new java.awt.Font("Tahoma", 1, 12));
        jButton5.setForeground(new java.awt.Color(102, 102, 102));
        jButton5.setText("Entschlüsseln");
        jButton5.setToolTipText("");
        // Starts disabled and is enabled only once the Browse dialog has produced a non-empty list
        // of names.
        jButton5.setEnabled(false);
        jButton5.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        jButton5.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The status text is set on the event thread before the worker starts, so it shows
                // during the whole run; it also mentions unzipping when the checkbox is ticked.
                String sTextboxText = "Entschlüsselung läuft...";
                if (jCheckBox1.isSelected()) {
                    sTextboxText += NEW_LINE + "Archivdateien werden im Anschluss dekomprimiert";
                }
                jTextPane5.setText(sTextboxText);
                // Locking the controls before the thread starts prevents a second run, a panel
                // change or a new selection while this run uses the chooser.
                SetIsBusy();
                // gpg calls and the one-second pauses run here so the event thread stays free to
                // paint the busy state.
                Thread thread = new Thread(){
                    public void run(){
                        //Decrypt the files
                        boolean ready = true;

                        // The flag ready starts true and is only ever set false; one failure
                        // anywhere, in setup or in any single file, makes the run end with an
                        // error text instead of the summary.
                        String fname = "";
                        String strgAusgabe = "";
                        boolean boolFalscherSchluessel = false;
                        boolean boolImportFehlgeschlagen = false;

                        String stdOut = "";
                        String stdErr = "";
                        // This placeholder is replaced by each waitFor result before it is tested.
                        int exitCode = 99;

                        try {

                            //Create a new Date from the API
                            Date now = new Date();
                            //Format it as yyyyMMdd_HHmm
                            String strgMyDateTime = new SimpleDateFormat("yyyyMMdd_HHmm").format(now);
                            // The edition key only chooses the banner text written to the log; the
                            // same choice appears again in the instruction text and the error
                            // messages.
                            if (VersionsInfo.EDITION_KEY == "DQS"){
                            	logger.logToFileAndOutput("### Helvara Crypto Wizard DQS Version " + VersionsInfo.getVersionLang() + " ###");
                            } else {
                            	logger.logToFileAndOutput("### Helvara Crypto Wizard Version " + VersionsInfo.getVersionLang() + " ###");                            	
                            }
                            logger.logToFileAndOutput("### Start decrypting: " + strgMyDateTime + " ###");

                            //Prüfe, ob im properties File der Key:SecretKey definiert und auf eine existierende Schlüsseldatei verweist
                            if (globalProperties.containsKey(strgSchluesselFeldBezeichnung)) {
                                // Stores the key path in the shared field, which the import
                                // command and the key name below both read later in this run.
                                strgSecretKeyPfad = globalProperties.getProperty(strgSchluesselFeldBezeichnung);
                                if (!Files.exists(Paths.get(strgSecretKeyPfad))) {
                                    logger.logToFileAndOutput("Schlüsseldatei " + strgSecretKeyPfad + "existiert nicht oder kein Zugriff");
                                    ready = false;
                                }
                            } else {
                                logger.logToFileAndOutput("Pfad zur Schlüsseldatei konnte nicht ermittelt werden");
                                ready = false;
                            }

                            // When the key path is missing or does not exist, nothing else runs
                            // and the generic error message is shown.
                            if (ready) {

                                //Prüfe, ob Files übergeben wurden
                                if (fileChooser.getSelectedFiles().length > 0) {

                                    //GPG Kommandos
                                    String[] strgBatchBefehle;
                                    java.lang.Process prcGpgHomeDirImportSecKey = null;
                                    java.lang.Process gpg_entschluesseln = null;

                                    //Secret Key importieren
                                    //extract secret key name from keypath
                                    String strgSecretKey = strgSecretKeyPfad.substring(strgSecretKeyPfad.lastIndexOf(FileUtilities.DIR_SEPARATOR) + 1);
                                    // The key name is the file name after the last separator with
                                    // ".sec" removed, e.g. "C:\keys\mykey.sec" gives "mykey". That
                                    // name is later passed to gpg with "-r".
                                    strgSecretKey = strgSecretKey.replace(".sec", "");
                                    // The command is gpg --homedir <config dir> --import <key
                                    // file>. It is passed as an array, so exec starts gpg directly
                                    // without a shell.
                                    strgBatchBefehle = new String[]{strgGpgExe, "--homedir", "\"" + strgGpgUserVerzeichnis + "\"", "--import", "\"" + strgSecretKeyPfad + "\""};
                                    logger.logToFileAndOutput("Batch commands: " + String.join(" ", strgBatchBefehle));
                                    prcGpgHomeDirImportSecKey = Runtime.getRuntime().exec(strgBatchBefehle);
                                    logger.logToFileAndOutput("Import " + strgSecretKey);
                                    //stderr parallel lesen, damit gpg nicht an einer vollen Pipe haengt
                                    InputStream importErrors = prcGpgHomeDirImportSecKey.getErrorStream();
                                    CompletableFuture<String> importErrorText = CompletableFuture.supplyAsync(() -> getInputAsString(importErrors));
                                    // stdout is read on this thread while stderr is read on a pool
                                    // thread. join then waits until gpg has closed stderr, so both
                                    // texts are complete before they are logged.
                                    stdOut = getInputAsString(prcGpgHomeDirImportSecKey.getInputStream());
                                    stdErr = importErrorText.join();
                                    // A fixed one-second pause follows each gpg call, adding one
                                    // second per selected file plus one for the import.
                                    Thread.sleep(1000);
                                    logger.logToFileAndOutput("Gpg Output: " + stdOut);
                                    logger.logToFileAndOutput("Gpg Error: " + stdErr);
                                    // waitFor comes after both streams are drained, so it returns
                                    // as soon as gpg has exited.
                                    exitCode = prcGpgHomeDirImportSecKey.waitFor();

                                    // Exit code 0 and the "already in secret keyring" message both
                                    // count as success. Any other outcome marks the import as
                                    // failed, and then no file is decrypted. The two failure
                                    // branches differ only in their log lines.
                                    if (exitCode == 0) {
                                        logger.logToFileAndOutput("Erfolg SecretKey-Import");
                                    } else if (stdErr.contains("already in secret keyring")) {
                                        logger.logToFileAndOutput("Schluessel ist bereits im Schluesselring enthalten");
                                    } else if (stdErr.contains("no valid OpenPGP data found")) {
                                        logger.logToFileAndOutput("Keine OpenPGP Schluesseldaten in Datei " + strgSecretKey);
                                        logger.logToFileAndOutput("Fehler SecretKey-Import: " + stdErr);
                                        ready = false;
                                        boolImportFehlgeschlagen = true;
                                    }
                                    else {
                                        logger.logToFileAndOutput("Fehler SecretKey-Import: " + stdErr);
                                        ready = false;
                                        boolImportFehlgeschlagen = true;
                                    }

                                    if (!boolImportFehlgeschlagen) {

                                        //for loop to decrypt all files
                                        for (int i = 0; i < fileChooser.getSelectedFiles().length; ++i) {

                                            // The process and output texts are reset per file, so
                                            // each file's log lines show only its own gpg output.
                                            gpg_entschluesseln = null;
                                            stdOut = "";
                                            stdErr = "";

                                            //Hole File Path
                                            fname = fileChooser.getSelectedFiles()[i].getAbsolutePath();

                                            String strgArchivPfad;
                                            String strgEndung;

                                            //ohne Endung im Dateinamen bleibt der ganze Pfad
                                            int punkt = fname.lastIndexOf(".");
                                            // A dot counts as the extension start only if it lies
                                            // after the last separator. For example,
                                            // "C:\in\data.zip.gpg" gives "C:\in\data.zip". A path
                                            // like "C:\in.d\file" is kept whole, giving an empty
                                            // extension, and the file is rejected below.
                                            strgArchivPfad = punkt > fname.lastIndexOf(File.separator) ? fname.substring(0, punkt) : fname;
                                            // Removing the shortened path from the full path
                                            // leaves just the extension, ".gpg" in the example
                                            // above.
                                            strgEndung = fname.replace(strgArchivPfad, "");

                                            // The check ignores case, so ".GPG" also passes. A
                                            // file with any other extension is logged and marks
                                            // the run as failed, but the loop still goes on to the
                                            // next file.
                                            if (strgEndung.equalsIgnoreCase(".gpg")) {

                                                logger.logToFileAndOutput("decrypting " + fname);

                                                // -o writes to the path without ".gpg", and --yes
                                                // lets gpg replace an existing file there. "-r"
                                                // passes the key name derived from the key file, and
                                                // -d names the input file.
                                                strgBatchBefehle = new String[]{strgGpgExe, "--homedir", "\"" + strgGpgUserVerzeichnis + "\"", "-r", "\"" + strgSecretKey + "\"", "--always-trust", "--yes", "-o", "\"" + strgArchivPfad + "\"", "-d", "\"" + fname + "\""};
                                                logger.logToFileAndOutput("Batch commands: " + String.join(" ", strgBatchBefehle));
                                                gpg_entschluesseln = Runtime.getRuntime().exec(strgBatchBefehle);
                                                InputStream decryptErrors = gpg_entschluesseln.getErrorStream();
                                                CompletableFuture<String> decryptErrorText = CompletableFuture.supplyAsync(() -> getInputAsString(decryptErrors));
                                                stdOut = getInputAsString(gpg_entschluesseln.getInputStream());
                                                stdErr = decryptErrorText.join();
                                                Thread.sleep(1000);
                                                logger.logToFileAndOutput("Gpg Output: " + stdOut);
                                                logger.logToFileAndOutput("Gpg Error: " + stdErr);

                                                exitCode = gpg_entschluesseln.waitFor();

                                                // After the first failing file, ready stays false.
                                                // Later files are still decrypted and logged, but
                                                // none of them is added to the summary, because it
                                                // is only shown on full success.
                                                if (exitCode != 0) {
                                                	logger.logToFileAndOutput("Fehler Entschluesselung: " + stdErr);
                                                    ready = false;
                                                    // Only this stderr text selects the message about a
                                                    // missing matching key; other gpg failures lead to
                                                    // the generic message.
                                                    if (stdErr.contains("secret key not available")){
                                                        boolFalscherSchluessel = true;
                                                        logger.logToFileAndOutput("Richtiger Schluessel nicht verfuegbar.");
                                                    }
                                                } else {
                                                    logger.logToFileAndOutput("Erfolg Entschluesselung");
                                                }

                                                if (ready) {

                                                    strgAusgabe += "Die Datei \"" + fname + "\" wurde entschlüsselt." + NEW_LINE;

                                                    if (jCheckBox1.isSelected()) {
                                                        //Decompress Zip File
                                                        int endung = strgArchivPfad.lastIndexOf(".");
                                                        String strgOrdnerPfad = endung > strgArchivPfad.lastIndexOf(File.separator) ? strgArchivPfad.substring(0, endung) : strgArchivPfad;

                                                        boolean bArchiventpackt = false;

                                                        logger.logToFileAndOutput("uncompressing " + strgArchivPfad);

                                                        try {
                                                            // Called with the target folder first and the
                                                            // archive path second.
                                                            FileUtilities.unZip(strgOrdnerPfad, strgArchivPfad);

                                                            //check if unzipping worked, if files are extracted
                                                            File newDir = new File(strgOrdnerPfad);
                                                            // Unzipping is judged a success only by the folder
                                                            // existing afterwards and listing at least one
                                                            // entry.
                                                            if (newDir.exists()) {
                                                                String[] files = newDir.list();
                                                                if (null != files && files.length > 0) {
                                                                    bArchiventpackt = true;
                                                                }
                                                            }

                                                        } catch (IOException e) {
                                                            // An unzip IOException is only logged;
                                                            // bArchiventpackt stays false, so the summary tells
                                                            // the user to unzip the archive by hand while the
                                                            // run still counts as successful.
                                                            errorLogger.logToFile("Problem bei der Dekomprimierung: " + e.toString());
                                                        }

                                                        if (bArchiventpackt) {
                                                            strgAusgabe += "Die Archivdatei \"" + strgArchivPfad + "\" wurde dekomprimiert." + NEW_LINE;
                                                            strgAusgabe += "Die Ergebnisse finden Sie im Ordner \"" + strgOrdnerPfad + "\"." + NEW_LINE;
                                                            logger.logToFileAndOutput("Erfolg Dekomprimierung");
                                                        } else {
                                                            strgAusgabe += "Die Ergebnisse finden Sie in der Archivdatei \"" + strgArchivPfad + "\"." + NEW_LINE;
                                                            strgAusgabe += "Diese konnte leider nicht dekomprimiert werden." + NEW_LINE;
                                                            strgAusgabe += "Bitte dekomprimieren Sie manuell mit einem ZIP-Programm." + NEW_LINE;
                                                            logger.logToFileAndOutput("Fehler Dekomprimierung");
                                                        }

                                                    } else {
                                                        // With the checkbox cleared, the summary points to
                                                        // the decrypted archive and asks for manual
                                                        // unzipping.
                                                        strgAusgabe += "Die Ergebnisse finden Sie in der Archivdatei \"" + strgArchivPfad + "\"." + NEW_LINE;
                                                        strgAusgabe += "Bitte dekomprimieren Sie diese mit einem ZIP-Programm." + NEW_LINE;
                                                    }
                                                }
                                            } else {
                                                //Keine GPG-verschlüsselte Datei
                                                ready = false;
                                                // The path is logged, but the user only sees the
                                                // generic failure message at the end.
                                                logger.logToFileAndOutput("Keine GPG-Eingabedatei: " + fname);
                                            }
                                        }
                                    }
                                } else {
                                    //Argument-Fehler: Keine Datei
                                    ready = false;
                                    // Reached when Decrypt is pressed with an empty chooser
                                    // selection.
                                    logger.logToFileAndOutput("Keine Eingabedatei");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, such as exec failing to start gpg or an interrupted
                            // pause, ends the loop, marks the run as failed and goes to the error
                            // file only. The wrong-key flag keeps whatever value it already had.
                            ready = false;
                            errorLogger.logToFile("Problem bei der Entschlüsselung: " + e.toString());
                        }

                        //Ausgabe layouten
                        if (ready) {

                            try {
                                // Another fixed one-second pause before the summary replaces the
                                // status text.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The summary holds one or more lines per successfully decrypted file,
                            // in selection order.
                            jTextPane5.setText(strgAusgabe);

                        } else {
                            // The wrong-key text is chosen when any file reported the missing-key
                            // message. Otherwise the generic text is used, and the edition key
                            // chooses which contact it names.
                            if (boolFalscherSchluessel) {
                                if (VersionsInfo.EDITION_KEY == "DQS"){
                                    jTextPane5.setText("Die Entschlüsselung konnte nicht durchgeführt werden," +
                                            " da kein passender Schlüssel gefunden wurde." +
                                            NEW_LINE + "Evtl. haben Sie ein neues Schlüsselpaar erzeugt und dem DQS-IT-Dienstleister noch nicht den öffentlichen Teil zur Verfügung gestellt." +
                                            " Dadurch wurde die Ergebnislieferung mit einem veralteten Schlüssel verschlüsselt.");
                                } else {
                                    jTextPane5.setText("Die Entschlüsselung konnte nicht durchgeführt werden," +
                                            " da kein passender Schlüssel gefunden wurde." +
                                            NEW_LINE + "Evtl. haben Sie ein neues Schlüsselpaar erzeugt und Helvara noch nicht den öffentlichen Teil zur Verfügung gestellt." +
                                            " Dadurch wurde die Ergebnislieferung mit einem veralteten Schlüssel verschlüsselt.");
                                }
                            } else {
                                if (VersionsInfo.EDITION_KEY == "DQS"){
                                    jTextPane5.setText("Die Entschlüsselung war nicht erfolgreich." +
                                            NEW_LINE + "Bitte melden Sie sich mit dem Problem beim DQS-IT-Dienstleister.");
                                } else {
                                    jTextPane5.setText("Die Entschlüsselung war nicht erfolgreich." +
                                            NEW_LINE + "Bitte melden Sie sich mit dem Problem beim Helvara Datenservice.");
                                }
                            }
                        }

                        // Every Exception from the work above is caught, so this point is reached
                        // and the controls are unlocked after any such failure.
                        SetIsNotBusy();

                    }
                };

                thread.start();

            }

        });

        jScrollPane4.setBackground(new java.awt.Color(255, 255, 255));
        jScrollPane4.setBorder(null);
        jScrollPane4.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
        jScrollPane4.setFocusable(false);
        jScrollPane4.setFont(new java.awt.Font("Courier New", 0, 12));

        // Read-only and not focusable, so it acts as a label; its text depends only on the edition
        // key.
        jTextPane4.setEditable(false);
        jTextPane4.setBorder(null);
        jTextPane4.setFont(new java.awt.Font("Tahoma", 1, 12));
        if (VersionsInfo.EDITION_KEY == "DQS") {
            jTextPane4.setText("Bitte wählen Sie die Datei(en) aus, die Sie von DQS-IT-Dienstleister erhalten haben, um diese zu entschlüsseln:");
        } else {
            jTextPane4.setText("Bitte wählen Sie die Datei(en) aus, die Sie von Helvara erhalten haben, um diese zu entschlüsseln:");
        }
        jTextPane4.setFocusCycleRoot(false);
        jTextPane4.setFocusable(false);
        jTextPane4.setMaximumSize(null);
        jTextPane4.setName(""); // NOI18N
        // The preferred height of 680 is larger than the 26 pixels the layout gives the scroll
        // pane, so only the first line is visible without scrolling.
        jTextPane4.setPreferredSize(new Dimension(258, 680));
        jScrollPane4.setViewportView(jTextPane4);

        // Read-only; it is filled only by the Browse handler, and whether its text is empty
        // decides whether Decrypt is enabled.
        jTextField1.setEditable(false);
        jTextField1.setBackground(new java.awt.Color(216, 227, 247));
        jTextField1.setFont(new java.awt.Font("Tahoma", 1, 12));
        jTextField1.setText("");
        jTextField1.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        jTextField1.setSelectionColor(java.awt.Color.white);

        jButton3.setBackground(new java.awt.Color(136, 164, 216));
        jButton3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jButton3.setForeground(new java.awt.Color(255, 255, 255));
        jButton3.setText("Durchsuchen...");
        jButton3.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        jButton3.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The dialog is modal over the frame; only approve and cancel are handled, and any
                // other return value leaves the panel unchanged.
                int rVal = fileChooser.showOpenDialog(frame);
                if (rVal == JFileChooser.APPROVE_OPTION) {
                    String fileNames = "";
                    files = fileChooser.getSelectedFiles();
                    // The names are joined with ", " and no trailing separator, e.g. "a.gpg,
                    // b.gpg". Only file names are shown, not full paths.
                    for (int counterfiles = 0; counterfiles < fileChooser.getSelectedFiles().length; ++counterfiles) {
                        if (counterfiles == fileChooser.getSelectedFiles().length - 1)
                            fileNames = fileNames + fileChooser.getSelectedFiles()[counterfiles].getName();
                        else
                        fileNames = fileNames + fileChooser.getSelectedFiles()[counterfiles].getName() + ", ";
                    }
                    
                    jTextField1.setText(fileNames);
                    // An approved selection that produces an empty text disables Decrypt again and
                    // restores its disabled colours.
                    if (!jTextField1.getText().equals("")) {
                        jButton5.setEnabled(true);
                        jButton5.setBackground(new java.awt.Color(136, 164, 216));
                        jButton5.setForeground(new java.awt.Color(255, 255, 255));
                    } else {
                        jButton5.setEnabled(false);
                        jButton5.setBackground(new java.awt.Color(216, 227, 247));
                        jButton5.setForeground(new java.awt.Color(102, 102, 102));
                    }
                }
                // On cancel the field still shows the previous names, so Decrypt is set to match
                // them.
                if (rVal == JFileChooser.CANCEL_OPTION) {
                    if (!jTextField1.getText().equals("")) {
                        jButton5.setEnabled(true);
                        jButton5.setBackground(new java.awt.Color(136, 164, 216));
                        jButton5.setForeground(new java.awt.Color(255, 255, 255));
                    } else {
                        jButton5.setEnabled(false);
                        jButton5.setBackground(new java.awt.Color(216, 227, 247));
                        jButton5.setForeground(new java.awt.Color(102, 102, 102));
                    }
                }
            }

        });

        jCheckBox1.setBackground(new java.awt.Color(255, 255, 255));
        jCheckBox1.setFont(new java.awt.Font("Tahoma", 0, 12));
        jCheckBox1.setText("Archiv(e) nach der Entschlüsselung dekomprimieren");
        jCheckBox1.setToolTipText("<html>Bei großen Datenpaketen ist entsprechend viel freier Speicherplatz auf dem Laufwerk,"
                + "<br>"
                + "auf dem die zu entschlüsselnde Datei liegt, erforderlich. Wird im Anschluss dekomprimiert,"
                + "<br>beträgt der Platzbedarf ein Vielfaches der zu entschlüsselnden Datei(en)."
                + "<br>"
                + "Bitte stellen Sie dies im Vorfeld sicher.</html>");
        // Unzipping is on by default; the tooltip warns that it needs several times the encrypted
        // file's size in free disk space.
        jCheckBox1.setSelected(true);
        jCheckBox1.setEnabled(true);

        jScrollPane5.setBackground(new java.awt.Color(255, 255, 255));
        jScrollPane5.setBorder(null);
        jScrollPane5.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
        jScrollPane5.setFocusable(true);
        jScrollPane5.setFont(new java.awt.Font("Courier New", 0, 12));

        jTextPane5.setEditable(false);
        jTextPane5.setBorder(null);
        jTextPane5.setFont(new java.awt.Font("Tahoma", 1, 12));
        jTextPane5.setText("Hinweis:" + NEW_LINE + "Sie können eine oder mehrere Datei(en) (Endung .gpg)" +
                        " zur Entschlüsselung auswählen.");
        jTextPane5.setFocusCycleRoot(false);
        jTextPane5.setFocusable(true);
        jTextPane5.setMaximumSize(null);
        jTextPane5.setName(""); // NOI18N
        jTextPane5.setPreferredSize(new Dimension(258, 680));
        jScrollPane5.setViewportView(jTextPane5);

        // Maximum and value are never updated afterwards; the bar only runs in indeterminate mode.
        jProgressBar1.setMaximum(10);
        jProgressBar1.setValue(0);

        // GroupLayout with absolute widths. The content column is indented by 89 pixels. Above it,
        // the 494-pixel gap plus the 186-pixel back button equals the 488-pixel text field, a
        // related gap and the 186-pixel Browse button, about 680 pixels in total, which
        // right-aligns the back button under Browse.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 766, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addGap(89, 89, 89)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(494, 494, 494)
                        .addComponent(jButton2, javax.swing.GroupLayout.PREFERRED_SIZE, 186, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, 488, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton3, javax.swing.GroupLayout.PREFERRED_SIZE, 186, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jCheckBox1)
                    .addComponent(jButton5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane4)
                    .addComponent(jScrollPane5)
                    .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap(-1, Short.MAX_VALUE))
        );
        // Top to bottom: labels, instruction pane (26 high), file field with Browse, checkbox,
        // Decrypt (40), status pane, progress bar and back button (40). Only the status pane
        // grows, from 118 pixels upward.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jTextField1)
                    .addComponent(jButton3, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addComponent(jCheckBox1)
                .addGap(9, 9, 9)
                .addComponent(jButton5, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
                .addGap(16, 16, 16)
                .addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButton2, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(44, 44, 44))
        );
    }//GEN-END:initComponents


    // Declare globals
    String strgGpgExe = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "GnuPG" + FileUtilities.DIR_SEPARATOR + "bin" + FileUtilities.DIR_SEPARATOR + "gpg.exe";

    /**
     * Platform line separator, used in every multi-line message shown in the text panes.
     */
    public final static String NEW_LINE = System.getProperty("line.separator");
    /**
     * These field initializers, together with the gpg executable path above, run before the
     * constructor body, so they are set before initComponents builds the commands. The secret key
     * path stays empty until a run reads it from the properties.
     */
    String strgGpgUserVerzeichnis = FileUtilities.LOCAL_DIR_CONFIGURATION;
    String strgSecretKeyPfad = "";

}
