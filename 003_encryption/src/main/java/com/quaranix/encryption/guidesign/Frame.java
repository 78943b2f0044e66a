package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.gui.WizardSettings;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.VersionsInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Hauptfenster der Anwendung mit eigener Titelleiste, austauschbaren Panels
 * und einer Fußzeile mit Versions- und Konfigurationsinformation
 */
public class Frame extends JFrame {
	
	/**
	 * Die Haupt-Oberfläche, in der die einzelnen Panels angezeigt werden
	 */
	private JPanel contentPanel;
	/**
	 * Dieses Panel beinhaltet die Versionsinformation und den Konfigurationsordner
	 */
	private JPanel bottomPanel;
	/**
	 * Das Label, welches die Versionsinformation enthält
	 */
	private JLabel bottomLabel;
	/**
	 * Dieses Label enthält den konfigurierten Config Ordner
	 */
	private JLabel bottomLabelLeft;
	/**
	 * Eigene Titelleiste des Fensters
	 */
	private CustomTitleBar titleBar;
	/**
	 * Das Panel, welches beim Start als erstes angezeigt wird
	 */
	private ConfirmPanelMd panel1Md;
	private MainMenuPanel2Md panel2Md;
	private KeyPairGeneratorPanel4Md panel4Md;
	private FileEncryptionPanel5 panel5;
	private FileEncryptionPanel5Md panel5Md;
	private FileDecryptionPanel6Md panel6Md;
	/**
	 * Bestimmt, welches Panel in ChangePanel() angezeigt wird
	 */
	public int PanelCounter = 0;
	/**
	 * Wird für den Zugriff auf einzelne Configurationseinstellungen verwendet
	 */
	private Properties properties;
	/**
	 * Zuordnung aus der Mapping-Datei: Schlüssel "Spalte2;Spalte3", Wert Spalte1
	 */
	private Map<String, String> mappingValues = null;

	/**
	 * Baut das Hauptfenster auf und zeigt das erste Panel an
	 */
	public Frame() {

		initFrame();

		createPanel();

		addPanel();

	}

	private void initFrame() {

		GetSettings();

		setUndecorated(true);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(860, 540);
		setLocationRelativeTo(null);
		setResizable(false);

		Image logo = new ImageIcon(Frame.class.getResource("/images/logo.png")).getImage();

		bottomLabel = new JLabel();
		bottomLabel.setForeground(Color.BLACK);
		bottomLabel.setOpaque(true);
		bottomLabel.setHorizontalAlignment(SwingConstants.LEFT);

		titleBar = new CustomTitleBar(this, WizardSettings.TITEL, new Color(5, 51, 52), logo);

		JPanel innerContentWrapper = new JPanel(new BorderLayout());
		innerContentWrapper.setBackground(Color.WHITE);
		Border whiteBorder = BorderFactory.createEmptyBorder(20, 20, 10, 20); 
		Border blackBorder = BorderFactory.createLineBorder(Color.BLACK, 1);
		innerContentWrapper.setBorder(new CompoundBorder(blackBorder, whiteBorder));

		contentPanel = innerContentWrapper;

		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setOpaque(false);

		bottomLabel = new JLabel(VersionsInfo.getVersion());
		bottomLabel.setFont(new Font("Segoe UI", 0, 11));
		bottomLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		bottomPanel.add(bottomLabel, BorderLayout.EAST);

		bottomLabelLeft = new JLabel("Konfigurationsordner: " + FileUtilities.LOCAL_DIR_CONFIGURATION);
		bottomLabelLeft.setFont(new Font("Segoe UI", Font.ITALIC, 11));
		bottomLabelLeft.setHorizontalAlignment(SwingConstants.LEFT);
				
		bottomPanel.add(bottomLabelLeft, BorderLayout.WEST);

		contentPanel.add(bottomPanel, BorderLayout.SOUTH);

		JPanel root = new JPanel(new BorderLayout());
		root.add(titleBar, BorderLayout.NORTH);
		root.add(contentPanel, BorderLayout.CENTER);

		setContentPane(root);

	}

	private void createPanel() {

		ToolTipManager.sharedInstance().setDismissDelay(25000);

		panel1Md = new ConfirmPanelMd(this);
		panel2Md = new MainMenuPanel2Md(this, properties);
		if (FileUtilities.workingDirAccessible) {
			panel4Md = new KeyPairGeneratorPanel4Md(this, properties);
			panel5 = new FileEncryptionPanel5(this, mappingValues);
			panel5Md = new FileEncryptionPanel5Md(this, mappingValues);
			panel6Md = new FileDecryptionPanel6Md(this, properties);
		}

		setMaximumSize(new Dimension(860, 540));
		setMinimumSize(new Dimension(860, 540));
		setResizable(false);
		setLocationRelativeTo(null);

	}

	/**
	 * Lädt die Einstellungen aus der Konfigurationsdatei, entfernt alte
	 * GpgGenKeyBatchDatei.txt-Dateien und liest die Mapping-Datei ein
	 */
	public void GetSettings() {

		try {
			
			File f = new File("config/properties.ini");
			System.out.println(f.getAbsolutePath());
			System.out.println(f.exists());

			BufferedReader brPropertiesDatei = new BufferedReader(new FileReader("config/properties.ini"));
			brPropertiesDatei.readLine();
			String strgConfigZeile = brPropertiesDatei.readLine();
			brPropertiesDatei.close();

			String[] astrgAktuelleConfig = strgConfigZeile.split(";", -1);
			WizardSettings.strgAktuellesProjekt = astrgAktuelleConfig[0];
			WizardSettings.strgAktuelleMailAdresse = astrgAktuelleConfig[1];
			WizardSettings.strgAktuellerSchluesselName = astrgAktuelleConfig[2];
			WizardSettings.strgAktuellerAnzeigeTitel = astrgAktuelleConfig[3];

			WizardSettings.TITEL = VersionsInfo.getTitle();

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		if (FileUtilities.documentsFolderAccessible) {

			// alte gpgGenKeyBatchDatei ggf. loeschen

			try {

				File alteGpgGenKeyBatchDatei = new File(FileUtilities.OLD_LOCAL_DIR_CONFIGURATION + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt");
				if (alteGpgGenKeyBatchDatei.exists()) {
					alteGpgGenKeyBatchDatei.delete();
					alteGpgGenKeyBatchDatei = null;
				}
				alteGpgGenKeyBatchDatei = new File(FileUtilities.ALTERN_OLD_LOCAL_DIR_CONFIGURATION + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt");
				if (alteGpgGenKeyBatchDatei.exists()) {
					alteGpgGenKeyBatchDatei.delete();
					alteGpgGenKeyBatchDatei = null;
				}
				alteGpgGenKeyBatchDatei = new File(FileUtilities.LOCAL_DIR_CONFIGURATION + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt");
				if (alteGpgGenKeyBatchDatei.exists()) {
					alteGpgGenKeyBatchDatei.delete();
					alteGpgGenKeyBatchDatei = null;
				}

			} catch (Exception ex) {
			}

		}

		properties = new Properties();
		try {
			
			File fConfigDatei = new File(FileUtilities.PROPERTIES_WIZARDS_XML);
			if (fConfigDatei.exists()) {
			
				properties.load(new FileInputStream(FileUtilities.PROPERTIES_WIZARDS_XML));

			}
		} catch (Exception e) {
		}
		
		
		try {
			
			File fIsMappingDataAvailable = new File(FileUtilities.PROPERTIES_WIZARDS_MAPPINGFILE);
			if (fIsMappingDataAvailable.exists()) {
				
				FileInputStream in = new FileInputStream(fIsMappingDataAvailable);	
				BufferedReader readBuffer = new BufferedReader(new InputStreamReader(in));
				String line = null;
				mappingValues = new TreeMap<String, String>();
				readBuffer.readLine();// erste Zeile ueberspringen

				while ((line = readBuffer.readLine()) != null) {

					if(!("").equals(line.trim())) {
						String[] values = null;
						values = line.split(";", -1);
						if(values.length == 3) {
							mappingValues.put(values[1]+";" + values[2], values[0]);
						}
						
					}
				}
				readBuffer.close();
				in.close();
			}
		} catch (Exception e) {}
	}

	private void addPanel() {

		contentPanel.removeAll();
		contentPanel.add(panel1Md, BorderLayout.CENTER);
		contentPanel.add(bottomPanel, BorderLayout.SOUTH);

		contentPanel.revalidate();
		contentPanel.repaint();

	}

	/**
	 * Von diesem hängt die Darstellung des Ausgabefensters ab, je nach State bzw. Wert
	 * von <b> PanelCounter </b> werden die verschiedenen Oberflächen laufzeitabhängig
	 * ausgetauscht
	 */
	public void ChangePanel() {
		panel1Md = new ConfirmPanelMd(this);
		panel2Md = new MainMenuPanel2Md(this, properties);

		if (PanelCounter == 0) {
			showPanel(panel1Md);
		}
		if (PanelCounter == 1) {
			showPanel(panel2Md);
		}
		if (FileUtilities.workingDirAccessible) {
			panel4Md = new KeyPairGeneratorPanel4Md(this, properties);
			panel5 = new FileEncryptionPanel5(this, mappingValues);
			panel5Md = new FileEncryptionPanel5Md(this, mappingValues);
			panel6Md = new FileDecryptionPanel6Md(this, properties);
			
			if (PanelCounter == 2) {
				showPanel(panel4Md);
			}
			if (PanelCounter == 3) {
				showPanel(panel5Md);
			}
			if (PanelCounter == 4) {
				showPanel(panel6Md);
			}
		}
	}

	private void showPanel(JPanel panel) {

		contentPanel.removeAll();
		contentPanel.add(panel, BorderLayout.CENTER);
		contentPanel.add(bottomPanel, BorderLayout.SOUTH);

		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/**
	 * Speichert die Konfigurationseinstellungen; schlägt das fehl, wird eine Kopie
	 * im Log-Verzeichnis versucht
	 * @return
	 * <b>true</b> Wenn die Konfigurationsdatei geschrieben werden konnte
	 * <b>false</b> Wenn das Speichern der Konfigurationsdatei fehlgeschlagen ist
	 */
	public Boolean saveProperties() {
		
		Boolean result = true;
		
		try {
			properties.store(new FileOutputStream(FileUtilities.PROPERTIES_WIZARDS_XML), "");
		} catch (Exception e1) {
        	System.out.println("Fehler beim Speichern der Konfigurationseinstellungen in " + FileUtilities.PROPERTIES_WIZARDS_XML);
        	System.err.println("Fehler beim Speichern der Konfigurationseinstellungen: " + e1.toString());
        	result = false;
		}
		if (!result) {
			try {
				properties.store(new FileOutputStream(FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "log" + FileUtilities.DIR_SEPARATOR + FileUtilities.PROPERTIES_WIZARDS_XML_FILE), "");
			} catch (Exception e2) {
				System.out.println("Fehler beim Speichern einer Kopie der PropertiesWizards.config in " + FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "log");
				System.err.println("Fehler beim Speichern einer Kopie der PropertiesWizards.config: " + e2.toString());
			}
		}
		return result;
	}

}
