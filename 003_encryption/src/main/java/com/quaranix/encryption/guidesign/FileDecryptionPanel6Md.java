package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.VersionsInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileDecryptionPanel6Md extends javax.swing.JPanel {
	Frame frame;
	File[] files = null;
	Properties globalProperties;
	public static final String strgSchluesselFeldBezeichnung = "SecretKey";
	private CryptoLogger logger;
	private CryptoLogger errorLogger;
	String strgGpgExe = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "GnuPG" + FileUtilities.DIR_SEPARATOR
			+ "bin" + FileUtilities.DIR_SEPARATOR + "gpg.exe";
	public static final String NEW_LINE = System.getProperty("line.separator");
	String strgGpgUserVerzeichnis = FileUtilities.LOCAL_DIR_CONFIGURATION;
	String strgSecretKeyPfad = "";
	final JFileChooser fileChooser = new JFileChooser();

	Image backgroundImage;
	private RoundedButtonImprv jButton2;
	private RoundedButtonImprv jButton3;
	private RoundedButtonImprv jButton5;
	private JCheckBox jCheckBox1;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JProgressBar jProgressBar1;
	private JScrollPane jScrollPane1;
	private JTextField jTextField1;
	private JTextPane jTextPane5;

	public FileDecryptionPanel6Md(Frame miFrame, Properties propspermanent) {
		frame = miFrame;
		backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();
		globalProperties = propspermanent;
		initComponentsManual();

		// A. Properties für die Checkbox Icons
		jCheckBox1.setIcon(new CustomCheckBoxIcon());
		jCheckBox1.setSelectedIcon(new CustomCheckBoxIcon(true));
		jCheckBox1.setBackground(new Color(246, 248, 250)); // Hintergrundfarbe beibehalten

		// B. Farbe der Textpanes anpassen
		jTextPane5.setBackground(new Color(246, 248, 250));

		// C. Hinweis-Text formatieren
		jTextPane5.setText("Hinweis:" + NEW_LINE
				+ "Sie k\u00f6nnen eine oder mehrere Datei(en) (Endung .gpg) zur Entschl\u00fcsselung ausw\u00e4hlen.");

		// D. Auswahlfarbe für Textfelder (wenn Nutzer Text selektiert)
		jTextPane5.setSelectionColor(new Color(144, 238, 144)); // Hellgrün
		jTextField1.setSelectionColor(new Color(144, 238, 144)); // Hellgrün

		// E. Größe des Buttons anpassen
		jButton2.setPreferredSize(new Dimension(167, 25));
		jButton2.setMaximumSize(new Dimension(167, 25));
		Initialize();
	}

	public void SetIsBusy() {
		jButton2.setEnabled(false); // Zurück button
		jButton2.setBackground(new Color(212, 219, 227));
		jButton2.setForeground(new Color(170, 175, 182));
		jButton3.setEnabled(false); // DurchsuchenButton
		jButton3.setBackground(new Color(212, 219, 227));
		jButton3.setForeground(new Color(170, 175, 182));
		jCheckBox1.setEnabled(false); // Checkbox Archive
		jButton5.setEnabled(false); // Entschlüsseln

		jButton5.setBackground(new Color(212, 219, 227));
		jButton5.setForeground(new Color(170, 175, 182));
		jProgressBar1.setIndeterminate(true);
		frame.getContentPane().validate();
		frame.getContentPane().repaint();
	}

	public void SetIsNotBusy() {
		jButton2.setEnabled(true); // Zurück button
		jButton2.setBackground(new Color(246, 248, 250));
		jButton2.setForeground(new Color(0, 0, 0));
		jButton3.setEnabled(true); // DurchsuchenButton
		jButton3.setBackground(new Color(29, 100, 96));
		jButton3.setForeground(new Color(255, 255, 255));
		jCheckBox1.setEnabled(true); // Checkbox Archive
		jButton5.setEnabled(true); // Entschlüsseln

		jButton5.setBackground(new Color(29, 100, 96));
		jButton5.setForeground(new Color(255, 255, 255));
		jProgressBar1.setIndeterminate(false);
		frame.getContentPane().repaint();
		frame.toFront();
	}

	private String getInputAsString(InputStream is) {
		// liest den gesamten Stream in einen String ("\\A" = Anfang der Eingabe als Trenner)
		try (Scanner s = new Scanner(is)) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	private void Initialize() {
		logger = new CryptoLogger(FileUtilities.LOG_OUT);
		errorLogger = new CryptoLogger(FileUtilities.LOG_ERROR);

		fileChooser.setMultiSelectionEnabled(true);
		FileFilter filter = new FileNameExtensionFilter("GPG-verschl\u00fcsselte Datei", "gpg");
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Zu entschl\u00fcsselnde Datei(en) ausw\u00e4hlen");
		jButton2.setText("Zur\u00fcck zum Hauptmen\u00fc");
		jButton2.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jButton5.setToolTipText("");
		jButton5.setEnabled(false);
		jButton5.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jButton5.setBackground(new Color(212, 219, 227));
		jButton5.setForeground(new Color(170, 175, 182));
		jButton3.setText("Durchsuchen...");
		jButton3.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jCheckBox1.setText("Archiv(e) nach der Entschl\u00fcsselung dekomprimieren");
		jCheckBox1.setToolTipText(
				"<html>Bei gro\u00dfen Datenpaketen ist entsprechend viel freier Speicherplatz auf dem Laufwerk,<br>auf dem die zu entschl\u00fcsselnde Datei liegt, erforderlich. Wird im Anschluss dekomprimiert,<br>betr\u00e4gt der Platzbedarf ein Vielfaches der zu entschl\u00fcsselnden Datei(en).<br>Bitte stellen Sie dies im Vorfeld sicher.</html>");
		jCheckBox1.setSelected(true);
		jCheckBox1.setEnabled(true);

		jProgressBar1.setMaximum(10);
		jProgressBar1.setValue(0);

	}

	private void initComponentsManual() {

		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jTextField1 = new javax.swing.JTextField();
		jButton3 = new RoundedButtonImprv("");
		jCheckBox1 = new javax.swing.JCheckBox();
		jButton5 = new RoundedButtonImprv("");
		jPanel2 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextPane5 = new javax.swing.JTextPane();
		jProgressBar1 = new javax.swing.JProgressBar();
		jButton2 = new RoundedButtonImprv("");

		jPanel1.setBackground(new java.awt.Color(246, 248, 250));

		jLabel1.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
		jLabel1.setText(
				"Bitte w\u00e4hlen Sie die Datei(en) aus, die Sie von Meridal erhalten haben, um diese zu entschl\u00fcsseln:");

		jTextField1.setFont(new java.awt.Font("Segoe UI", 1, 11)); // NOI18N

		jButton3.setBackground(new java.awt.Color(29, 100, 96));
		jButton3.setFont(new java.awt.Font("Segoe UI", 1, 11)); // NOI18N
		jButton3.setForeground(new java.awt.Color(255, 255, 255));
		jButton3.setText("+ Durchsuchen...");
		jButton3.setContentAreaFilled(false);
		jButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});

		jCheckBox1.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
		jCheckBox1.setText("Archiv(e) nach der Entschl\u00fcsselung dekomprimieren");

		jButton5.setBackground(new java.awt.Color(29, 100, 96));
		jButton5.setFont(new java.awt.Font("Segoe UI", 1, 11)); // NOI18N
		jButton5.setForeground(new java.awt.Color(255, 255, 255));
		jButton5.setText("Entschl\u00fcsseln");
		jButton5.setContentAreaFilled(false);
		jButton5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton5ActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout.createSequentialGroup().addContainerGap()
										.addGroup(jPanel1Layout
												.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(jPanel1Layout.createSequentialGroup()
														.addGroup(jPanel1Layout.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING, false)
																.addComponent(jLabel1,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)
																.addComponent(jTextField1))
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jButton3, GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addGroup(
														jPanel1Layout.createSequentialGroup().addComponent(jCheckBox1)
																.addGap(0, 0, Short.MAX_VALUE))
												.addComponent(jButton5, javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addContainerGap()));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(jLabel1)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(jPanel1Layout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
										.addComponent(jButton3, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(jTextField1))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jCheckBox1)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 27, Short.MAX_VALUE)
								.addComponent(jButton5).addContainerGap()));

		jPanel2.setBackground(new java.awt.Color(246, 248, 250));
		jPanel2.setPreferredSize(new Dimension(676, 163));
		jScrollPane1.setBorder(null);

		jTextPane5.setEditable(false);
		jTextPane5.setBorder(null);
		jTextPane5.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
		jScrollPane1.setViewportView(jTextPane5);

		jProgressBar1.setForeground(new java.awt.Color(29, 100, 96));

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
								.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jScrollPane1)
										.addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap()));
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
								.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(10)));

		jButton2.setFont(new java.awt.Font("Segoe UI", 1, 11)); // NOI18N
		jButton2.setText("Zur\u00fcck zum Hauptmen\u00fc");
		jButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		// Buttons
		jButton2.setBackground(new Color(246, 248, 250)); // Heller Hintergrund

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jPanel2, javax.swing.GroupLayout.Alignment.TRAILING,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
										layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
												.addComponent(jButton2)))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 100, Short.MAX_VALUE).addComponent(jButton2)
				.addContainerGap()));
	}

	private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
		frame.PanelCounter = 1;
		frame.ChangePanel();
	}

	private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {
		String sTextboxText = "Entschl\u00fcsselung l\u00e4uft...";
		if (jCheckBox1.isSelected()) // nur dann wird Entpacken auch durchgeführt
		{
			sTextboxText += NEW_LINE + "Archivdateien werden im Anschluss dekomprimiert";
		}
		jTextPane5.setText(sTextboxText);
		SetIsBusy(); // Macht den Hintergrundvorgang ein wenig sichtbarer
		Thread thread = new Thread() {

			@Override
			public void run() {

				boolean ready = true;
				String fname = "";
				String strgAusgabe = "";
				boolean boolFalscherSchluessel = false;
				boolean boolImportFehlgeschlagen = false;
				String stdOut = "";
				String stdErr = "";
				int exitCode = 99;
				try {

					Date now = new Date();
					String strgMyDateTime = new SimpleDateFormat("yyyyMMdd_hhmm").format(now);

					if (VersionsInfo.EDITION_KEY == "DQS") {
						logger.logToFileAndOutput(
								"### Meridal Crypto Wizard DQS Version " + VersionsInfo.getVersionLang() + " ###");
					} else {
						logger.logToFileAndOutput(
								"### Meridal Crypto Wizard Version " + VersionsInfo.getVersionLang() + " ###");
					}

					logger.logToFileAndOutput("### Start decrypting: " + strgMyDateTime + " ###");

					if (globalProperties.containsKey(strgSchluesselFeldBezeichnung)) // Schlüsseldatei für die
																							// Entschlüsselung
					{
						strgSecretKeyPfad = globalProperties.getProperty(strgSchluesselFeldBezeichnung);
						if (Files.exists(Paths.get(strgSecretKeyPfad))) {

						} else {
							logger.logToFileAndOutput(
									"Schlüsseldatei " + strgSecretKeyPfad + "existiert nicht oder kein Zugriff");
							ready = false;
						}
					} else {
						logger.logToFileAndOutput("Pfad zur Schlüsseldatei konnte nicht ermittelt werden");
						ready = false;
					}
					if (ready) {

						if (fileChooser.getSelectedFiles().length > 0) {
							Process prcGpgHomeDirImportSecKey = null;
							String strgSecretKey = strgSecretKeyPfad
									.substring(strgSecretKeyPfad.lastIndexOf(FileUtilities.DIR_SEPARATOR) + 1);
							strgSecretKey = strgSecretKey.replace(".sec", "");
							String[] importCommands = new String[] { strgGpgExe, "--homedir",
									"\"" + strgGpgUserVerzeichnis + "\"", "--import",
									"\"" + strgSecretKeyPfad + "\"" };
							logger.logToFileAndOutput("Batch commands: " + String.join(" ", importCommands));
							prcGpgHomeDirImportSecKey = Runtime.getRuntime().exec(importCommands);

							logger.logToFileAndOutput("Import " + strgSecretKey);
							stdOut = getInputAsString(prcGpgHomeDirImportSecKey.getInputStream());
							stdErr = getInputAsString(prcGpgHomeDirImportSecKey.getErrorStream());
							Thread.sleep(1000);
							logger.logToFileAndOutput("Gpg Output: " + stdOut);
							logger.logToFileAndOutput("Gpg Error: " + stdErr);
							exitCode = prcGpgHomeDirImportSecKey.exitValue();

							if (exitCode == 0) {
								logger.logToFileAndOutput("Erfolg SecretKey-Import");
							} else {
								if (stdErr.contains("already in secret keyring")) {
									logger.logToFileAndOutput("Schluessel ist bereits im Schluesselring enthalten");
								} else if (stdErr.contains("no valid OpenPGP data found")) {
									logger.logToFileAndOutput(
											"Keine OpenPGP Schluesseldaten in Datei " + strgSecretKey);
									logger.logToFileAndOutput("Fehler SecretKey-Import: " + stdErr);
									ready = false;
									boolImportFehlgeschlagen = true;
								} else {
									logger.logToFileAndOutput("Fehler SecretKey-Import: " + stdErr);
									ready = false;
									boolImportFehlgeschlagen = true;
								}
							}

							if (!boolImportFehlgeschlagen) {
								for (int i = 0; i < fileChooser.getSelectedFiles().length; i++) {
									Process gpg_entschluesseln = null;
									stdOut = "";
									stdErr = "";
									fname = fileChooser.getSelectedFiles()[i].getAbsolutePath();
									String strgArchivPfad = fname.substring(0, fname.lastIndexOf("."));
									String strgEndung = fname.replace(strgArchivPfad, "");
									if (strgEndung.equalsIgnoreCase(
											".gpg"))/*
													 * check endung, da nur .gpg Dateien sinnvoll zu entschlüsseln sind
													 */
									{

										logger.logToFileAndOutput("decrypting " + fname);
										String[] decryptCommands = new String[] { strgGpgExe, "--homedir",
												"\"" + strgGpgUserVerzeichnis + "\"", "-r",
												"\"" + strgSecretKey + "\"", "--always-trust", "--yes", "-o",
												"\"" + strgArchivPfad + "\"", "-d", "\"" + fname + "\"" };
										logger.logToFileAndOutput("Batch commands: " + String.join(" ", decryptCommands));
										gpg_entschluesseln = Runtime.getRuntime().exec(decryptCommands);
										stdOut = getInputAsString(gpg_entschluesseln.getInputStream());
										stdErr = getInputAsString(gpg_entschluesseln.getErrorStream());
										Thread.sleep(1000);
										logger.logToFileAndOutput("Gpg Output: " + stdOut);
										logger.logToFileAndOutput("Gpg Error: " + stdErr);
										exitCode = gpg_entschluesseln.exitValue();

										if (exitCode == 0) {
											logger.logToFileAndOutput("Erfolg Entschluesselung");
										} else {
											logger.logToFileAndOutput("Fehler Entschluesselung: " + stdErr);
											ready = false;
											if (stdErr.contains("secret key not available")) {
												boolFalscherSchluessel = true;
												logger.logToFileAndOutput("Richtiger Schluessel nicht verfuegbar.");
											}
										}
										if (ready) {
											strgAusgabe += "Die Datei \"" + fname + "\" wurde entschl\u00fcsselt."
													+ NEW_LINE;
											if (jCheckBox1.isSelected()) {
												String strgOrdnerPfad = strgArchivPfad.substring(0,
														strgArchivPfad.lastIndexOf("."));
												boolean bArchiventpackt = false;
												logger.logToFileAndOutput("uncompressing " + strgArchivPfad);
												try {
													FileUtilities.unZip(strgOrdnerPfad, strgArchivPfad);
													File newDir = new File(strgOrdnerPfad);
													if (newDir.exists()) {
														String[] files = newDir.list();
														if (files != null && files.length > 0) {
															bArchiventpackt = true;
														}
													}

												} catch (IOException e2) {
													errorLogger.logToFile(
															"Problem bei der Dekomprimierung: " + e2.toString());
												}
												if (bArchiventpackt) {
													strgAusgabe += "Die Archivdatei \"" + strgArchivPfad
															+ "\" wurde dekomprimiert." + NEW_LINE;
													strgAusgabe += "Die Ergebnisse finden Sie im Ordner \""
															+ strgOrdnerPfad + "\"." + NEW_LINE;
													logger.logToFileAndOutput("Erfolg Dekomprimierung");
												} else {
													strgAusgabe += "Die Ergebnisse finden Sie in der Archivdatei \""
															+ strgArchivPfad + "\"." + NEW_LINE;
													strgAusgabe += "Diese konnte leider nicht dekomprimiert werden."
															+ NEW_LINE;
													strgAusgabe += "Bitte dekomprimieren Sie manuell mit einem ZIP-Programm."
															+ NEW_LINE;
													logger.logToFileAndOutput("Fehler Dekomprimierung");
												}
											} else {
												strgAusgabe += "Die Ergebnisse finden Sie in der Archivdatei \""
														+ strgArchivPfad + "\"." + NEW_LINE;
												strgAusgabe += "Bitte dekomprimieren Sie diese mit einem ZIP-Programm."
														+ NEW_LINE;
											}
										}

									} else {
										ready = false;
										logger.logToFileAndOutput("Keine GPG-Eingabedatei: " + fname);
									}
								}
							}

						} else {
							ready = false;
							logger.logToFileAndOutput("Keine Eingabedatei");
						}
					}

				} catch (Exception e) {
					ready = false;
					errorLogger.logToFile("Problem bei der Entschl\u00fcsselung: " + e.toString());
				}

				if (ready) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					jTextPane5.setText(strgAusgabe);
				} else {
					if (boolFalscherSchluessel) {
						if (VersionsInfo.EDITION_KEY == "DQS") {
							jTextPane5.setText(
									"Die Entschl\u00fcsselung konnte nicht durchgef\u00fchrt werden, da kein passender Schl\u00fcssel gefunden wurde."
											+ NEW_LINE
											+ "Evtl. haben Sie ein neues Schl\u00fcsselpaar erzeugt und dem DQS-IT-Dienstleister noch nicht den öffentlichen Teil zur Verf\u00fcgung gestellt. Dadurch wurde die Ergebnislieferung mit einem veralteten Schl\u00fcssel verschl\u00fcsselt.");
						} else {
							jTextPane5.setText(
									"Die Entschl\u00fcsselung konnte nicht durchgef\u00fchrt werden, da kein passender Schl\u00fcssel gefunden wurde."
											+ NEW_LINE
											+ "Evtl. haben Sie ein neues Schl\u00fcsselpaar erzeugt und Meridal noch nicht den öffentlichen Teil zur Verf\u00fcgung gestellt. Dadurch wurde die Ergebnislieferung mit einem veralteten Schl\u00fcssel verschl\u00fcsselt.");
						}

					} else {
						if (VersionsInfo.EDITION_KEY == "DQS") {
							jTextPane5.setText("Die Entschl\u00fcsselung war nicht erfolgreich." + NEW_LINE
									+ "Bitte melden Sie sich mit dem Problem beim DQS-IT-Dienstleister.");
						} else {
							jTextPane5.setText("Die Entschl\u00fcsselung war nicht erfolgreich." + NEW_LINE
									+ "Bitte melden Sie sich mit dem Problem beim Meridal Datenservice.");
						}
					}
				}
				SetIsNotBusy();

			}
		};
		thread.start();
	}

	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
		int rVal = fileChooser.showOpenDialog(this.frame);
		if (rVal == fileChooser.APPROVE_OPTION) {
			String fileNames = "";
			files = fileChooser.getSelectedFiles();
			for (int counterfiles = 0; counterfiles < fileChooser.getSelectedFiles().length; counterfiles++) {
				if (counterfiles == fileChooser.getSelectedFiles().length - 1) {
					fileNames += fileChooser.getSelectedFiles()[counterfiles].getName();
				} else {
					fileNames += fileChooser.getSelectedFiles()[counterfiles].getName() + ", ";
				}
			}
			jTextField1.setText(fileNames);
			if (!jTextField1.getText().equals("")) {
				jButton5.setEnabled(true);
				jButton5.setBackground(new Color(29, 100, 96));
				jButton5.setForeground(new Color(255, 255, 255));
			} else {
				jButton5.setEnabled(false);
				jButton5.setBackground(new Color(216, 227, 247));
				jButton5.setForeground(new Color(102, 102, 102));
			}
		}
		if (rVal == fileChooser.CANCEL_OPTION) {
			if (!jTextField1.getText().equals("")) {
				jButton5.setEnabled(true);
				jButton5.setBackground(new Color(29, 100, 96));
				jButton5.setForeground(new Color(255, 255, 255));
			} else {
				jButton5.setEnabled(false);
				jButton5.setBackground(new Color(216, 227, 247));
				jButton5.setForeground(new Color(102, 102, 102));
			}
		}

	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this); // Zeichnet das Hintergrundbild
	}

}
