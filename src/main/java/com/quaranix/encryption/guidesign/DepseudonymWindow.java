/*
 * A Swing panel that lets the user pick one CSV file and one XLSX file, then runs
 * DepseudonymService on a background thread to write a new workbook and shows the run's figures.
 * Both browse buttons share a single file chooser and store their picks in fields, and the start
 * button is enabled only once both fields are set. Starting a run disables the controls, animates
 * the progress bar and launches a worker thread, which passes the two files, the default output
 * directory, the checkbox flag and a logger to the service. The worker hands every status line,
 * and the final re-enable, back to the Swing event thread through invokeLater. A back button hands
 * navigation to the owning Frame, and the panel paints a stretched background image behind its
 * children.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.DepseudonymService;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * UI window for selecting P21 CSV and CaseTable XLSX files and creating a
 * depseudonymized CaseTable output file.
 */
public class DepseudonymWindow extends javax.swing.JPanel {

    /**
     * The platform line separator, placed between successive status messages in appendStatus.
     */
    private static final String NEW_LINE = System.lineSeparator();

    /**
     * One chooser serves both browse buttons. configureFileChooser swaps its title and filter
     * before each use, and the chooser keeps its last directory between dialogs.
     */
    private final JFileChooser fileChooser = new JFileChooser();
    /**
     * This field only displays the path and cannot be edited. The File itself lives in p21File,
     * which is what processing reads.
     */
    private final JTextField p21PathTextField = new JTextField();
    private final JTextField caseTablePathTextField = new JTextField();
    /**
     * The running log of the panel. It is only written through appendStatus, which does the work
     * on the event thread.
     */
    private final JTextPane statusTextPane = new JTextPane();
    /**
     * setBusy switches this bar into indeterminate mode while a run is in progress and switches it
     * back afterwards.
     */
    private final JProgressBar progressBar = new JProgressBar();
    private final RoundedButtonImprv selectP21Button = new RoundedButtonImprv("");
    private final RoundedButtonImprv selectCaseTableButton = new RoundedButtonImprv("");
    /**
     * The button starts disabled and greyed out. updateProcessButtonState enables it once both
     * files have been chosen.
     */
    private final RoundedButtonImprv processButton = new RoundedButtonImprv("");
    private final RoundedButtonImprv backButton = new RoundedButtonImprv("");
    /**
     * The worker thread reads the selected state at run time and passes it to the service as a
     * flag. The tooltip shows the same output directory constant that is passed next to that flag.
     */
    private final javax.swing.JCheckBox saveToDefaultLocationCheckBox = new javax.swing.JCheckBox();
    
    /**
     * The owning frame, used here only to switch panels when going back.
     */
    private final Frame frame;
    /**
     * The image is loaded once in the constructor and drawn stretched over the whole panel in
     * paintComponent.
     */
    private final java.awt.Image backgroundImage;

    /**
     * Both file fields stay null until the user approves a choice in the matching dialog.
     * Processing needs both of them to be non-null, and neither is ever cleared afterwards, so
     * cancelling a dialog keeps the earlier choice.
     */
    private File p21File;
    private File caseTableFile;

    /**
     * The components are built and laid out first. Cursors and listeners are attached afterwards
     * in initialize.
     */
    public DepseudonymWindow(Frame frame) {
        this.frame = frame;
        // The resource path starts with a slash, so it is resolved from the class path root rather
        // than from this class's package.
        this.backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();
        initComponents();
        initialize();
    }

    /**
     * This method styles every control and arranges them with GroupLayout in two sub-panels: file
     * selection on top and status/progress below. The back button sits beneath both.
     */
    private void initComponents() {
        javax.swing.JPanel panelControls = new javax.swing.JPanel();
        panelControls.setBackground(new java.awt.Color(246, 248, 250));
        javax.swing.JLabel titleLabel = new javax.swing.JLabel(Localizer.t("depseudo.window.title"));
        javax.swing.JLabel descriptionLabel = new javax.swing.JLabel(Localizer.t("depseudo.window.hint"));
        javax.swing.JLabel p21Label = new javax.swing.JLabel(Localizer.t("depseudo.label.p21file"));
        javax.swing.JLabel caseTableLabel = new javax.swing.JLabel(Localizer.t("depseudo.label.casetable"));
        titleLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 16));
        descriptionLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        p21Label.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        caseTableLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        p21PathTextField.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 11));
        p21PathTextField.setEditable(false);
        caseTablePathTextField.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 11));
        caseTablePathTextField.setEditable(false);
        selectP21Button.setBackground(new java.awt.Color(246, 248, 250));
        selectP21Button.setForeground(java.awt.Color.BLACK);
        selectP21Button.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 11));
        selectP21Button.setText(Localizer.t("encrypt.button.browse"));
        selectP21Button.setContentAreaFilled(false);
        selectCaseTableButton.setBackground(new java.awt.Color(246, 248, 250));
        selectCaseTableButton.setForeground(java.awt.Color.BLACK);
        selectCaseTableButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 11));
        selectCaseTableButton.setText(Localizer.t("encrypt.button.browse"));
        selectCaseTableButton.setContentAreaFilled(false);
        processButton.setBackground(new java.awt.Color(212, 219, 227));
        processButton.setForeground(new java.awt.Color(170, 175, 182));
        processButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 11));
        processButton.setText(Localizer.t("depseudo.button.start"));
        processButton.setContentAreaFilled(false);
        // These disabled colours match the disabled branch of updateProcessButtonState. The button
        // therefore looks the same before any choice as it does after a choice that still leaves
        // one file missing.
        processButton.setEnabled(false);
        // Add checkbox for saving to default location
        saveToDefaultLocationCheckBox.setIcon(new CustomCheckBoxIcon());
        saveToDefaultLocationCheckBox.setSelectedIcon(new CustomCheckBoxIcon(true));
        saveToDefaultLocationCheckBox.setBackground(new java.awt.Color(246, 248, 250));
        saveToDefaultLocationCheckBox.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        saveToDefaultLocationCheckBox.setText(Localizer.t("encrypt.checkbox.defaultlocation"));
        saveToDefaultLocationCheckBox.setOpaque(false);
        saveToDefaultLocationCheckBox.setSelected(false);
        // The tooltip shows the output directory constant that processDepseudonymization passes to
        // the service.
        saveToDefaultLocationCheckBox.setToolTipText(com.quaranix.encryption.util.FileUtilities.LOCAL_DIR_OUTPUT);
        backButton.setBackground(new java.awt.Color(246, 248, 250));
        backButton.setForeground(java.awt.Color.BLACK);
        backButton.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 11));
        backButton.setText(Localizer.t("keypair.button.back"));
        backButton.setContentAreaFilled(false);
        statusTextPane.setEditable(false);
        statusTextPane.setBackground(new java.awt.Color(246, 248, 250));
        statusTextPane.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        statusTextPane.setText("");
        // The status pane is wrapped in a scroll pane so that long logs can scroll. The minimum
        // height of 45 keeps a few lines visible when the window shrinks.
        javax.swing.JScrollPane statusScrollPane = new javax.swing.JScrollPane(statusTextPane);
        statusScrollPane.setBorder(BorderFactory.createLineBorder(new java.awt.Color(212, 219, 227)));
        statusScrollPane.setMinimumSize(new java.awt.Dimension(10, 45));
        statusScrollPane.setPreferredSize(new java.awt.Dimension(860, 80));

        javax.swing.JPanel panelProgress = new javax.swing.JPanel();
        panelProgress.setBackground(new java.awt.Color(246, 248, 250));
        // The preferred height of 115 sets the height of the progress panel, because the outer
        // vertical group uses PREFERRED_SIZE for both its minimum and maximum. The width of 0 does
        // not matter, since the outer horizontal group stretches the panel up to Short.MAX_VALUE.
        panelProgress.setPreferredSize(new java.awt.Dimension(0, 115));
        progressBar.setIndeterminate(false);
        progressBar.setForeground(new java.awt.Color(29, 100, 96));

        javax.swing.GroupLayout panelControlsLayout = new javax.swing.GroupLayout(panelControls);
        panelControls.setLayout(panelControlsLayout);
        // Horizontally, every control sits in one left-aligned column. The path fields take the
        // remaining width next to browse buttons fixed at 170 px, and the process button stretches
        // to the full column width.
        panelControlsLayout.setHorizontalGroup(
                panelControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelControlsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(titleLabel)
                                        .addComponent(descriptionLabel)
                                        .addComponent(p21Label)
                                        .addGroup(panelControlsLayout.createSequentialGroup()
                                                .addComponent(p21PathTextField)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(selectP21Button, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(caseTableLabel)
                                        .addGroup(panelControlsLayout.createSequentialGroup()
                                                .addComponent(caseTablePathTextField)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(selectCaseTableButton, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(saveToDefaultLocationCheckBox)
                                        .addComponent(processButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The parallel groups created with resizable set to false keep each path field and its
        // browse button in one row of a shared height. The button defaults to 30 px, and the
        // process button is fixed at 32 px.
        panelControlsLayout.setVerticalGroup(
                panelControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelControlsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(titleLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(descriptionLabel)
                                .addGap(16, 16, 16)
                                .addComponent(p21Label)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(p21PathTextField)
                                        .addComponent(selectP21Button, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(caseTableLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(caseTablePathTextField)
                                        .addComponent(selectCaseTableButton, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(saveToDefaultLocationCheckBox)
                                .addGap(12, 12, 12)
                                .addComponent(processButton, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        javax.swing.GroupLayout panelProgressLayout = new javax.swing.GroupLayout(panelProgress);
        panelProgress.setLayout(panelProgressLayout);
        // The status pane and the progress bar both stretch across the width. The pane prefers 860
        // px but can grow without limit.
        panelProgressLayout.setHorizontalGroup(
                panelProgressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelProgressLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panelProgressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(statusScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 860, Short.MAX_VALUE)
                                        .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // Vertically, the status pane prefers 80 px and the progress bar is fixed at 16 px high.
        panelProgressLayout.setVerticalGroup(
                panelProgressLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelProgressLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(statusScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // The outer layout stacks the controls panel, the progress panel and the back button. The
        // gap before the back button has a minimum of zero and no maximum, so it absorbs all spare
        // width and pushes the button to the right edge.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(panelControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(panelProgress, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(backButton))
                                )
                                .addContainerGap())
        );
        // Both sub-panels use PREFERRED_SIZE as their minimum and maximum, so they keep their
        // preferred heights and never stretch vertically.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(panelControls, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(panelProgress, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(backButton)
                                .addContainerGap())
        );
    }

    /**
     * Restricting the chooser to a single file means getSelectedFile returns the one file that the
     * choose methods store.
     */
    private void initialize() {
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Add hand cursor to all buttons
        selectP21Button.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        selectCaseTableButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        processButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        backButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));

        // Each button is wired to one private handler. All of these handlers run on the event
        // dispatch thread.
        selectP21Button.addActionListener(event -> chooseFileForP21());
        selectCaseTableButton.addActionListener(event -> chooseFileForCaseTable());
        processButton.addActionListener(event -> startProcessing());
        backButton.addActionListener(event -> navigateBackToMainMenu());
    }

    /**
     * If the dialog is approved, the chosen file is stored, its absolute path is shown and the
     * start button is re-evaluated. If the dialog is cancelled, the earlier state is left
     * untouched.
     */
    private void chooseFileForP21() {
        configureFileChooser(
                Localizer.t("depseudo.filechooser.p21"),
                new FileNameExtensionFilter(Localizer.t("depseudo.filechooser.filter.csv"), "csv"));

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            p21File = fileChooser.getSelectedFile();
            p21PathTextField.setText(p21File.getAbsolutePath());
            updateProcessButtonState();
        }
    }

    /**
     * This mirrors chooseFileForP21, but with the XLSX filter and the caseTableFile field.
     */
    private void chooseFileForCaseTable() {
        configureFileChooser(
                Localizer.t("depseudo.filechooser.casetable"),
                new FileNameExtensionFilter(Localizer.t("depseudo.filechooser.filter.xlsx"), "xlsx"));

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            caseTableFile = fileChooser.getSelectedFile();
            caseTablePathTextField.setText(caseTableFile.getAbsolutePath());
            updateProcessButtonState();
        }
    }

    /**
     * Resetting first removes the previous dialog's filter, so the CSV filter is not still listed
     * when the XLSX dialog opens. setFileFilter then adds the new filter and selects it.
     */
    private void configureFileChooser(String dialogTitle, FileFilter filter) {
        fileChooser.resetChoosableFileFilters();
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.setFileFilter(filter);
    }

    /**
     * Both the enabled state and the colours follow the same rule. For example, with only the CSV
     * file chosen, enabled is false and the button stays grey; choosing the XLSX file next turns
     * it teal with white text.
     */
    private void updateProcessButtonState() {
        boolean enabled = p21File != null && caseTableFile != null;
        processButton.setEnabled(enabled);
        
        // Update button colors based on enabled state
        if (enabled) {
            processButton.setBackground(new java.awt.Color(29, 100, 96));
            processButton.setForeground(java.awt.Color.WHITE);
        } else {
            processButton.setBackground(new java.awt.Color(212, 219, 227));
            processButton.setForeground(new java.awt.Color(170, 175, 182));
        }
    }

    /**
     * This method locks or unlocks every interactive control around a run. It is called with true
     * from the click handler and with false from the worker's queued finally task.
     */
    private void setBusy(boolean busy) {
        selectP21Button.setEnabled(!busy);
        selectCaseTableButton.setEnabled(!busy);
        saveToDefaultLocationCheckBox.setEnabled(!busy);
        // Instead of simply using !busy, this re-derives the rule that both files must be chosen,
        // so ending a run cannot enable the button while a file is missing.
        processButton.setEnabled(!busy && p21File != null && caseTableFile != null);
        backButton.setEnabled(!busy);
        // Indeterminate mode animates the bar without a value. Setting it back to false stops the
        // animation.
        progressBar.setIndeterminate(busy);
        
        // Update back button color when busy
        if (busy) {
            backButton.setBackground(new java.awt.Color(212, 219, 227));
            backButton.setForeground(new java.awt.Color(170, 175, 182));
        } else {
            backButton.setBackground(new java.awt.Color(246, 248, 250));
            backButton.setForeground(java.awt.Color.BLACK);
        }
    }

    /**
     * Navigation is left entirely to the owning frame.
     */
    private void navigateBackToMainMenu() {
    	// The counter is set before ChangePanel is called, so the value 1 is already in place when
    	// the frame switches panels.
    	frame.PanelCounter =1;
		frame.ChangePanel();
    }

    /**
     * This runs on the event thread when the start button is clicked.
     */
    private void startProcessing() {
        // The controls are disabled before the worker starts, so the start button cannot launch a
        // second run while this one is active.
        setBusy(true);
        appendStatus(Localizer.t("depseudo.status.starting"));

        // The file work runs off the event thread so the window keeps repainting and the progress
        // bar keeps animating.
        Thread thread = new Thread(this::processDepseudonymization);
        // The thread is registered with WorkerThreadManager before it is started.
        com.quaranix.encryption.util.WorkerThreadManager.registerThread(thread);
        thread.start();
    }

    /**
     * This method runs on the worker thread. It reads the two file fields and the checkbox state
     * directly, and it touches Swing only through appendStatus and the invokeLater call in
     * finally.
     */
    private void processDepseudonymization() {
        // With try-with-resources, the logger is closed before the catch or finally blocks run. An
        // exception thrown while closing therefore also reaches the catch block and is reported.
        try (CryptoLogger logger = new CryptoLogger(FileUtilities.LOG_OUT)) {
            DepseudonymService service = new DepseudonymService();
            DepseudonymService.Result result = service.createDepseudonymizedCaseTable(
                    p21File,
                    caseTableFile,
                    FileUtilities.LOCAL_DIR_OUTPUT,
                    saveToDefaultLocationCheckBox.isSelected(),
                    logger);

            // Each summary line is queued as its own event-thread task, in the order written here.
            // The result's counts and paths appear one per line after their localized labels.
            appendStatus(Localizer.t("depseudo.status.done"));
            appendStatus(Localizer.t("depseudo.status.output") + result.getOutputXlsxPath());
            appendStatus(Localizer.t("depseudo.status.runlog") + result.getOutputLogPath());
            appendStatus(Localizer.t("depseudo.status.sheets") + result.getSheetsProcessed());
            appendStatus(Localizer.t("depseudo.status.rowsscanned") + result.getRowsScanned());
            appendStatus(Localizer.t("depseudo.status.rowsreplaced") + result.getRowsChanged());
            appendStatus(Localizer.t("depseudo.status.rowsnomatch") + result.getRowsWithoutMatch());
            appendStatus(Localizer.t("depseudo.status.sheetsnotarget") + result.getMissingTargetColumnSheets());
        } catch (Exception e) {
            // Any failure, whether from creating the logger, from the service or from closing,
            // ends up here as one status line. If the exception has no message, the text "null" is
            // shown.
            appendStatus(Localizer.t("depseudo.status.error") + e.getMessage());
        } finally {
            // Because of finally, this runs on both success and failure. It is queued after every
            // status task, and the event queue runs tasks in order, so all status lines appear
            // before the controls are unlocked.
            SwingUtilities.invokeLater(() -> setBusy(false));
        }
    }

    /**
     * The method can be called from any thread, because all work on the text pane is deferred to
     * the event thread. Each call rebuilds the text from its current contents.
     */
    private void appendStatus(final String message) {
        SwingUtilities.invokeLater(() -> {
            String existing = statusTextPane.getText();
            // The first message is set without a leading separator. For example, an empty pane
            // plus "A" gives "A", and then adding "B" gives "A", the separator and "B".
            if (existing == null || existing.isEmpty()) {
                statusTextPane.setText(message);
            } else {
                statusTextPane.setText(existing + NEW_LINE + message);
            }
            // Moving the caret to the end of the document makes the scroll pane follow the newest
            // line.
            statusTextPane.setCaretPosition(statusTextPane.getDocument().getLength());
        });
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        // The super call paints the panel first, and then the image is drawn over it, scaled to
        // the current size. Child components are painted after paintComponent, so the controls
        // appear on top of the image.
        super.paintComponent(g);
        g.drawImage(backgroundImage, 0, 0, this.getWidth(), this.getHeight(), this);
    }
}
