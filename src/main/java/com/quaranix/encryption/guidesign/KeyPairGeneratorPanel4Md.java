/*
 * Provides a Swing panel that collects a name, a hospital and an e-mail address, then drives the
 * GnuPG command-line tool to create an RSA key pair, export it to armored files and remove it from
 * the working keyring. The constructor builds the widgets, applies localized texts and prefills
 * the fields from the shared Properties. Whether any stored value was found decides if the action
 * button offers a first generation or a regeneration. A click optionally asks to confirm a
 * regeneration, writes a GnuPG batch parameter file and runs CreateKey on a new thread while the
 * panel shows a busy state. On success the field values and the secret-key path go back into the
 * Properties, which the owning frame saves, and the public key is copied to the file-system view's
 * home directory when possible.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.DateiKopieren;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.NamenNormalisieren;
import com.quaranix.encryption.util.VersionsInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Scanner;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.filechooser.FileSystemView;

/**
 * The layout is built by hand in initComponentsManual. The widget fields declared at the end have
 * no initializers, so they must be created before Initialize or SetTextFromProperties touch them.
 */
public class KeyPairGeneratorPanel4Md extends JPanel
{
	/**
	 * Owning window, set once in the constructor. It is used to switch panels, to save the
	 * properties and to revalidate and repaint the content pane around busy phases.
	 */
	Frame frame = null;

	/**
	 * Property keys under which the three field values are stored after a successful run and read
	 * back at startup. The "Ihr Name" key holds the raw text of jTextField1, the field labelled as
	 * the name.
	 */
	public static final String STRG_KRANKENHAUS_NAME_FELD_BEZEICHNUNG = "Krankenhaus";
	public static final String STRG_IK_NUMMER_FELD_BEZEICHNUNG = "Ihr Name";
	public static final String STRG_MAIL_FELD_BEZEICHNUNG = "E-Mail";
	
	/**
	 * True only when no stored field value was found. It is cleared after a successful generation,
	 * and while it is false every click first asks for confirmation.
	 */
	boolean erstmaligErzeugen;

	/**
	 * The caller's Properties object, held by reference. Fields are prefilled from it, and on
	 * success the new values are written into it before frame.saveProperties() persists them.
	 */
	Properties globalProperties;

	/**
	 * Output paths for the armored key files, set on the worker thread just before CreateKey runs.
	 * CreateKey deletes whatever is at these paths and then exports into them.
	 */
	private String strgPublicKeyPfad;
	private String strgSecretKeyPfad;

	private final DateiKopieren dkDateiKopieren = new DateiKopieren();

	/**
	 * Normalized name and hospital, captured at click time. strgIk becomes Name-Real in the batch
	 * file, the base name of both key files and the search string for the key listing.
	 */
	private String strgIk = "";
	private String strgKh = "";

	/**
	 * Key ID parsed from the colon listing in CreateKey and used to select the key for both
	 * exports.
	 */
	private String keyID = null;

	private CryptoLogger logger;
	private CryptoLogger errorLogger;


	/**
	 * GnuPG home directory (the keyring) under FileUtilities.USER_DIR, passed with --homedir to
	 * every gpg call so the user's default keyring is not used.
	 */
	String strgHomeDir = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "GnuPG"
		+ FileUtilities.DIR_SEPARATOR + "keys";

	/**
	 * Absolute path of the gpg executable; it is the first element of every command array in
	 * CreateKey.
	 */
	String strgGpgExe = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "GnuPG" + FileUtilities.DIR_SEPARATOR
		+ "bin" + FileUtilities.DIR_SEPARATOR + "gpg.exe";

	/**
	 * Stretched over the whole panel in paintComponent.
	 */
	Image backgroundImage;

	public KeyPairGeneratorPanel4Md(Frame frm, Properties localProperties)
	{
		globalProperties = localProperties;
		frame = frm;

		backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();

		// The order matters: the widgets must exist before Initialize sets their texts and creates
		// the loggers, and before SetTextFromProperties fills the fields.
		initComponentsManual();

		Initialize();
		erstmaligErzeugen = SetTextFromProperties(globalProperties);

		SetTextNew(erstmaligErzeugen);
	}

	/**
	 * With a prefilled form (firstTime false) the button gets the regenerate label and is enabled
	 * in its active colours, overriding the disabled state Initialize set. On a first run it stays
	 * disabled until the key listeners see all three fields filled.
	 */
	private void SetTextNew(boolean firstTime)
	{
		if (!firstTime)
		{
			jButton5.setText(Localizer.t("keypair.button.regenerate"));

			jButton5.setEnabled(true);
			jButton5.setBackground(new Color(29, 100, 96));
			jButton5.setForeground(new Color(255, 255, 255));
		} 
		else
		{
			jButton5.setText(Localizer.t("keypair.button.generate"));
		}
	}

	/**
	 * Copies each stored value into its field and returns true only when none of the three keys is
	 * present. For example, Properties holding only "E-Mail" fill jTextField3 and return false, so
	 * the panel treats the next click as a regeneration.
	 */
	private boolean SetTextFromProperties(Properties props)
	{
		boolean erstmaligErzeugenTmp = true;

		if (props.containsKey(STRG_IK_NUMMER_FELD_BEZEICHNUNG))
		{
			jTextField1.setText(props.getProperty(STRG_IK_NUMMER_FELD_BEZEICHNUNG));
			erstmaligErzeugenTmp = false;
		}
		if (props.containsKey(STRG_KRANKENHAUS_NAME_FELD_BEZEICHNUNG))
		{
			jTextField2.setText(props.getProperty(STRG_KRANKENHAUS_NAME_FELD_BEZEICHNUNG));
			erstmaligErzeugenTmp = false;
		}
		if (props.containsKey(STRG_MAIL_FELD_BEZEICHNUNG))
		{
			jTextField3.setText(props.getProperty(STRG_MAIL_FELD_BEZEICHNUNG));
			erstmaligErzeugenTmp = false;
		}
		return erstmaligErzeugenTmp;
	}

	/**
	 * Disables and greys out both buttons and all three fields and starts the indeterminate
	 * progress bar. This keeps navigation and a second generation from starting while the worker
	 * thread runs; SetIsNotBusy undoes each step.
	 */
	public void SetIsBusy()
	{
		jButton2.setEnabled(false);
		jButton2.setBackground(new Color(212, 219, 227));
		jButton2.setForeground(new Color(170, 175, 182));
		jButton5.setEnabled(false);
		jButton5.setBackground(new Color(212, 219, 227));
		jButton5.setForeground(new Color(170, 175, 182));

		jTextField3.setEnabled(false);
		jTextField1.setEnabled(false);
		jTextField2.setEnabled(false);

		jProgressBar1.setIndeterminate(true);

		frame.getContentPane().validate();
		frame.getContentPane().repaint();
	}

	/**
	 * Restores the enabled state and active colours from before SetIsBusy, stops the progress
	 * animation and brings the frame to the front. jButton5 is re-enabled without re-checking the
	 * fields.
	 */
	public void SetIsNotBusy()
	{
		jButton2.setEnabled(true);
		jButton2.setBackground(new Color(240, 240, 240));
		jButton2.setForeground(new Color(0, 0, 0));
		jButton5.setEnabled(true);
		jButton5.setBackground(new Color(29, 100, 96));
		jButton5.setForeground(new Color(255, 255, 255));

		jTextField3.setEnabled(true);
		jTextField1.setEnabled(true);
		jTextField2.setEnabled(true);

		jProgressBar1.setIndeterminate(false);

		frame.getContentPane().repaint();
		frame.toFront();
	}

	/**
	 * Runs up to four gpg steps, each only after the previous one succeeded: batch generation from
	 * the parameter file, a colon-format fingerprint listing to find the new key, armored export
	 * of the public and secret key, and deletion of the pair from the keyring. It logs a localized
	 * message at the first failing step and returns false; an IOException or InterruptedException
	 * also yields false.
	 */
	public boolean CreateKey(String strgWinPath, String strgPath2Batch, String strgIk, Frame frame)
	{
		boolean bSuccess = true;
		String strgFPrZeile = null;

		// With --batch, gpg takes every key parameter from the file written in
		// jButton5ActionPerformed instead of prompting.
		String[] strgBefehle = { strgGpgExe, "--homedir", "\"" + strgHomeDir + "\"", "--batch", "--generate-key",
			"\"" + strgPath2Batch + "\"" };

		try
		{
			// Key files from an earlier run are removed before generation, so whatever sits at
			// these paths afterwards comes from this run's export.
			File fkey = new File(strgSecretKeyPfad);
			if (fkey.exists())
			{
				fkey.delete();
			}
			File pkey = new File(strgPublicKeyPfad);
			if (pkey.exists())
			{
				pkey.delete();
			}
			Thread.sleep(1000);

			logger.logToFileAndOutput("Batch commands: " + String.join(" ", strgBefehle));
			Process pro = Runtime.getRuntime().exec(strgBefehle);

			String error = null;
			// Standard error is logged line by line first, then standard output. Each loop ends
			// only when gpg closes that stream.
			while ((error = pro.errorReader().readLine()) != null)
			{
				logger.logToFileAndOutput(error);
			}

			BufferedReader read = new BufferedReader(new InputStreamReader(pro.getInputStream()));
			String outputLineProcess = null;
			while ((outputLineProcess = read.readLine()) != null)
			{
				logger.logToFileAndOutput(outputLineProcess);
			}

			// Only exit status 0 counts as a successful generation. Any other value skips every
			// later step and reports the generation error.
			int exitCodeP = pro.waitFor();
			logger.logToFileAndOutput("ExitCode: " + exitCodeP);

			// Collects whatever is still readable on the error stream after the loop above; the
			// text becomes the detail of the generation failure message.
			String fehlerProcess = getInputAsString(pro.getErrorStream());

			if (exitCodeP == 0)
			{
				logger.logToFileAndOutput("Erfolg Key-Generierung GPG");

				// Lists the keys whose user ID matches strgIk in machine-readable colon format
				// with fingerprints, so the new key's ID and fingerprint can be parsed.
				String[] strgBefehleKeyListPub = { strgGpgExe, "--homedir", "\"" + strgHomeDir + "\"",
					"--fingerprint", "--with-colons", "\"" + strgIk + "\"" };

				logger.logToFileAndOutput("Batch commands: " + String.join(" ", strgBefehleKeyListPub));
				Process proKeyListPub = Runtime.getRuntime().exec(strgBefehleKeyListPub);

				String errorKeyListPub = null;
				while ((errorKeyListPub = proKeyListPub.errorReader().readLine()) != null)
				{
					logger.logToFileAndOutput(errorKeyListPub);
				}
				String strKeylistErr = getInputAsString(proKeyListPub.getErrorStream());

				BufferedReader readout_KeyListPub = new BufferedReader(
					new InputStreamReader(proKeyListPub.getInputStream()));

				if (proKeyListPub.waitFor() == 0)
				{
					logger.logToFileAndOutput("Erfolg SecKey Liste ausgeben GPG");

					String strgAnfangsZeile = null;
					boolean bPubFound = false;

					// Stops once a fingerprint is captured. A "pub" line sets keyID from field 4
					// and arms the flag, and the first "fpr" line after it supplies field 9. For
					// example, "pub:u:4096:1:ABCDEF0123456789:..." gives keyID ABCDEF0123456789,
					// and a following "fpr:::::::::<hex>:" gives the fingerprint. An "fpr" line
					// before any "pub" line is ignored.
					while (((strgAnfangsZeile = readout_KeyListPub.readLine()) != null) && (strgFPrZeile == null))
					{
						if (strgAnfangsZeile.startsWith("pub"))
						{
							final String[] KeyTeile = strgAnfangsZeile.split(":");
							if (KeyTeile.length > 4)
							{
								keyID = KeyTeile[4];
							}
							bPubFound = true;
						} 
						else if (strgAnfangsZeile.startsWith("fpr"))
						{
							if (bPubFound == true)
							{
								final String[] KeyTeile = strgAnfangsZeile.split(":");
								if (KeyTeile.length > 9)
								{
									strgFPrZeile = KeyTeile[9];
								}
							}
						}
						logger.logToFileAndOutput(strgAnfangsZeile);
					}

					// Both values are required: the key ID selects the key for export and the
					// fingerprint for deletion. If either is missing, the run fails with the
					// key-ID message.
					if ((keyID != null) && (strgFPrZeile != null))
					{
						logger.logToFileAndOutput("Erfolg KeyID auslesen GPG");

						// Exports the public key in ASCII armor to strgPublicKeyPfad, selected by
						// the parsed key ID.
						String[] strgBefehleExportPub = { strgGpgExe, "--homedir", "\"" + strgHomeDir + "\"",
							"--armor", "--output", "\"" + strgPublicKeyPfad + "\"", "--export",
							"\"" + keyID + "\"" };

						logger.logToFileAndOutput("Batch commands: " + String.join(" ", strgBefehleExportPub));
						Process proExportPub = Runtime.getRuntime().exec(strgBefehleExportPub);

						String errorExportPub = null;
						while ((errorExportPub = proExportPub.errorReader().readLine()) != null)
						{
							logger.logToFileAndOutput(errorExportPub);
						}

						String fehlerExportPub = getInputAsString(proExportPub.getErrorStream());
						proExportPub.waitFor();

						// Same export for the secret key. No passphrase is involved, because the
						// batch file requested %no-protection.
						String[] strgBefehleExportSec = { strgGpgExe, "--homedir", "\"" + strgHomeDir + "\"",
							"--armor", "--output", "\"" + strgSecretKeyPfad + "\"", "--export-secret-keys",
							"\"" + keyID + "\"" };

						logger.logToFileAndOutput("Batch commands: " + String.join(" ", strgBefehleExportSec));
						Process proExportSec = Runtime.getRuntime().exec(strgBefehleExportSec);

						String errorExportSec = null;
						while ((errorExportSec = proExportSec.errorReader().readLine()) != null)
						{
							logger.logToFileAndOutput(errorExportSec);
						}

						// The secret export's remaining error text is appended to the public one,
						// so one failure message covers both exports.
						fehlerExportPub += getInputAsString(proExportSec.getErrorStream());
						proExportSec.waitFor();

						// The pair counts as exported only when both processes exit with 0.
						if ((proExportPub.exitValue() != 0) || (proExportSec.exitValue() != 0))
						{
							logger.logToFileAndOutput(Localizer.tf("keypair.error.keyexport", fehlerExportPub));
							bSuccess = false;
						} else
						{
							logger.logToFileAndOutput("Erfolg Key-Export GPG");

							// Once both files exist, the pair is removed from the working keyring
							// by its full fingerprint. --batch --yes suppresses gpg's confirmation
							// questions, and gpg only deletes secret keys non-interactively when
							// they are given by fingerprint.
							String[] strgBefehleDelSec = { strgGpgExe, "--homedir", "\"" + strgHomeDir + "\"",
								"--batch", "--yes", "--delete-secret-and-public-key",
								"\"" + strgFPrZeile + "\"" };

							logger.logToFileAndOutput("Batch commands: "
								+ String.join(" ", strgBefehleDelSec));
							Process proDelSec = Runtime.getRuntime().exec(strgBefehleDelSec);

							String errorDelSec = null;
							while ((errorDelSec = proDelSec.errorReader().readLine()) != null)
							{
								logger.logToFileAndOutput(errorDelSec);
							}

							String fehlerDelSec = getInputAsString(proDelSec.getErrorStream());
							proDelSec.waitFor();

							// A failed deletion makes the whole run fail, even though both key
							// files were already exported.
							if (proDelSec.exitValue() == 0)
							{
								logger.logToFileAndOutput("Erfolg Key-Loeschung aus Key-Ring GPG");
							} else
							{
								logger.logToFileAndOutput(Localizer.tf("keypair.error.keydeletion", fehlerDelSec));
								bSuccess = false;
							}
						}
					} else
					{
						logger.logToFileAndOutput(Localizer.t("keypair.error.keyid"));
						bSuccess = false;
					}
				} else
				{
					logger.logToFileAndOutput(Localizer.tf("keypair.error.keylist", strKeylistErr));
					bSuccess = false;
				}
			} else
			{
				logger.logToFileAndOutput(Localizer.tf("keypair.error.keygeneration", fehlerProcess));
				bSuccess = false;
			}
		} catch (IOException | InterruptedException e)
		{
			// An I/O error or interruption at any step skips the remaining steps and is logged
			// only to the error log.
			errorLogger.logToFile(Localizer.tf("keypair.error.creation", e.toString()));
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Reads a whole stream into one string. The \A delimiter (start of input) makes next() return
	 * all remaining text as one token, and an empty stream gives "". Closing the Scanner closes
	 * the stream too.
	 */
	private String getInputAsString(InputStream is)
	{
		try (Scanner s = new Scanner(is))
		{
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/**
	 * Creates the output and error loggers that CreateKey and the worker thread write to, then
	 * applies runtime texts, cursors and colours. jButton5 starts disabled and grey.
	 */
	private void Initialize()
	{
		logger = new CryptoLogger(FileUtilities.LOG_OUT);
		errorLogger = new CryptoLogger(FileUtilities.LOG_ERROR);

		jButton2.setText(Localizer.t("keypair.button.back"));
		jButton2.setCursor(new Cursor(Cursor.HAND_CURSOR));

		jButton5.setText(Localizer.t("keypair.button.generate"));
		jButton5.setToolTipText("");
		jButton5.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jButton5.setEnabled(false);
		jButton5.setBackground(new Color(212, 219, 227));
		jButton5.setForeground(new Color(170, 175, 182));

		jTextPane5.setEditable(false);
		jTextPane5.setBorder(null);
		jTextPane5.setFont(new java.awt.Font("Segoe UI", 1, 12));
		// Edition check: the hint text for the "DQSep" edition key differs from the one for any
		// other edition. The same test later picks the confirmation and success texts.
		if ("DQSep".equals(VersionsInfo.EDITION_KEY))
			jTextPane5.setText(Localizer.t("keypair.hint.DQSep"));
		else
			jTextPane5.setText(Localizer.t("keypair.hint.ds"));
		jTextPane5.setFocusCycleRoot(false);
		jTextPane5.setFocusable(true);

		jProgressBar1.setMaximum(10);
		jProgressBar1.setValue(0);

		jTextPane5.setSelectionColor(new Color(144, 238, 144));
		jTextField1.setSelectionColor(new Color(144, 238, 144));
		jTextField2.setSelectionColor(new Color(144, 238, 144));
		jTextField3.setSelectionColor(new Color(144, 238, 144));
	}

	/**
	 * Creates every widget and arranges them with two GroupLayouts. The inner panel holds the
	 * form, hint pane, action button and progress bar; the outer layout puts that panel above a
	 * right-aligned back button. The listeners only forward to the private handlers further down.
	 */
	private void initComponentsManual()
	{

		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jTextField3 = new JTextField();
		jTextField1 = new JTextField();
		jTextField2 = new JTextField();
		jScrollPane5 = new JScrollPane();
		jTextPane5 = new JTextPane();
		jButton5 = new RoundedButtonImprv("");
		jProgressBar1 = new JProgressBar();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jButton2 = new RoundedButtonImprv("");

		// Non-opaque, so the background image drawn in paintComponent shows around the inner
		// panel.
		setOpaque(false);

		jPanel1.setBackground(new Color(246, 248, 250));
		
		jLabel1.setFont(new java.awt.Font("Segoe UI", 1, 11));
		jLabel1.setText(Localizer.t("keypair.label.required"));


		jTextField3.setFont(new java.awt.Font("Segoe UI", 1, 11));

		// Each field selects its text when focused and re-checks after every key release whether
		// all three fields are filled, which enables or disables jButton5.
		jTextField3.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				jTextField3FocusGained();
			}
		});

		jTextField3.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jTextField3ActionPerformed();
			}
		});

		jTextField3.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				jTextField3KeyReleased();
			}
		});

		jTextField1.setFont(new java.awt.Font("Segoe UI", 1, 11));

		jTextField1.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				jTextField1FocusGained();
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				jTextField1FocusLost();
			}
		});

		jTextField1.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				jTextField1KeyReleased();
			}
		});

		jTextField2.setFont(new java.awt.Font("Segoe UI", 1, 11));

		jTextField2.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				jTextField2FocusGained();
			}
		});

		jTextField2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jTextField2ActionPerformed();
			}
		});

		jTextField2.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				jTextField2KeyReleased();
			}
		});

		jScrollPane5.setBackground(new Color(246, 248, 250));
		jScrollPane5.setBorder(null);

		jTextPane5.setEditable(false);
		jTextPane5.setBackground(new java.awt.Color(246, 248, 250));
		jTextPane5.setBorder(null);
		jTextPane5.setFont(new java.awt.Font("Segoe UI", 0, 11));
		jScrollPane5.setViewportView(jTextPane5);

		jButton5.setBackground(new Color(212, 219, 227));
		jButton5.setFont(new java.awt.Font("Segoe UI", 1, 11));
		jButton5.setForeground(new Color(170, 175, 182));
		jButton5.setText(Localizer.t("keypair.button.generate"));
		jButton5.setEnabled(false);
		jButton5.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jButton5ActionPerformed();
			}
		});
		
		jProgressBar1.setFont(new java.awt.Font("Segoe UI", 0, 11));
		jProgressBar1.setForeground(new Color(29, 100, 96));
		jProgressBar1.setMaximum(10);
		jProgressBar1.setEnabled(false);
		
		jLabel2.setFont(new java.awt.Font("Segoe UI", 0, 11));
		jLabel2.setText(Localizer.t("keypair.label.name"));

		jLabel3.setFont(new java.awt.Font("Segoe UI", 0, 11));
		jLabel3.setText(Localizer.t("keypair.label.hospital"));

		jLabel4.setFont(new java.awt.Font("Segoe UI", 0, 11));
		jLabel4.setText(Localizer.t("keypair.label.email"));

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Horizontally, the labels form one column and the fields another, with a gap of at least
		// 31 px. The e-mail field is fixed at 481 px, and the progress bar, button and hint pane
		// stretch across the full width.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
					.addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jScrollPane5, Alignment.LEADING)
					.addGroup(Alignment.LEADING, jPanel1Layout.createSequentialGroup()
						.addComponent(jLabel1)
						.addGap(0, 0, Short.MAX_VALUE))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
							.addComponent(jLabel2)
							.addComponent(jLabel3)
							.addComponent(jLabel4))
						.addPreferredGap(ComponentPlacement.RELATED, 31, Short.MAX_VALUE)
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
							.addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, 481, GroupLayout.PREFERRED_SIZE)
							.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
								.addComponent(jTextField2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
								.addComponent(jTextField1, Alignment.TRAILING)))))
				.addGap(20, 20, 20))
		);
		// The top gap stretches, so the form sits at the bottom of the inner panel. Text fields
		// are 30 px high and the hint pane 85 px.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jLabel1)
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel2))
				.addGap(11, 11, 11)
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel3))
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel4))
				.addGap(25, 25, 25)
				.addComponent(jScrollPane5, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(jButton5)
				.addGap(14, 14, 14)
				.addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		jButton2.setFont(new java.awt.Font("Segoe UI", 1, 11));
		jButton2.setText(Localizer.t("keypair.button.back"));
		jButton2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jButton2ActionPerformed();
			}
		});

		// The outer layout stretches the inner panel horizontally and pushes the back button to
		// the right edge with a zero-minimum flexible gap.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.TRAILING)
					.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addGap(0, 0, Short.MAX_VALUE)
						.addComponent(jButton2)))
				.addContainerGap())
		);
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED, 72, Short.MAX_VALUE)
				.addComponent(jButton2)
				.addGap(17, 17, 17))
		);
	}

	/**
	 * Back button: sets the frame's panel counter to 1 and lets ChangePanel switch the view.
	 */
	private void jButton2ActionPerformed()
	{
		frame.PanelCounter = 1;
		frame.ChangePanel();
	}

	/**
	 * Normalizes the name and hospital at click time and asks for confirmation when a key pair
	 * already exists. It then runs the batch-file write and CreateKey on a new thread, so the
	 * event thread stays free for the progress animation.
	 */
	private void jButton5ActionPerformed()
	{
		strgIk = NamenNormalisieren.funcNamenNormalisieren(jTextField1.getText());
		strgKh = NamenNormalisieren.funcKhNamenNormalisieren(jTextField2.getText());


		// 0 = generate, 1 = cancelled by the user
		int jaNein = 0;
		// jaNein stays 0 on a first generation. On a regeneration a declined dialog sets it to 1,
		// and the switch below then does nothing.
		if (!erstmaligErzeugen)
		{
			if ("DQSep".equals(VersionsInfo.EDITION_KEY))
			{
				String strgNachricht = Localizer.t("keypair.confirm.regenerate.DQSep");
				OptionDialogPanel dialog = new OptionDialogPanel(frame, true, strgNachricht, null);

				jaNein = dialog.ShowAndRequestChoice() ? 0 : 1;
			} 
			else
			{
				String strgNachricht = Localizer.t("keypair.confirm.regenerate.ds");
				OptionDialogPanel dialog = new OptionDialogPanel(frame, true, strgNachricht, null);

				jaNein = dialog.ShowAndRequestChoice() ? 0 : 1;
			}
		}

		switch (jaNein)
		{
			case 0:



				// The status text and busy state are set on the event thread before the worker
				// starts, so jButton5 is already disabled when a second click could arrive.
				jTextPane5.setText(Localizer.t("keypair.status.generating"));
				SetIsBusy();

				new Thread()
				{
					@Override
					public void run()
					{
						boolean bSuccess = true;
						String strgPath2KeyRingDir = "";
						String strgPath2Batch = "";

						try
						{
							// The timestamp, formatted as yyyyMMdd_HHmm, appears only in the log
							// header.
							final Date timestamp_key = new Date();
							final SimpleDateFormat format_key_Uhrzeit = new SimpleDateFormat("yyyyMMdd_HHmm");
							final String strReportErstellungsdatum = format_key_Uhrzeit.format(timestamp_key);

							if ("DQSep".equals(VersionsInfo.EDITION_KEY))
							{
								logger.logToFileAndOutput("### Solventum Crypto Wizard DQSep Version " 
									+ VersionsInfo.getVersionLang() + " ###");
							} else
							{
								logger.logToFileAndOutput("### Solventum Crypto Wizard Version " 
									+ VersionsInfo.getVersionLang() + " ###");
							}
							logger.logToFileAndOutput("### Start generating key pair: "
								+ strReportErstellungsdatum + " ###");
							
							strgPath2KeyRingDir = FileUtilities.LOCAL_DIR_CONFIGURATION;
							
							// Both key files are named after the normalized name. A name
							// normalized to "abc" gives abc.pub and abc.sec in the configuration
							// directory, and a later run with the same name replaces them.
							strgPublicKeyPfad = strgPath2KeyRingDir + FileUtilities.DIR_SEPARATOR + strgIk + ".pub";
							strgSecretKeyPfad = strgPath2KeyRingDir + FileUtilities.DIR_SEPARATOR + strgIk + ".sec";

							strgPath2Batch = strgPath2KeyRingDir + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt";

							// GnuPG unattended key-generation parameters: an RSA 4096 primary key
							// for signing, an RSA 4096 subkey for encryption, a user ID built from
							// name, hospital comment and e-mail, no expiry (Expire-Date 0), no
							// passphrase, and %commit to create the key. Every entry after the
							// first starts with a newline, so writing them back to back gives one
							// parameter per line.
							String[] astrgGpgKeyGenbefehle = new String[12];
							astrgGpgKeyGenbefehle[0] = "Key-Type: RSA";
							astrgGpgKeyGenbefehle[1] = "\nKey-Length: 4096";
							astrgGpgKeyGenbefehle[2] = "\nKey-Usage: sign";
							astrgGpgKeyGenbefehle[3] = "\nSubkey-Type: RSA";
							astrgGpgKeyGenbefehle[4] = "\nSubkey-Length: 4096";
							astrgGpgKeyGenbefehle[5] = "\nSubkey-Usage: encrypt";
							astrgGpgKeyGenbefehle[6] = "\nName-Real: " + strgIk;
							astrgGpgKeyGenbefehle[7] = "\nName-Comment: " + strgKh;
							astrgGpgKeyGenbefehle[8] = "\nName-Email: " + jTextField3.getText();
							astrgGpgKeyGenbefehle[9] = "\nExpire-Date: 0";
							astrgGpgKeyGenbefehle[10] = "\n%no-protection";
							astrgGpgKeyGenbefehle[11] = "\n%commit";

							// If the file cannot be created in the configuration directory, the
							// error is logged and shown, the run is marked failed, and the same
							// parameters are written to the log directory under USER_DIR.
							try
							{
								OutputStream ostream = new FileOutputStream(strgPath2Batch);
								for (int q = 0; astrgGpgKeyGenbefehle.length > q; q++)
								{
									ostream.write(astrgGpgKeyGenbefehle[q].getBytes());
								}
								ostream.close();
							} catch (FileNotFoundException e)
							{
								errorLogger.logToFile("GpgGenKeyBatchDatei.txt konnte nicht gespeichert werden: "
									+ e.toString());
								jTextPane5.setText(Localizer.t("keypair.error.batchfile"));
								bSuccess = false;

								strgPath2Batch = FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "log"
									+ FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt";

								OutputStream ostream = new FileOutputStream(strgPath2Batch);
								for (int q = 0; astrgGpgKeyGenbefehle.length > q; q++)
								{
									ostream.write(astrgGpgKeyGenbefehle[q].getBytes());
								}
								ostream.close();
							}

						} catch (IOException e1)
						{
							errorLogger.logToFile("Fehler bei Vorbereitung der Schluesselgenerierung: "
								+ e1.toString());
							bSuccess = false;
						}

						// CreateKey runs only when the batch file was written without error.
						if (bSuccess)
						{
							bSuccess = CreateKey(strgPath2KeyRingDir, strgPath2Batch, strgIk, frame);
						}

						Boolean paste = false;

						if (!bSuccess)
						{
							jTextPane5.setText(jTextPane5.getText() + Localizer.t("keypair.error.failed"));
						} else
						{

							// On success the raw field texts (not the normalized ones) and the
							// secret-key path are stored. The next start then prefills the fields
							// and treats the panel as a regeneration.
							globalProperties.setProperty(STRG_KRANKENHAUS_NAME_FELD_BEZEICHNUNG, jTextField2
								.getText());
							globalProperties.setProperty(STRG_IK_NUMMER_FELD_BEZEICHNUNG, jTextField1.getText());
							globalProperties.setProperty(STRG_MAIL_FELD_BEZEICHNUNG, jTextField3.getText());
							globalProperties.setProperty("SecretKey", strgSecretKeyPfad);

							// bSuccess is reused: a failed save turns the overall result into
							// failure, yet the key files already exist and the copy below still
							// runs.
							bSuccess = frame.saveProperties();
							if (!bSuccess)
							{
								logger.logToFileAndOutput("Fehler beim Speichern der Konfigurationseinstellungen in "
									+ FileUtilities.PROPERTIES_WIZARDS_XML);
								jTextPane5
									.setText(jTextPane5.getText()
										+ "Fehler beim Speichern der Konfigurationseinstellungen in PropertiesWizards.config. ");
							} else
							{
								logger.logToFileAndOutput("Konfigurationseinstellungen erfolgreich gespeichert in "
									+ FileUtilities.PROPERTIES_WIZARDS_XML);
							}


							
							try
							{
								// The public key is copied only if the home directory is a real
								// directory (symlinks not followed) and writable. An existing
								// writable file of the same name is deleted first; an existing
								// read-only one leaves paste false.
								String HomeDir = FileSystemView.getFileSystemView().getHomeDirectory()
									.getCanonicalPath();
								final Path p = Paths.get(HomeDir);
								if (Files.isDirectory(p, new LinkOption[] { LinkOption.NOFOLLOW_LINKS })
									&& Files.isWritable(p))
								{

									File desktopKey = new File(HomeDir + FileUtilities.DIR_SEPARATOR + strgIk
										+ ".pub");
									if (desktopKey.exists())
									{
										if (desktopKey.canWrite())
										{
											desktopKey.delete();
											paste = dkDateiKopieren.funcKopieren(strgPublicKeyPfad, HomeDir
												+ FileUtilities.DIR_SEPARATOR + strgIk + ".pub");
										}
									} else
									{
										paste = dkDateiKopieren.funcKopieren(strgPublicKeyPfad, HomeDir
											+ FileUtilities.DIR_SEPARATOR + strgIk + ".pub");
									}
								}
							} catch (IOException e)
							{
								// A problem resolving the directory only disables the copy; the
								// run still counts as successful.
								paste = false;
							}
							if (!paste)
							{
								logger
									.logToFileAndOutput("Öffentlichen Schlüssel auf Desktop kopieren nicht erfolgreich!");
							} else
							{
								logger
									.logToFileAndOutput("Öffentlichen Schlüssel auf Desktop kopieren erfolgreich!");
							}
						}

						// On failure a generic message is appended. On success the button gets the
						// regenerate label, the first-time flag is cleared, and the message points
						// to the home directory if the copy worked or to the configuration
						// directory otherwise.
						if (!bSuccess)
						{
							jTextPane5.setText(jTextPane5.getText() + Localizer.t("keypair.error.failedgeneral"));
						} else
						{


							jButton5.setText(Localizer.t("keypair.button.regenerate"));
							erstmaligErzeugen = false;

							if (paste)
							{
								if ("DQSep".equals(VersionsInfo.EDITION_KEY))
									jTextPane5.setText(Localizer.tf("keypair.success.desktop.DQSep", strgIk));
								else
									jTextPane5.setText(Localizer.tf("keypair.success.desktop.ds", strgIk));
							} else
							{
								if ("DQSep".equals(VersionsInfo.EDITION_KEY))
									jTextPane5.setText(Localizer.tf("keypair.success.folder.DQSep",
										FileUtilities.LOCAL_DIR_CONFIGURATION, strgIk));
								else
									jTextPane5.setText(Localizer.tf("keypair.success.folder.ds",
										FileUtilities.LOCAL_DIR_CONFIGURATION, strgIk));
							}
						}
						// Re-enables the controls whatever the outcome, including after a failure.
						SetIsNotBusy();

					}

				}.start();
				break;
			default:
				break;
		}
	}

	/**
	 * Enables jButton5 in its active colours only when none of the three fields is empty, and
	 * disables it otherwise. Whitespace counts as content, and the other two key handlers apply
	 * the same rule.
	 */
	private void jTextField2KeyReleased()
	{
		if (!jTextField1.getText().equals("") && !jTextField2.getText().equals("")
			&& !jTextField3.getText().equals(""))
		{
			jButton5.setEnabled(true);
			jButton5.setBackground(new Color(29, 100, 96));
			jButton5.setForeground(new Color(255, 255, 255));
		} else
		{
			jButton5.setEnabled(false);
			jButton5.setBackground(new Color(212, 219, 227));
			jButton5.setForeground(new Color(170, 175, 182));
		}
	}

	private void jTextField2ActionPerformed()
	{

	}

	/**
	 * Selecting all on focus lets typing replace a prefilled value instead of appending to it.
	 */
	private void jTextField2FocusGained()
	{
		jTextField2.selectAll();
	}

	/**
	 * Same enable rule as the hospital field, run after each key release in the name field.
	 */
	private void jTextField1KeyReleased()
	{
		if (!jTextField1.getText().equals("") && !jTextField2.getText().equals("")
			&& !jTextField3.getText().equals(""))
		{
			jButton5.setEnabled(true);
			jButton5.setBackground(new Color(29, 100, 96));
			jButton5.setForeground(new Color(255, 255, 255));
		} else
		{
			jButton5.setEnabled(false);
			jButton5.setBackground(new Color(212, 219, 227));
			jButton5.setForeground(new Color(170, 175, 182));
		}
	}

	private void jTextField1FocusLost()
	{

	}

	/**
	 * Selects the whole name so a prefilled value can be overwritten directly.
	 */
	private void jTextField1FocusGained()
	{
		jTextField1.selectAll();
	}

	/**
	 * Same enable rule again, for the e-mail field.
	 */
	private void jTextField3KeyReleased()
	{
		if (!jTextField1.getText().equals("") && !jTextField2.getText().equals("")
			&& !jTextField3.getText().equals(""))
		{
			jButton5.setEnabled(true);
			jButton5.setBackground(new Color(29, 100, 96));
			jButton5.setForeground(new Color(255, 255, 255));
		} else
		{
			jButton5.setEnabled(false);
			jButton5.setBackground(new Color(212, 219, 227));
			jButton5.setForeground(new Color(170, 175, 182));
		}
	}

	private void jTextField3ActionPerformed()
	{

	}

	/**
	 * Selects the whole e-mail address when the field gains focus.
	 */
	private void jTextField3FocusGained()
	{
		jTextField3.selectAll();

	}

	/**
	 * Draws the image stretched to the panel's current width and height on every paint; Swing
	 * paints the child components over it afterwards.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
	}

	/**
	 * Widgets created in initComponentsManual: jButton2 is the back button and jButton5 starts
	 * generation. jTextField1, jTextField2 and jTextField3 hold the name, hospital and e-mail, and
	 * jTextPane5 shows hints and status messages.
	 */
	private RoundedButtonImprv jButton2;
	private RoundedButtonImprv jButton5;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JPanel jPanel1;
	private JProgressBar jProgressBar1;
	private JScrollPane jScrollPane5;
	private JTextField jTextField1;
	private JTextField jTextField2;
	private JTextField jTextField3;
	private JTextPane jTextPane5;
}
