package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.LinkageTableService;
import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.WorkerThreadManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DqsLinkageTabelleWindow extends JPanel {
   private static final String NEW_LINE = System.lineSeparator();

   private final JFileChooser fileChooser = new JFileChooser();
   private final JTextField p21PathTextField = new JTextField();
   private final JTextField p136PathTextField = new JTextField();
   private final JTextPane statusTextPane = new JTextPane();
   private final JProgressBar progressBar = new JProgressBar();

   private final RoundedButtonImprv selectP21Button = new RoundedButtonImprv("");
   private final RoundedButtonImprv selectP136Button = new RoundedButtonImprv("");
   private final RoundedButtonImprv processButton = new RoundedButtonImprv("");
   private final RoundedButtonImprv backButton = new RoundedButtonImprv("");

   private final Frame frame;
   private File p21File;
   private File p136File;
   private final Image backgroundImage;

   public DqsLinkageTabelleWindow(Frame frame) {
      this.frame = frame;
      this.backgroundImage = new ImageIcon(this.getClass().getResource("/images/SolventumBackground.png")).getImage();
      this.initComponents();
      this.initialize();
   }

   private void initComponents() {
      JPanel formPanel = new JPanel();
      formPanel.setBackground(new Color(246, 248, 250));
      JPanel statusPanel = new JPanel();
      statusPanel.setBackground(new Color(246, 248, 250));

      JLabel titleLabel = new JLabel(Localizer.t("linkage.window.title"));
      titleLabel.setFont(new Font("Segoe UI", 1, 16));

      JLabel hintLabel = new JLabel(Localizer.t("linkage.window.hint"));
      hintLabel.setFont(new Font("Segoe UI", 0, 12));

      JLabel p21Label = new JLabel(Localizer.t("linkage.label.p21file"));
      p21Label.setFont(new Font("Segoe UI", 0, 11));

      JLabel p136Label = new JLabel(Localizer.t("linkage.label.p136file"));
      p136Label.setFont(new Font("Segoe UI", 0, 11));

      this.p21PathTextField.setFont(new Font("Segoe UI", 1, 11));
      this.p21PathTextField.setEditable(false);
      this.p136PathTextField.setFont(new Font("Segoe UI", 1, 11));
      this.p136PathTextField.setEditable(false);

      this.selectP21Button.setBackground(new Color(246, 248, 250));
      this.selectP21Button.setForeground(Color.BLACK);
      this.selectP21Button.setFont(new Font("Segoe UI", 1, 11));
      this.selectP21Button.setText(Localizer.t("encrypt.button.browse"));
      this.selectP21Button.setContentAreaFilled(false);

      this.selectP136Button.setBackground(new Color(246, 248, 250));
      this.selectP136Button.setForeground(Color.BLACK);
      this.selectP136Button.setFont(new Font("Segoe UI", 1, 11));
      this.selectP136Button.setText(Localizer.t("encrypt.button.browse"));
      this.selectP136Button.setContentAreaFilled(false);

      this.processButton.setBackground(new Color(212, 219, 227));
      this.processButton.setForeground(new Color(170, 175, 182));
      this.processButton.setFont(new Font("Segoe UI", 1, 11));
      this.processButton.setText(Localizer.t("linkage.button.start"));
      this.processButton.setContentAreaFilled(false);
      this.processButton.setEnabled(false);

      this.backButton.setBackground(new Color(246, 248, 250));
      this.backButton.setForeground(Color.BLACK);
      this.backButton.setFont(new Font("Segoe UI", 1, 11));
      this.backButton.setText(Localizer.t("keypair.button.back"));
      this.backButton.setContentAreaFilled(false);

      this.statusTextPane.setEditable(false);
      this.statusTextPane.setBackground(new Color(246, 248, 250));
      this.statusTextPane.setFont(new Font("Segoe UI", 0, 11));
      this.statusTextPane.setText(Localizer.t("linkage.hint.output"));

      JScrollPane statusScrollPane = new JScrollPane(this.statusTextPane);
      statusScrollPane.setBorder(BorderFactory.createLineBorder(new Color(212, 219, 227)));
      statusScrollPane.setMinimumSize(new Dimension(10, 90));

      this.progressBar.setIndeterminate(false);
      this.progressBar.setForeground(new Color(29, 100, 96));

      GroupLayout formLayout = new GroupLayout(formPanel);
      formPanel.setLayout(formLayout);
      formLayout.setHorizontalGroup(formLayout.createParallelGroup(Alignment.LEADING)
         .addGroup(formLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(formLayout.createParallelGroup(Alignment.LEADING)
               .addComponent(titleLabel)
               .addComponent(hintLabel)
               .addComponent(p21Label)
               .addGroup(formLayout.createSequentialGroup()
                  .addComponent(this.p21PathTextField)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.selectP21Button, -2, 170, -2))
               .addComponent(p136Label)
               .addGroup(formLayout.createSequentialGroup()
                  .addComponent(this.p136PathTextField)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(this.selectP136Button, -2, 170, -2))
               .addComponent(this.processButton, -1, -1, 32767))
            .addContainerGap()));

      formLayout.setVerticalGroup(formLayout.createParallelGroup(Alignment.LEADING)
         .addGroup(formLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(titleLabel)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(hintLabel)
            .addGap(16, 16, 16)
            .addComponent(p21Label)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addGroup(formLayout.createParallelGroup(Alignment.LEADING, false)
               .addComponent(this.p21PathTextField)
               .addComponent(this.selectP21Button, -1, 30, 32767))
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addComponent(p136Label)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addGroup(formLayout.createParallelGroup(Alignment.LEADING, false)
               .addComponent(this.p136PathTextField)
               .addComponent(this.selectP136Button, -1, 30, 32767))
            .addGap(18, 18, 18)
            .addComponent(this.processButton, -2, 32, -2)
            .addContainerGap()));

      GroupLayout statusLayout = new GroupLayout(statusPanel);
      statusPanel.setLayout(statusLayout);
      statusLayout.setHorizontalGroup(statusLayout.createParallelGroup(Alignment.LEADING)
         .addGroup(statusLayout.createSequentialGroup()
             .addContainerGap()
             .addGroup(statusLayout.createParallelGroup(Alignment.LEADING)
                 .addComponent(statusScrollPane, -1, 860, 32767)
                 .addComponent(progressBar, -1, -1, 32767))
             .addContainerGap()));

      statusLayout.setVerticalGroup(statusLayout.createParallelGroup(Alignment.LEADING)
         .addGroup(statusLayout.createSequentialGroup()
             .addContainerGap()
             .addComponent(statusScrollPane, -1, 160, 32767)
             .addPreferredGap(ComponentPlacement.UNRELATED)
             .addComponent(progressBar, -2, 16, -2)
             .addContainerGap()));

      GroupLayout windowLayout = new GroupLayout(this);
      this.setLayout(windowLayout);
      windowLayout.setHorizontalGroup(windowLayout.createParallelGroup(Alignment.LEADING)
         .addGroup(windowLayout.createSequentialGroup()
            .addContainerGap()
             .addGroup(windowLayout.createParallelGroup(Alignment.LEADING)
                 .addComponent(formPanel, -1, -1, 32767)
                 .addComponent(statusPanel, -1, -1, 32767)
                 .addGroup(Alignment.TRAILING, windowLayout.createSequentialGroup()
                     .addGap(0, 0, 32767)
                     .addComponent(this.backButton)))
            .addContainerGap()));

      windowLayout.setVerticalGroup(windowLayout.createParallelGroup(Alignment.LEADING)
         .addGroup(windowLayout.createSequentialGroup()
            .addContainerGap()
             .addComponent(formPanel, -2, -1, -2)
             .addPreferredGap(ComponentPlacement.UNRELATED)
            .addComponent(statusPanel, -1, -1, 32767)
             .addPreferredGap(ComponentPlacement.UNRELATED)
             .addComponent(this.backButton)
            .addContainerGap()));
   }

   private void initialize() {
      this.fileChooser.setMultiSelectionEnabled(false);
      this.fileChooser.setFileSelectionMode(0);

      FileNameExtensionFilter filter = new FileNameExtensionFilter(Localizer.t("depseudo.filechooser.filter.csv"), new String[]{"csv"});
      this.fileChooser.setFileFilter(filter);

      this.selectP21Button.setCursor(new Cursor(12));
      this.selectP136Button.setCursor(new Cursor(12));
      this.processButton.setCursor(new Cursor(12));
      this.backButton.setCursor(new Cursor(12));

      this.selectP21Button.addActionListener((event) -> this.chooseFileForP21());
      this.selectP136Button.addActionListener((event) -> this.chooseFileForP136());
      this.processButton.addActionListener((event) -> this.startProcessing());
      this.backButton.addActionListener((event) -> this.navigateBackToMainMenu());
   }

   private void chooseFileForP21() {
      this.fileChooser.setDialogTitle(Localizer.t("linkage.filechooser.p21"));
      if (this.fileChooser.showOpenDialog(this) == 0) {
         this.p21File = this.fileChooser.getSelectedFile();
         this.p21PathTextField.setText(this.p21File.getAbsolutePath());
         this.updateProcessButtonState();
      }
   }

   private void chooseFileForP136() {
      this.fileChooser.setDialogTitle(Localizer.t("linkage.filechooser.p136"));
      if (this.fileChooser.showOpenDialog(this) == 0) {
         this.p136File = this.fileChooser.getSelectedFile();
         this.p136PathTextField.setText(this.p136File.getAbsolutePath());
         this.updateProcessButtonState();
      }
   }

   private void updateProcessButtonState() {
      boolean ready = this.p21File != null && this.p136File != null;
      this.processButton.setEnabled(ready);
      if (ready) {
         this.processButton.setBackground(new Color(29, 100, 96));
         this.processButton.setForeground(Color.WHITE);
      } else {
         this.processButton.setBackground(new Color(212, 219, 227));
         this.processButton.setForeground(new Color(170, 175, 182));
      }
   }

   private void setBusy(boolean busy) {
      this.selectP21Button.setEnabled(!busy);
      this.selectP136Button.setEnabled(!busy);
      this.processButton.setEnabled(!busy && this.p21File != null && this.p136File != null);
      this.backButton.setEnabled(!busy);
      this.progressBar.setIndeterminate(busy);

      if (busy) {
         this.backButton.setBackground(new Color(212, 219, 227));
         this.backButton.setForeground(new Color(170, 175, 182));
      } else {
         this.backButton.setBackground(new Color(246, 248, 250));
         this.backButton.setForeground(Color.BLACK);
      }
   }

   private void navigateBackToMainMenu() {
      this.frame.PanelCounter = 1;
      this.frame.ChangePanel();
   }

   private void startProcessing() {
      this.setBusy(true);
      this.appendStatus(Localizer.t("depseudo.status.starting"));

      Thread thread = new Thread(() -> this.processLinkageTable());
      WorkerThreadManager.registerThread(thread);
      thread.start();
   }

   private void processLinkageTable() {
      try (CryptoLogger logger = new CryptoLogger(FileUtilities.LOG_OUT)) {
         LinkageTableService.Result result = new LinkageTableService().createLinkageTable(this.p21File, this.p136File, FileUtilities.LOCAL_DIR_OUTPUT, logger);
         this.appendStatus(Localizer.t("depseudo.status.done"));
         this.appendStatus(Localizer.t("depseudo.status.output") + result.getOutputCsvPath());
         this.appendStatus(Localizer.t("depseudo.status.runlog") + result.getOutputLogPath());
         this.appendStatus(Localizer.t("linkage.status.p136rows") + result.getP136RowsRead());
         this.appendStatus(Localizer.t("linkage.status.rowswritten") + result.getRowsWritten());
         this.appendStatus(Localizer.t("depseudo.status.rowsnomatch") + result.getRowsWithoutMatch());
         this.appendStatus(Localizer.t("linkage.status.p136duplicates") + result.getP136DuplicateVorgangsnummer());
      } catch (Exception e) {
         this.appendStatus(Localizer.t("depseudo.status.error") + e.getMessage());
      } finally {
         SwingUtilities.invokeLater(() -> this.setBusy(false));
      }
   }

   private void appendStatus(String message) {
      SwingUtilities.invokeLater(() -> {
         String text = this.statusTextPane.getText();
         if (text != null && !text.isEmpty()) {
            this.statusTextPane.setText(text + DqsLinkageTabelleWindow.NEW_LINE + message);
         } else {
            this.statusTextPane.setText(message);
         }
         this.statusTextPane.setCaretPosition(this.statusTextPane.getDocument().getLength());
      });
   }

   @Override
   protected void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      graphics.drawImage(this.backgroundImage, 0, 0, this.getWidth(), this.getHeight(), this);
   }
}
