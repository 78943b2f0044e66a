/*
 * Builds the application's single undecorated main window and swaps its central area among the
 * wizard's screens. Construction runs in a fixed order: GetSettings reads properties.ini, the
 * wizard properties and the mapping file, then the window is built, then the screens are created
 * from the loaded data, and finally the confirmation screen is shown. Other code switches screens
 * by setting PanelCounter and calling ChangePanel, and writes settings back through
 * saveProperties. The one Properties object is handed to the main menu, key generation and
 * decryption screens, so saveProperties writes whatever state it holds at that moment.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.gui.WizardSettings;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.VersionsInfo;
import com.quaranix.encryption.util.WorkerThreadManager;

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
import java.io.IOException;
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

public class Frame extends JFrame {

   private JPanel contentPanel;
   private JPanel bottomPanel;
   private JLabel bottomLabel;
   private JLabel bottomLabelLeft;
   private CustomTitleBar titleBar;
   /**
    * The fields from panel4Md onward are only assigned while FileUtilities.workingDirAccessible is
    * true, so they can be null.
    */
   private ConfirmPanelMd panel1Md;
   private MainMenuPanel2Md panel2Md;
   private KeyPairGeneratorPanel4Md panel4Md;
   private FileEncryptionPanel5Md panel5Md;
   private FileDecryptionPanel6Md panel6Md;
   private DqsLinkageTabelleWindow panel7Md;
   private DepseudonymWindow panel8Md;
   /**
    * Selects what ChangePanel shows: 0 ConfirmPanelMd, 1 MainMenuPanel2Md, 2
    * KeyPairGeneratorPanel4Md, 3 FileEncryptionPanel5Md, 4 FileDecryptionPanel6Md, 5
    * DqsLinkageTabelleWindow, 6 DepseudonymWindow; any other value leaves the current screen in
    * place.
    */
   public int PanelCounter = 0; // 0=ConfirmPanelMd 1=MainMenuPanel2Md
   private Properties properties;
   /**
    * Keyed by the second and third fields of each mapping line joined with ';', valued by the
    * first; stays null when no mapping file exists, and the encryption screen receives it as is.
    */
   private Map<String, String> mappingValues = null;

   /**
    * The order matters: createPanel needs properties and mappingValues loaded by initFrame through
    * GetSettings, and addPanel needs both contentPanel and panel1Md.
    */
   public Frame() {
      initFrame();
      createPanel();
      addPanel();
   }

   private void initFrame() {

      /** muss vor createPanel stattfinden, da der Titel sonst nicht gesetzt werden kann */

      GetSettings();

      // Must be set before the frame becomes displayable, otherwise Swing throws; the
      // CustomTitleBar placed at the north edge takes over the title bar role.
      setUndecorated(true); // Entfernt den Standard-Titelbalken
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      setSize(860, 540);
      setLocationRelativeTo(null);
      setResizable(false);

      Image appIcon = new ImageIcon(Frame.class.getResource("/images/logo.png")).getImage();

      bottomLabel = new JLabel();
      bottomLabel.setForeground(Color.BLACK); // Set font color to black
      bottomLabel.setOpaque(true); // Make the label opaque
      bottomLabel.setHorizontalAlignment(SwingConstants.LEFT);

      // Uses WizardSettings.TITEL, which GetSettings sets only when properties.ini could be read;
      // otherwise the title bar shows whatever value the field already held.
      titleBar = new CustomTitleBar(this, WizardSettings.TITEL, new Color(5, 51, 52, 255), appIcon);

      // JPanel mit weißem Rahmen um das contentPanel setzen
      JPanel framePanel = new JPanel(new BorderLayout());
      framePanel.setBackground(Color.WHITE); // innerer Bereich weiß
      // Padding oben, links, unten, rechts
      Border padding = BorderFactory.createEmptyBorder(20, 20, 10, 20);

      // Schwarzer Rand
      Border blackBorder = BorderFactory.createLineBorder(Color.BLACK, 1);

      // Kombiniere beides
      framePanel.setBorder(new CompoundBorder(blackBorder, padding));

      // The current screen sits in this panel's CENTER slot and the status bar with version and
      // configuration folder in its SOUTH slot.
      contentPanel = framePanel;

      bottomPanel = new JPanel(new BorderLayout());
      bottomPanel.setOpaque(false); // damit Hintergrund von framePanel sichtbar bleibt

      bottomLabel = new JLabel(VersionsInfo.getVersion());
      bottomLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
      bottomLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      bottomPanel.add(bottomLabel, BorderLayout.EAST);

      bottomLabelLeft = new JLabel(Localizer.t("frame.label.configfolder") + FileUtilities.LOCAL_DIR_CONFIGURATION);
      bottomLabelLeft.setFont(new Font("Segoe UI", Font.ITALIC, 11));
      bottomLabelLeft.setHorizontalAlignment(SwingConstants.LEFT);
      bottomPanel.add(bottomLabelLeft, BorderLayout.WEST);

      contentPanel.add(bottomPanel, BorderLayout.SOUTH);

      JPanel rootPanel = new JPanel(new BorderLayout());
      rootPanel.add(titleBar, BorderLayout.NORTH);
      rootPanel.add(contentPanel, BorderLayout.CENTER);
      setContentPane(rootPanel);

      // Calls WorkerThreadManager.interruptAll from a hook thread on JVM shutdown, which includes
      // the exit caused by EXIT_ON_CLOSE.
      Runtime.getRuntime().addShutdownHook(new Thread(() -> WorkerThreadManager.interruptAll()));

   }

   private void createPanel() {
      // The shared ToolTipManager is global, so the 25-second dismiss delay applies to every
      // tooltip in the application.
      ToolTipManager.sharedInstance().setDismissDelay(25000); // 25 Sekunden

      panel1Md = new ConfirmPanelMd(this);
      panel2Md = new MainMenuPanel2Md(this, properties);

      // When the flag is false, only the confirmation and main menu screens are built.
      if (FileUtilities.workingDirAccessible) {
         panel4Md = new KeyPairGeneratorPanel4Md(this, properties);
         panel5Md = new FileEncryptionPanel5Md(this, mappingValues);
         panel6Md = new FileDecryptionPanel6Md(this, properties);
         panel7Md = new DqsLinkageTabelleWindow(this);
         panel8Md = new DepseudonymWindow(this);
      }

      setMaximumSize(new Dimension(860, 540));
      setMinimumSize(new Dimension(860, 540));

      setResizable(false);
      setLocationRelativeTo(null);
   }

   public void GetSettings() {
      try {
         // Resolved against the process working directory; the path and whether it exists are only
         // printed.
         File f = new File("config/properties.ini");
         String absolutePath = f.getAbsolutePath();
         System.out.println(absolutePath);
         boolean exists = f.exists();
         System.out.println(exists);
         String line = "";
         try (BufferedReader br = new BufferedReader(new FileReader("config/properties.ini"))) {
            // The first line is read and discarded; only the second line holds the settings.
            line = br.readLine();
            line = br.readLine();
         }

         // fehlende Zeile oder Felder bleiben leer
         String[] parts = ((line == null ? "" : line) + ";;;").split(";", -1);
         // [0] = Projektname
         // [1] = Mailadresse
         // [2] = Schluesselname
         // [3] = Titel

         WizardSettings.strgAktuellesProjekt = parts[0];

         // Appending ";;;" guarantees at least four fields even for a missing line: "Proj;a@b"
         // becomes "Proj;a@b;;;", which split with limit -1 yields Proj, a@b and three empty
         // strings, so key name and display title become empty.
         WizardSettings.strgAktuelleMailAdresse = parts[1];
         WizardSettings.strgAktuellerSchluesselName = parts[2];
         WizardSettings.strgAktuellerAnzeigeTitel = parts[3];
         WizardSettings.TITEL = VersionsInfo.getProductName();
      }

      catch (IOException ioe) {
         // A missing or unreadable file ends up here, leaving the four WizardSettings values and
         // TITEL unchanged.
         System.out.println(ioe.getMessage());
      }

      // The three configuration directories are checked in turn; any exception silently skips the
      // remaining deletions.
      if (FileUtilities.documentsFolderAccessible) {
         // vorhandene Batch-Dateien zur Schlüsselerzeugung entfernen
         try {
            File file = new File(FileUtilities.OLD_LOCAL_DIR_CONFIGURATION + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt");
            if (file.exists()) {
               file.delete();
            }
            file = new File(FileUtilities.ALTERN_OLD_LOCAL_DIR_CONFIGURATION + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt");
            if (file.exists()) {
               file.delete();
            }
            file = new File(FileUtilities.LOCAL_DIR_CONFIGURATION + FileUtilities.DIR_SEPARATOR + "GpgGenKeyBatchDatei.txt");
            if (file.exists()) {
               file.delete();
            }
         }
         catch (Exception e) {
         }
      }

      // Always non-null afterwards; it stays empty when the file is missing, and a failed load is
      // ignored.
      properties = new Properties();
      try {
         if (new File(FileUtilities.PROPERTIES_WIZARDS_XML).exists()) {
            try (FileInputStream in = new FileInputStream(FileUtilities.PROPERTIES_WIZARDS_XML)) {
               properties.load(in);
            }
         }
      }
      catch (IOException io) {
         // nothing to do
      }

      // die Mappingwerte BcID->FnKz/ZaSt laden
      try {
         File mappingFile = new File(FileUtilities.PROPERTIES_WIZARDS_MAPPINGFILE);
         if (mappingFile.exists()) {
            try (FileInputStream fis = new FileInputStream(mappingFile); BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
               // Created only once the file is open, so mappingValues remains null when the file
               // does not exist; the TreeMap keeps keys sorted.
               mappingValues = new TreeMap<>();
               // The first line is skipped as a header.
               String line = br.readLine();
               while ((line = br.readLine()) != null) {
                  if (!("".equals(line.trim()))) {
                     // BcID;FNKZ; ZAST zum Key wsp. mehrerer Mappings de/codierbar
                     String[] parts = line.split(";", -1);
                     // Only lines with exactly three fields are kept: "123;AB;CD" stores key
                     // "AB;CD" with value "123"; a later line with the same key overwrites the
                     // earlier one.
                     if (parts.length == 3) mappingValues.put(parts[1] + ";" + parts[2], parts[0]);
                  }
               }
            }
         }
      }
      catch (IOException io) {
         // nothing to do
      }
   }

   private void addPanel() {
      // removeAll also drops bottomPanel, so it is added back to keep the status bar.
      contentPanel.removeAll();
      contentPanel.add(panel1Md, BorderLayout.CENTER);
      contentPanel.add(bottomPanel, BorderLayout.SOUTH);
      contentPanel.revalidate();
      contentPanel.repaint();
   }

   public void ChangePanel() {

      // Each call builds fresh screen instances, so state held by the previously shown instance is
      // discarded and the new screen starts again from properties and mappingValues.
      panel1Md = new ConfirmPanelMd(this);
      panel2Md = new MainMenuPanel2Md(this, properties);

      if (PanelCounter == 0)
         showPanel(panel1Md);
      if (PanelCounter == 1)
         showPanel(panel2Md);
      // With an inaccessible working directory, counters 2 to 6 show nothing new and the current
      // screen stays displayed.
      if (FileUtilities.workingDirAccessible) {
         panel4Md = new KeyPairGeneratorPanel4Md(this, properties);
         panel5Md = new FileEncryptionPanel5Md(this, mappingValues);
         panel6Md = new FileDecryptionPanel6Md(this, properties);
         panel7Md = new DqsLinkageTabelleWindow(this);
         panel8Md = new DepseudonymWindow(this);
         if (PanelCounter == 2)
            showPanel(panel4Md);
         if (PanelCounter == 3)
            showPanel(panel5Md);
         if (PanelCounter == 4)
            showPanel(panel6Md);
         if (PanelCounter == 5)
            showPanel(panel7Md);
         if (PanelCounter == 6)
            showPanel(panel8Md);
      }
   }

   private void showPanel(JPanel panel) {
      contentPanel.removeAll();
      contentPanel.add(panel, BorderLayout.CENTER);
      contentPanel.add(bottomPanel, BorderLayout.SOUTH);
      // revalidate recomputes the layout after the children change; repaint then redraws the area.
      contentPanel.revalidate();
      contentPanel.repaint();
   }

   /**
    * Returns false whenever the primary write failed, even if the backup copy was written.
    */
   public Boolean saveProperties() {
      Boolean bRetVal = true;
      try (FileOutputStream out = new FileOutputStream(FileUtilities.PROPERTIES_WIZARDS_XML)) {
         properties.store(out, "");
      }
      catch (IOException ioe) {
         System.out.println(Localizer.tf("frame.error.save.config", FileUtilities.PROPERTIES_WIZARDS_XML));
         System.err.println("Fehler beim Speichern der Konfigurationseinstellungen: " + ioe.toString());
         bRetVal = false;
      }
      // The fallback stores the same properties in the log folder under USER_DIR; a failure there
      // is only printed.
      if (!bRetVal) {
         // ersatzweise eine Kopie im log-Verzeichnis unter USER_DIR ablegen
         try (FileOutputStream out = new FileOutputStream(
            FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "log" + FileUtilities.DIR_SEPARATOR + FileUtilities.PROPERTIES_WIZARDS_XML_FILE)) {
            properties.store(out, "");
         }
         catch (IOException ioe) {
            System.out.println(Localizer.tf("frame.error.save.config.copy", FileUtilities.USER_DIR + FileUtilities.DIR_SEPARATOR + "log"));
            System.err.println("Fehler beim Speichern einer Kopie der PropertiesWizards.config: " + ioe.toString());
         }
      }
      return bRetVal;
   }
}
