/*
 * Builds a Swing panel that lets the user pick .gpg files and then runs the external gpg program
 * on a worker thread. The worker first imports the secret key whose path is stored under the
 * SecretKey property. It then decrypts each selected file next to its source and, if the checkbox
 * is ticked, unzips the result. The browse handler fills the shared file chooser, and the decrypt
 * thread later reads that selection. SetIsBusy and SetIsNotBusy bracket each run by disabling and
 * then re-enabling the controls, and the text pane ends up holding either the collected success
 * lines or one error message.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.VersionsInfo;
import com.quaranix.encryption.util.WorkerThreadManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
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

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

/*
 * Fenster zum Entschlüsseln von .gpg-Dateien.
 *
 *Der Pfad zum geheimen Schlüssel wird aus den globalen Properties gelesen,
 *der Schlüssel importiert und die gewählten Dateien mit gpg entschlüsselt.
 *
 *Mit "Durchsuchen" werden die Eingabedateien gewählt.
 *Durch "Entschlüsseln" wird der Vorgang gestartet, optional mit anschließender
 *Dekomprimierung.
 *
 *Das Feld für die Ausgabe-Nachrichten zeigt während der Entschlüsselung den Status
 *und nach Beendigung Informationen wie z.B. Erfolg/Fehler an. */
public class FileDecryptionPanel6Md extends JPanel {

	/**
	 * Owning window: parent of the file dialog, target of validate, repaint and toFront, and the
	 * object whose PanelCounter and ChangePanel the back button uses.
	 */
	Frame frame;

	// Containerklasse Properties zum Auffinden der Dateien fuer den Schluessel
	Properties globalProperties;

	// konstanter Schlüsselname
	public static final String STRG_SCHLUESSEL_FELD_BEZEICHNUNG = "SecretKey";
	/**
	 * The normal logger writes progress and the full gpg output to its log and to the output; the
	 * error logger is used only for caught exceptions and writes only to its file.
	 */
	private CryptoLogger logger;
	private CryptoLogger errorLogger;
	/**
	 * First element of both the import command and the decrypt command, so both calls run the same
	 * gpg binary under the user directory.
	 */
	String strgGpgExe = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR
			+ "GnuPG" + FileUtilities.DIR_SEPARATOR + "bin"
			+ FileUtilities.DIR_SEPARATOR + "gpg.exe";
	// Zeilenumbruch
	public static final String NEW_LINE = System.getProperty("line.separator");
	/**
	 * Passed as --homedir to every gpg call, so the key imported first lands in the same keyring
	 * that each decryption then reads.
	 */
	String strgGpgUserVerzeichnis = FileUtilities.LOCAL_DIR_CONFIGURATION;
	/**
	 * Empty until a run starts; the worker thread overwrites it from the SecretKey property each
	 * time.
	 */
	String strgSecretKeyPfad = "";
	/**
	 * One chooser instance shared by browse and decrypt: its current selection is exactly the list
	 * of files the decrypt thread processes, so browsing again replaces the set.
	 */
	final JFileChooser fileChooser = new JFileChooser();
	/**
	 * Loaded once in the constructor and drawn stretched to the panel size in paintComponent.
	 */
	Image backgroundImage;

	// Farbklassen
	private static final Color COLOR_PANEL_BACKGROUND = new Color(246, 248, 250);
	/**
	 * Highlight colour for selected text in both the message pane and the file name field.
	 */
	private static final Color COLOR_SELECTION = new Color(144, 238, 144);
	/**
	 * Pair used whenever a control is disabled for a run, and for the decrypt button before any
	 * file is chosen.
	 */
	private static final Color COLOR_BUTTON_DISABLED_BACKGROUND = new Color(212, 219, 227);
	private static final Color COLOR_BUTTON_DISABLED_FOREGROUND = new Color(170, 175, 182);
	private static final Color COLOR_BLACK = new Color(0,0,0);
	private static final Color COLOR_ACCENT = new Color(29, 100, 96);
	private static final Color COLOR_WHITE = new Color(255,255,255);
	/**
	 * Second disabled pair, used only by the browse handler when the chooser returns an empty
	 * list.
	 */
	private static final Color COLOR_SECONDARY_DISABLED_BACKGROUND = new Color(216, 227, 247);
    private static final Color COLOR_SECONDARY_DISABLED_FOREGROUND = new Color(102, 102, 102);

	/**
	 * As wired in initComponentsManual, jButton2 goes back, jButton3 opens the chooser and
	 * jButton5 starts decryption.
	 */
	private RoundedButtonImprv jButton2;
	private RoundedButtonImprv jButton3;
	private RoundedButtonImprv jButton5;
	/**
	 * Decompression switch, read twice: once for the status text before the thread starts and once
	 * per decrypted file inside it.
	 */
	private JCheckBox jCheckBox1;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JProgressBar jProgressBar1;
	private JScrollPane jScrollPane1;
	private JTextField jTextField1;
	/**
	 * Read-only message area whose whole text is replaced at the start and at the end of each run.
	 */
	private JTextPane jTextPane5;

	public FileDecryptionPanel6Md(Frame frame, Properties globalProperties) {
		this.frame = frame;
		// The image comes from the classpath, so it must be packaged with the classes.
		this.backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();

		this.globalProperties = globalProperties;
		// Must run before everything below, because every following statement dereferences
		// components that this call creates.
		initComponentsManual();

		//Custom style for jCheckBox1
		jCheckBox1.setIcon(new CustomCheckBoxIcon());
		// Separate icon instances for the unticked and ticked states replace the look-and-feel
		// check mark.
		jCheckBox1.setSelectedIcon(new CustomCheckBoxIcon(true));
		jCheckBox1.setBackground(COLOR_PANEL_BACKGROUND);
		// style for jTextPane5
		jTextPane5.setBackground(COLOR_PANEL_BACKGROUND);
		// Hint shown until the first decrypt run overwrites it.
		jTextPane5.setText(Localizer.t("decrypt.hint"));
		// Selection Color
		jTextPane5.setSelectionColor(COLOR_SELECTION);
		jTextField1.setSelectionColor(COLOR_SELECTION);
		// Preferred and maximum size are both set, so the layout keeps the back button at 167 by
		// 25 pixels instead of stretching it.
		jButton2.setPreferredSize(new Dimension(167, 25));
		jButton2.setMaximumSize(new Dimension(167, 25));
		// Runs last: it sets the final texts and leaves the decrypt button disabled until the user
		// chooses files.
		Initialize();
	}

	/*
	 *Benutzer darf keine Aktion ausführen, Schaltflächen werden deaktiviert. */
	public void SetIsBusy() {
		// Disables every button and the checkbox, so that neither a second run, a new selection
		// nor a panel switch can start while the worker thread reads the chooser and checkbox.
		jButton2.setEnabled(false);
		jButton2.setBackground(COLOR_BUTTON_DISABLED_BACKGROUND);
		jButton2.setForeground(COLOR_BUTTON_DISABLED_FOREGROUND);

		jButton3.setEnabled(false);
		jButton3.setBackground(COLOR_BUTTON_DISABLED_BACKGROUND);
		jButton3.setForeground(COLOR_BUTTON_DISABLED_FOREGROUND);

		jCheckBox1.setEnabled(false);

		jButton5.setEnabled(false);
		jButton5.setBackground(COLOR_BUTTON_DISABLED_BACKGROUND);
		jButton5.setForeground(COLOR_BUTTON_DISABLED_FOREGROUND);

		/*
		 *Anzeige als geschäftig. Fortschrittsanzeige wird visuell durchlaufend dargestellt. */
		jProgressBar1.setIndeterminate(true);

		// Validating and repainting the whole content pane makes the disabled colours visible at
		// once, before the thread begins its work.
		frame.getContentPane().validate();
		frame.getContentPane().repaint();

	}

	/*
	 *Aktivierung der Knöpfe, Fortschrittsanzeige wird angehalten. */
	public void SetIsNotBusy() {
		// The back button gets panel colours and the other two get accent colours. The decrypt
		// button is enabled again whatever the current selection is.
		jButton2.setEnabled(true);
		jButton2.setBackground(COLOR_PANEL_BACKGROUND);
		jButton2.setForeground(COLOR_BLACK);

		jButton3.setEnabled(true);
		jButton3.setBackground(COLOR_ACCENT);
		jButton3.setForeground(COLOR_WHITE);
		jCheckBox1.setEnabled(true);
		jButton5.setEnabled(true);

		jButton5.setBackground(COLOR_ACCENT);
		jButton5.setForeground(COLOR_WHITE);
		// Stops the animation; the value stays at the 0 set in Initialize, so the bar then looks
		// empty.
		jProgressBar1.setIndeterminate(false);

		frame.getContentPane().repaint();
		// Brings the window forward so the user sees the result of a run that may have taken a
		// while.
		frame.toFront();
	}

	/*
	 *Liest den gesamten Stream (Ausgabe- oder Fehlermeldungen) als Text ein */
	private String getInputAsString(InputStream is) {
		// The delimiter "\\A" only matches at the very start of the input, so next() returns the
		// whole stream as one token. An empty stream makes hasNext false and yields "". The call
		// blocks until the process closes the pipe, and closing the Scanner also closes the
		// stream.
		try (Scanner s = new Scanner(is)) {

			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/**
	 * Initialisiert Logger, Dateiauswahl und Beschriftungen der Komponenten.
	 */
	private void Initialize() {

		// Each logger is bound to one target from FileUtilities: output log or error log.
		logger = new CryptoLogger(FileUtilities.LOG_OUT);
		errorLogger = new CryptoLogger(FileUtilities.LOG_ERROR);

		//Mehrfachauswahl, Filter und Titel der Dateiauswahl
		fileChooser.setMultiSelectionEnabled(true);

		// Offers .gpg files in the dialog; the worker thread still checks each file's extension
		// itself.
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				Localizer.t("decrypt.filechooser.filter"), "gpg");
		fileChooser.setFileFilter(filter);

			// Dialog title comes from the localized text bundle.
			fileChooser.setDialogTitle(Localizer.t("decrypt.filechooser.title"));

		jButton2.setText(Localizer.t("decrypt.button.back"));
		jButton2.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Until browse approves a non-empty selection, the decrypt button stays disabled with the
		// busy colours.
		jButton5.setToolTipText("");
		jButton5.setEnabled(false);
		jButton5.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jButton5.setBackground(COLOR_BUTTON_DISABLED_BACKGROUND);
		jButton5.setForeground(COLOR_BUTTON_DISABLED_FOREGROUND);
		jButton3.setText(Localizer.t("decrypt.button.browse"));
		jButton3.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jCheckBox1.setText(Localizer.t("decrypt.checkbox.decompress"));
		jCheckBox1.setToolTipText(Localizer.t("decrypt.checkbox.decompress.tooltip"));

		// Decompression is on by default for every new panel.
		jCheckBox1.setSelected(true);
		jCheckBox1.setEnabled(true);

		// The range 0..10 is set here, but this class never changes the value; the bar is only
		// used in indeterminate mode.
		jProgressBar1.setMaximum(10);
		jProgressBar1.setValue(0);

	}// Initialize

	/**
	 * Erzeugt die Komponenten des Panels und ordnet sie an.
	 */
	private void initComponentsManual() {

		// Buttons start with empty text; their localized labels are set just below and again in
		// Initialize.
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jTextField1 = new JTextField();
		jButton3 = new RoundedButtonImprv("");
		jCheckBox1 = new JCheckBox();
		jButton5 = new RoundedButtonImprv("");
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jTextPane5 = new JTextPane();
		jProgressBar1 = new JProgressBar();
		jButton2 = new RoundedButtonImprv("");

		jPanel1.setBackground(COLOR_PANEL_BACKGROUND);

		jLabel1.setFont(new Font("Segoe UI",0,11));
		jLabel1.setText(Localizer.t("decrypt.label.choosefile"));


		jTextField1.setFont(new Font("Segoe UI",Font.BOLD,11));

		jButton3.setBackground(COLOR_PANEL_BACKGROUND);
		jButton3.setFont(new Font("Segoe UI",Font.BOLD,11));
		jButton3.setForeground(COLOR_BLACK);
		jButton3.setText(Localizer.t("decrypt.button.browse"));
		jButton3.setContentAreaFilled(false);
		// Each listener only forwards to a handler method, so the handlers hold all the logic and
		// run on the event thread.
		jButton3.addActionListener(evt -> jButton3ActionPerformed());


		jCheckBox1.setFont(new Font("Segoe UI",0,11));
		jCheckBox1.setText(Localizer.t("decrypt.checkbox.decompress"));

		jButton5.setBackground(COLOR_ACCENT);
		jButton5.setFont(new Font("Segoe UI",1,11));
		jButton5.setForeground(COLOR_WHITE);
		jButton5.setText(Localizer.t("decrypt.button.decrypt"));
		jButton5.setContentAreaFilled(false);
		// Starts a run; see jButton5ActionPerformed.
		jButton5.addActionListener(evt -> jButton5ActionPerformed());

		// Horizontally: the label stacked over the field with browse to its right, then the
		// checkbox row, then a full-width decrypt button.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addGroup(
																				jPanel1Layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING,
																								false)
																						.addComponent(
																								jLabel1,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)
																						.addComponent(
																								jTextField1))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				jButton3,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE))
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addComponent(
																				jCheckBox1)
																		.addGap(0,
																				0,
																				Short.MAX_VALUE))
														.addComponent(
																jButton5,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addContainerGap()));
		// Vertically: label, then the field and browse row (browse preferred height 30), then the
		// checkbox, then a gap of at least 27 that absorbs extra height, then the decrypt button.
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jLabel1)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING,
																false)
														.addComponent(
																jButton3,
																GroupLayout.DEFAULT_SIZE,
																30,
																Short.MAX_VALUE)
														.addComponent(
																jTextField1))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jCheckBox1)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED,
												27, Short.MAX_VALUE)
										.addComponent(jButton5)
										.addContainerGap()));

		jPanel2.setBackground(COLOR_PANEL_BACKGROUND);
		// Preferred size of the message panel, which the outer layout uses as its fixed height.
		jPanel2.setPreferredSize(new java.awt.Dimension(676, 163));

		// Without a border the scroll pane blends into the panel background.
		jScrollPane1.setBorder(null);

		// Not editable, so only this code writes status and result text.
		jTextPane5.setEditable(false);
		jTextPane5.setBorder(null);
		jTextPane5.setFont(new Font("Segoe UI",0,11));
		jScrollPane1.setViewportView(jTextPane5);

		jProgressBar1.setForeground(COLOR_ACCENT);

		// The scroll pane and the progress bar share the same width and both stretch with the
		// panel.
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel2Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanel2Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																jScrollPane1)
														.addComponent(
																jProgressBar1,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addContainerGap()));
		// The scroll pane takes all spare height, the progress bar keeps its preferred height, and
		// a 10 pixel gap closes the panel.
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel2Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jScrollPane1,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE, Short.MAX_VALUE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												jProgressBar1,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addGap(10)));

		jButton2.setFont(new Font("Segoe UI",Font.BOLD,11));
		jButton2.setText(Localizer.t("decrypt.button.back"));
		jButton2.addActionListener(evt -> jButton2ActionPerformed());
		jButton2.setBackground(COLOR_PANEL_BACKGROUND);

		// Outer layout: the input panel, then the message panel, then the back button aligned
		// right, with a stretchable gap of at least 100 above it.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(
														jPanel2,
														GroupLayout.Alignment.TRAILING,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(
														jPanel1,
														GroupLayout.Alignment.TRAILING,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addGroup(
														GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addGap(0,
																		0,
																		Short.MAX_VALUE)
																.addComponent(
																		jButton2)))
								.addContainerGap()));
		// Both inner panels are held at their preferred heights, so extra window height goes into
		// the gap above the back button.
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jPanel1,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jPanel2,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED,
										100, Short.MAX_VALUE)
								.addComponent(jButton2)
								.addContainerGap()
						));

	}// initComponentsManual

	/*
	 *Zurück: wechselt das Panel (PanelCounter = 1) */
	private void jButton2ActionPerformed() {
		// The counter is written before ChangePanel is called, so that call sees the value 1.
		frame.PanelCounter = 1;
		frame.ChangePanel();
	}

	/*
	 *Start der Entschlüsselung */
	private void jButton5ActionPerformed() {
		// Bei jedem weiteren Entschluesselungsvorgang
		// wird der Inhalt des Textfeldes ersetzt

		String statusText = Localizer.t("decrypt.status.running");
		// With decompression ticked, the status gets a second line so the user knows unzipping
		// follows.
		if (jCheckBox1.isSelected()) {
			statusText += NEW_LINE + Localizer.t("decrypt.status.decompressing");
		}
		// Replaces whatever the previous run left in the pane.
		jTextPane5.setText(statusText);
		// Controls are disabled before the thread starts, so no click can slip in between.
		SetIsBusy();

		// Thread wird für die Entschluesselung gestartet
		Thread t = new Thread() {

			// Three flags decide the final message: goforit drops to false on any failure,
			// falscherSchluessel picks the wrong-key text, and schluesselUngueltig skips the file
			// loop after a failed import.
			@Override
			public void run() {

				// control var
				boolean goforit = true;

				// erfolg der entpackoperation
				String erfolgreichMeldung = "";

				// flag zur erkennung des richtigen, oder des falschen
				// Schluessels zur entschluesselung
				boolean falscherSchluessel = false;
				boolean schluesselUngueltig = false;

				try {

					// Zeitstempel fuer LogFile
					Date datum = new Date();
					// The pattern gives year, month, day, an underscore, then hour and minute; it
					// is used only in the start line of the log.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMdd_HHmm");
					String timestamp = sdf.format(datum);

					// The edition key only chooses which header line is logged.
					if ("DQSep".equals(VersionsInfo.EDITION_KEY)) {
						logger.logToFileAndOutput("### Examplecorp Crypto Wizard DQSep Version " + VersionsInfo.getVersionLang() + " ###");
					} else {
						logger.logToFileAndOutput("### Examplecorp Crypto Wizard Version " + VersionsInfo.getVersionLang() + " ###");
					}

					logger.logToFileAndOutput("### Start decrypting: "
							+ timestamp + " ###");

					// existiert Secret Key, d.h. wurde die Option fuer die
					// Schlüsseldatei bereits ausgewaehlt?
					if (globalProperties
							.containsKey(STRG_SCHLUESSEL_FELD_BEZEICHNUNG)) {
						// The path is read fresh on every run, so changing the property between
						// runs takes effect. A missing file ends the run before gpg is started.
						strgSecretKeyPfad = globalProperties
								.getProperty(STRG_SCHLUESSEL_FELD_BEZEICHNUNG);
						if (!Files.exists(Paths.get(strgSecretKeyPfad))) {
							logger.logToFileAndOutput("Schlüsseldatei "
									+ strgSecretKeyPfad
									+ "existiert nicht oder kein Zugriff");
							goforit = false;
						}
					} else {
						logger.logToFileAndOutput("Pfad zur Schlüsseldatei konnte nicht ermittelt werden");
						goforit = false;
					}

					// If the key checks fail, both gpg steps are skipped and the generic failure
					// message is shown.
					if (goforit) {

						// With nothing selected, the run fails with "Keine Eingabedatei" before
						// any process is started.
						if (fileChooser.getSelectedFiles().length > 0) {

							// trenne Pfad und Dateiname der SecretKeyDatei
							String secretKeyDateiName = strgSecretKeyPfad
									.substring(strgSecretKeyPfad
											.lastIndexOf(FileUtilities.DIR_SEPARATOR) + 1);
							// ersetze Dateiendung
							secretKeyDateiName = secretKeyDateiName.replace(
									".sec", "");

							// SecretKey wird VORHER importiert
							// .../gpg.exe --homedir strgGpgVerzeichnis --import
							//        secretKeyDateipfad
							String strgCmd[] = { strgGpgExe, "--homedir",
									"\"" + strgGpgUserVerzeichnis + "\"",
									"--import", "\"" + strgSecretKeyPfad + "\"" };

							// The key name used below is the text after the last separator with
							// every ".sec" removed; for example, keys/partner.sec gives partner,
							// which later becomes the -r value.
							logger.logToFileAndOutput("Batch commands: "
									+ String.join(" ", strgCmd));

							// Each array element is passed to gpg as a separate argument, so no
							// shell interprets the command.
							Process process = Runtime.getRuntime()
									.exec(strgCmd);
							logger.logToFileAndOutput("Import "
									+ secretKeyDateiName);

							// stderr wird parallel gelesen, damit gpg nicht an einer vollen Pipe haengt
							InputStream importErrors = process.getErrorStream();
							// join waits until gpg has closed stderr. Only then are both texts
							// complete for the checks below.
							CompletableFuture<String> importErrorText = CompletableFuture.supplyAsync(() -> getInputAsString(importErrors));
							String gpgOutput = getInputAsString(process
									.getInputStream());
							String gpgError = importErrorText.join();

							Thread.sleep(1000);

							logger.logToFileAndOutput("Gpg Output: "
									+ gpgOutput);
							logger.logToFileAndOutput("Gpg Error: " + gpgError);

							// behandle den exit code des Import-Prozesses
							if (process.waitFor() == 0) {
								// A zero exit means the import succeeded. Otherwise the stderr
								// text decides, and the checks depend on gpg printing these
								// English messages.
								logger.logToFileAndOutput("Erfolg SecretKey-Import");
								// sollte der privateKey bereits im Schlüsselring
								// enthalten sein, sei
								// dies kein Fehler
							} else if (gpgError
									.contains("already in secret keyring")) {
								// A key already in the keyring is not an error; the run continues
								// to decryption.
								logger.logToFileAndOutput("Schluessel ist bereits im Schluesselring enthalten");
								// sollte die Datei keine OpenPGP Daten
								// enthalten, so breche die Methode ab
								// mit schluesselUngueltig = true
							} else if (gpgError
									.contains("no valid OpenPGP data found")) {
								// The file holds no key data: decryption is skipped and the
								// generic failure text follows.
								logger.logToFileAndOutput("Keine OpenPGP Schluesseldaten in Datei " + secretKeyDateiName);
								logger.logToFileAndOutput(Localizer.tf("decrypt.error.secretkey.import", gpgError));
								goforit = false;
								schluesselUngueltig = true;
							} else {
								// Any other import error ends the run in the same way as missing
								// key data.
								logger.logToFileAndOutput(Localizer.tf("decrypt.error.secretkey.import", gpgError));
								goforit = false;
								schluesselUngueltig = true;
							}

							// The loop runs only after a successful or redundant import. A failure
							// in one file does not stop the loop from trying the others.
							if (!schluesselUngueltig) {

								// entschluessle saemtliche Dateien
								for (File file : fileChooser
										.getSelectedFiles()) {

									// abgetrennt wird alles ab dem letzten Punkt
									// im Dateinamen, z.B. Datei daten.zip.gpg =>
									// daten.zip
									String filename = file
											.getAbsolutePath();

									// The last dot counts as an extension only when it lies after
									// the last separator. For example, /data/daten.zip.gpg gives
									// /data/daten.zip, while /data/v1.2/report stays unchanged.
									int punkt = filename.lastIndexOf(".");
									String filenameOut = punkt > filename.lastIndexOf(File.separator) ? filename
											.substring(
													0,
													punkt) : filename;

									// Teste, ob die Dateiendung
									// ".gpg" lautet
									String dateiendung = filename.replace(
											filenameOut, "");
									// dateiendung is what remains after removing filenameOut, such
									// as ".gpg". The comparison ignores case, and a name without
									// an extension yields "" and is rejected.
									if (dateiendung
											.equalsIgnoreCase(".gpg")) {

										// gpg --homedir gpgUserVerzeichnis\
										// -r schluesselName \
										// --always-trust \ (wird dies nicht
										// gesetzt, so verweigert GPG die
										// Entschluesselung,
										// sollte man sich nicht um das
										// vertrauensverhaeltnis zum Key
										// kuemmern)
										// --yes \
										// -o
										// filenameOut \
										// -d
										// filename

										logger.logToFileAndOutput("decrypting "
												+ filename);

										// --yes lets gpg overwrite an existing output file instead
										// of prompting for confirmation.
										String[] strgCmd1 = {
												strgGpgExe,
												"--homedir",
												"\"" + strgGpgUserVerzeichnis
														+ "\"", "-r",
												"\"" + secretKeyDateiName
														+ "\"",
												"--always-trust", "--yes",
												"-o", "\"" + filenameOut + "\"",
												"-d", "\"" + filename + "\"" };

										logger.logToFileAndOutput("Batch commands: "
												+ String.join(" ", strgCmd1));

										// The import process variable is reused for each file's
										// decryption.
										process = Runtime.getRuntime().exec(
												strgCmd1);

										InputStream decryptErrors = process.getErrorStream();
										CompletableFuture<String> decryptErrorText = CompletableFuture.supplyAsync(() -> getInputAsString(decryptErrors));
										gpgOutput = getInputAsString(process
												.getInputStream());
										gpgError = decryptErrorText.join();

										// waitFor runs only after both pipes have been drained, so
										// exitValue below is already valid.
										process.waitFor();

										logger.logToFileAndOutput("Gpg Output: "
												+ gpgOutput);
										logger.logToFileAndOutput("Gpg Error: "
												+ gpgError);

										// A non-zero exit marks the run as failed. The messages
										// "secret key not available" and "No secret key"
										// additionally select the wrong-key text.
										if (process.exitValue() != 0) {
											logger.logToFileAndOutput(Localizer.tf("decrypt.error.decryption", gpgError));
											goforit = false;
											if (gpgError.contains("secret key not available") || gpgError.contains("No secret key")) {
												falscherSchluessel = true;
												logger.logToFileAndOutput("Richtiger Schluessel nicht verfuegbar.");
											}
										} else {
											logger.logToFileAndOutput("Erfolg Entschluesselung");
										}

										// sollte die Entschluesselung bereits fehlgeschlagen sein,
										// werden Daten nicht mehr entpackt
										if (goforit) {
											// Success lines accumulate across all files and are
											// shown together at the end.
											erfolgreichMeldung += Localizer
													.tf("decrypt.success.file", filename)
													+ NEW_LINE;

											// Optionale
											// Dekomprimierung
											if (jCheckBox1.isSelected()) {

												// ohne Endung im Dateinamen bleibt der Pfad der Datei
												int endung = filenameOut.lastIndexOf(".");
												// Target folder is filenameOut without its
												// extension; for example, /data/daten.zip unpacks
												// into /data/daten.
												String zipDirektory = endung > filenameOut.lastIndexOf(File.separator) ? filenameOut
														.substring(
																0,
																endung) : filenameOut;

												boolean entzippt = false;

												logger.logToFileAndOutput("uncompressing "
														+ filenameOut);

												try {
													// unZip is called with the target folder first and
													// the archive second.
													FileUtilities
															.unZip(
																	zipDirektory,
																	filenameOut);
													// Gegencheck
													// nummer 1, ob
													// der Pfad
													// existiert
													File zielFolder = new File(
															zipDirektory);

													// Unzipping counts as successful only if the folder
													// exists afterwards and lists at least one entry;
													// list() returns null when the path is not a
													// readable directory.
													if (zielFolder.exists()) {
														// Inhalt des
														// Zielordners
														String[] zielFolderInhalt = zielFolder
																.list();

														//hier wird entschieden, ob entpackt wurde
														if (zielFolderInhalt != null && zielFolderInhalt.length > 0) {
															entzippt = true;
														}

													}
												} catch (IOException ex) {
													// The exception goes only to the error log. entzippt
													// stays false, so the user sees the
													// manual-decompression warnings instead.
													errorLogger.logToFile(Localizer.tf("decrypt.error.decompression", ex.toString()));
												}
												// Either way the decrypted archive itself stays in
												// place next to the .gpg file.
												if (entzippt) {
													erfolgreichMeldung += Localizer.tf("decrypt.success.decompressed", filenameOut)	+ NEW_LINE;
													erfolgreichMeldung += Localizer.tf("decrypt.success.folder", zipDirektory) + NEW_LINE;
													logger.logToFileAndOutput("Erfolg Dekomprimierung");
												} else {
													erfolgreichMeldung += Localizer.tf("decrypt.success.archive", filenameOut)																			+ NEW_LINE;
													erfolgreichMeldung += Localizer.t("decrypt.warning.decompressfailed")										+ NEW_LINE;
													erfolgreichMeldung += Localizer.t("decrypt.warning.decompressmanual")										+ NEW_LINE;
													logger.logToFileAndOutput(Localizer.t("decrypt.error.decompression.failed"));
												}
											} else { //nicht dekomprimiert
												// Without decompression, the user is told where the
												// archive is and is pointed to unzipping it.
												erfolgreichMeldung += Localizer.tf("decrypt.success.archive", filenameOut) + NEW_LINE;
												erfolgreichMeldung += Localizer.t("decrypt.warning.decompresszip") + NEW_LINE;
											}
										}
									} else {
										// A non-gpg file fails the whole run, but the loop still
										// goes on with the remaining files.
										goforit = false;
										logger.logToFileAndOutput("Keine GPG-Eingabedatei: "
												+ filename);
									}
								}
							}
						} else {
							goforit = false;
							logger.logToFileAndOutput("Keine Eingabedatei");
						}
					}

				} catch (IOException | InterruptedException ex) {
					// Any I/O or interrupt error ends the remaining work and leads to the generic
					// failure text.
					goforit = false;
					errorLogger.logToFile(Localizer.tf("decrypt.error.decryption", ex.toString()));
				}

				if (goforit) {
					// kurze Pause vor der Anzeige des Ergebnisses
					try {
						// One-second pause before the success text replaces the status lines.
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						errorLogger.logToFile(ex.toString());
					}
					jTextPane5.setText(erfolgreichMeldung);
				} else {
					// The message is chosen by the wrong-key flag first and by the edition second,
					// so four texts are possible.
					if (falscherSchluessel) {
						if ("DQSep"
								.equals(VersionsInfo.EDITION_KEY)) {
							jTextPane5
									.setText(Localizer.t("decrypt.error.wrongkey.dqs"));
						} else {
							jTextPane5
									.setText(Localizer.t("decrypt.error.wrongkey.ds"));
						}
					} else {
						if ("DQSep"
								.equals(VersionsInfo.EDITION_KEY)) {
							jTextPane5.setText(Localizer.t("decrypt.error.failed.dqs"));
						} else {
							jTextPane5.setText(Localizer.t("decrypt.error.failed.ds"));
						}
					}
				}
				// Reached on every path, including after a caught exception, so the controls are
				// always re-enabled.
				SetIsNotBusy();

			}// run
		};// thread

		// The thread is registered with WorkerThreadManager before it is started.
		WorkerThreadManager.registerThread(t);
		t.start();

	}// JButton5ActionPerformed

	private void jButton3ActionPerformed() {

		// Modal dialog; the handler continues only after the user approves, cancels or an error
		// closes it.
		int returnVal = fileChooser.showOpenDialog(frame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			// Builds a list of bare file names without paths, for example "a.gpg, b.gpg".
			String dateiliste = "";

			// Alle gewaehlten Dateien aufzeigen
			for (int i = 0; i < fileChooser.getSelectedFiles().length; i++) {
				// The last name gets no trailing ", ".
				if (i == fileChooser.getSelectedFiles().length - 1) {
					dateiliste += fileChooser.getSelectedFiles()[i].getName();
				} else {
					dateiliste += fileChooser.getSelectedFiles()[i].getName()
							+ ", ";
				}

			}
			// Ergebnisse in TextField schreiben
			jTextField1.setText(dateiliste);

			// An approved but empty selection leaves the field empty and the decrypt button
			// disabled.
			if (!jTextField1.getText().equals("")) {
				jButton5.setEnabled(true);
				jButton5.setBackground(COLOR_ACCENT);
				jButton5.setForeground(COLOR_WHITE);
			} else {
				jButton5.setEnabled(false);
				jButton5.setBackground(COLOR_SECONDARY_DISABLED_BACKGROUND);
				jButton5.setForeground(COLOR_SECONDARY_DISABLED_FOREGROUND);
			}
		}
		// On cancel, the button state follows the list left in the field from an earlier choice.
		// Any other dialog result changes nothing.
		if (returnVal == JFileChooser.CANCEL_OPTION) {
			if (!jTextField1.getText().equals("")) {
				jButton5.setEnabled(true);
				jButton5.setBackground(COLOR_ACCENT);
				jButton5.setForeground(COLOR_WHITE);
			} else {
				jButton5.setEnabled(false);
				jButton5.setBackground(COLOR_SECONDARY_DISABLED_BACKGROUND);
				jButton5.setForeground(COLOR_SECONDARY_DISABLED_FOREGROUND);
			}
		}
	}

	/*
	 *Backgroundpicture */
    @Override
    protected void paintComponent(Graphics g) {
        // The superclass fills the background first, then the image is stretched over the whole
        // panel; child components are painted afterwards and appear on top of it.
        super.paintComponent(g);
        g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
    }
}
