/*
 * Builds a Swing panel where the user picks a P21 and a P136 CSV file, starts a linkage-table run,
 * and reads a running status log. The two chooser buttons store the files in fields, and the start
 * button unlocks only once both are set. Starting a run locks the controls and hands the work to a
 * background thread, which calls LinkageTableService.createLinkageTable. The thread reports
 * results or the error message through appendStatus, which queues every text change onto the event
 * dispatch thread. The same thread unlocks the panel afterwards, and the back button asks the
 * hosting Frame to switch panels.
 */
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
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * All state here is per instance: the two chosen files and the widgets built in initComponents.
 */
public class DqsLinkageTabelleWindow extends JPanel {

    /**
     * Uses the platform separator, so status lines joined in appendStatus match the host system's
     * line endings.
     */
    private static final String NEW_LINE = System.lineSeparator();

    /**
     * One chooser is shared by both browse buttons, so each call resets the dialog title, and a
     * second dialog opens in whatever directory the first one left it in.
     */
    private final JFileChooser fileChooser = new JFileChooser();

    private final JTextField p21PathTextField = new JTextField();
    private final JTextField p136PathTextField = new JTextField();
    private final JTextPane statusTextPane = new JTextPane();
    private final JProgressBar progressBar = new JProgressBar();
    private final RoundedButtonImprv selectP21Button = new RoundedButtonImprv("");
    private final RoundedButtonImprv selectP136Button = new RoundedButtonImprv("");
    private final RoundedButtonImprv processButton = new RoundedButtonImprv("");
    private final RoundedButtonImprv backButton = new RoundedButtonImprv("");
    private final JCheckBox saveToDefaultLocationCheckBox = new JCheckBox();

    /**
     * The hosting window, used only by navigateBackToMainMenu to switch to another panel.
     */
    private final Frame frame;
    /**
     * Null until the user approves a file in the P21 dialog; updateProcessButtonState and setBusy
     * test this field with p136File to decide whether a run may start.
     */
    private File p21File;
    /**
     * Null until the user approves a file in the P136 dialog; it is never reset to null, so a
     * later cancelled dialog keeps the earlier choice.
     */
    private File p136File;
    /**
     * Loaded once in the constructor and scaled to the panel size on every repaint in
     * paintComponent.
     */
    private final Image backgroundImage;

    /**
     * Widgets are configured and laid out before listeners and cursors are attached in initialize.
     */
    public DqsLinkageTabelleWindow(Frame frame) {
        this.frame = frame;
        backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();
        initComponents();
        initialize();
    }

    /**
     * Creates two inner panels, form and status, each with its own GroupLayout, then stacks them
     * with the back button in this panel's layout.
     */
    private void initComponents() {
        JPanel formPanel = new JPanel();
        formPanel.setBackground(new Color(246, 248, 250));
        JPanel statusPanel = new JPanel();
        statusPanel.setBackground(new Color(246, 248, 250));

        JLabel titleLabel = new JLabel(Localizer.t("linkage.window.title"));
        titleLabel.setFont(new Font("Segoe UI", Font.BOLD, 16));

        JLabel hintLabel = new JLabel(Localizer.t("linkage.window.hint"));
        hintLabel.setFont(new Font("Segoe UI", Font.PLAIN, 12));

        JLabel p21Label = new JLabel(Localizer.t("linkage.label.p21file"));
        p21Label.setFont(new Font("Segoe UI", Font.PLAIN, 11));

        JLabel p136Label = new JLabel(Localizer.t("linkage.label.p136file"));
        p136Label.setFont(new Font("Segoe UI", Font.PLAIN, 11));

        p21PathTextField.setFont(new Font("Segoe UI", Font.BOLD, 11));
        p21PathTextField.setEditable(false);

        p136PathTextField.setFont(new Font("Segoe UI", Font.BOLD, 11));
        p136PathTextField.setEditable(false);

        selectP21Button.setBackground(new Color(246, 248, 250));
        selectP21Button.setForeground(Color.BLACK);
        selectP21Button.setFont(new Font("Segoe UI", Font.BOLD, 11));
        selectP21Button.setText(Localizer.t("encrypt.button.browse"));
        selectP21Button.setContentAreaFilled(false);

        selectP136Button.setBackground(new Color(246, 248, 250));
        selectP136Button.setForeground(Color.BLACK);
        selectP136Button.setFont(new Font("Segoe UI", Font.BOLD, 11));
        selectP136Button.setText(Localizer.t("encrypt.button.browse"));
        selectP136Button.setContentAreaFilled(false);

        // The start button begins disabled and greyed out; updateProcessButtonState switches it to
        // the teal and white look once both files are chosen.
        processButton.setBackground(new Color(212, 219, 227));
        processButton.setForeground(new Color(170, 175, 182));
        processButton.setFont(new Font("Segoe UI", Font.BOLD, 11));
        processButton.setText(Localizer.t("linkage.button.start"));
        processButton.setContentAreaFilled(false);
        processButton.setEnabled(false);

        saveToDefaultLocationCheckBox.setIcon(new CustomCheckBoxIcon());
        saveToDefaultLocationCheckBox.setSelectedIcon(new CustomCheckBoxIcon(true));
        saveToDefaultLocationCheckBox.setBackground(new Color(246, 248, 250));
        saveToDefaultLocationCheckBox.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        saveToDefaultLocationCheckBox.setText(Localizer.t("encrypt.checkbox.defaultlocation"));
        saveToDefaultLocationCheckBox.setOpaque(false);
        saveToDefaultLocationCheckBox.setSelected(false);
        // The tooltip shows the default output directory, which is the same value passed to the
        // service when the box is ticked.
        saveToDefaultLocationCheckBox.setToolTipText(FileUtilities.LOCAL_DIR_OUTPUT);

        backButton.setBackground(new Color(246, 248, 250));
        backButton.setForeground(Color.BLACK);
        backButton.setFont(new Font("Segoe UI", Font.BOLD, 11));
        backButton.setText(Localizer.t("keypair.button.back"));
        backButton.setContentAreaFilled(false);

        statusTextPane.setEditable(false);
        statusTextPane.setBackground(new Color(246, 248, 250));
        statusTextPane.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        statusTextPane.setText("");
        
        // Wrapping the pane in a scroll pane lets the status log grow past its 80-pixel preferred
        // height and still be read by scrolling.
        JScrollPane statusScrollPane = new JScrollPane(statusTextPane);
        statusScrollPane.setBorder(BorderFactory.createLineBorder(new Color(212, 219, 227)));
        statusScrollPane.setMinimumSize(new Dimension(10, 45));
        statusScrollPane.setPreferredSize(new Dimension(860, 80));
        // A preferred width of 0 leaves the width to the layout, while 115 fixes the height,
        // enough for the 80-pixel log, the 16-pixel progress bar and their gaps.
        statusPanel.setPreferredSize(new Dimension(0, 115));
        
        // The bar only switches between idle and indeterminate through setBusy; no numeric
        // progress value is ever set.
        progressBar.setIndeterminate(false);
        progressBar.setForeground(new Color(29, 100, 96));

        // Each file row pairs a stretching path field with a browse button fixed at 170 pixels,
        // and the start button stretches to the full form width.
        GroupLayout formLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formLayout);
        formLayout.setHorizontalGroup(
                formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(formLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(titleLabel)
                                        .addComponent(hintLabel)
                                        .addComponent(p21Label)
                                        .addGroup(formLayout.createSequentialGroup()
                                                .addComponent(p21PathTextField)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(selectP21Button, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(p136Label)
                                        .addGroup(formLayout.createSequentialGroup()
                                                .addComponent(p136PathTextField)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(selectP136Button, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(saveToDefaultLocationCheckBox)
                                        .addComponent(processButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The non-resizable parallel groups give each path field and its browse button one shared
        // row height, and the button's maximum of Short.MAX_VALUE lets it fill that row.
        formLayout.setVerticalGroup(
                formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(formLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(titleLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(hintLabel)
                                .addGap(16, 16, 16)
                                .addComponent(p21Label)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(formLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(p21PathTextField)
                                        .addComponent(selectP21Button, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(p136Label)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(formLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(p136PathTextField)
                                        .addComponent(selectP136Button, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(saveToDefaultLocationCheckBox)
                                .addGap(12, 12, 12)
                                .addComponent(processButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // The log and the progress bar share one column that stretches horizontally, so both
        // always have the same width.
        GroupLayout statusLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusLayout);
        statusLayout.setHorizontalGroup(
                statusLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(statusLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(statusLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(statusScrollPane, GroupLayout.DEFAULT_SIZE, 860, Short.MAX_VALUE)
                                        .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        statusLayout.setVerticalGroup(
                statusLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(statusLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(statusScrollPane, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // The leading gap with minimum 0 and maximum Short.MAX_VALUE absorbs all spare width, so
        // the back button stays pinned to the right edge.
        GroupLayout mainLayout = new GroupLayout(this);
        setLayout(mainLayout);
        mainLayout.setHorizontalGroup(
                mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(statusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, mainLayout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(backButton)))
                                .addContainerGap())
        );
        // Both inner panels are held at their preferred heights, so extra vertical space is not
        // given to the form or the log.
        mainLayout.setVerticalGroup(
                mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(formPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(statusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(backButton)
                                .addContainerGap())
        );
    }

    /**
     * Wires the chooser restrictions and the four button actions; each listener runs on the event
     * dispatch thread.
     */
    private void initialize() {
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The filter only selects which files the dialog lists by the csv extension; the chosen
        // file's contents are not checked here.
        FileNameExtensionFilter filter = new FileNameExtensionFilter(Localizer.t("depseudo.filechooser.filter.csv"), "csv");
        fileChooser.setFileFilter(filter);

        selectP21Button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        selectP136Button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        processButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        backButton.setCursor(new Cursor(Cursor.HAND_CURSOR));

        selectP21Button.addActionListener(event -> chooseFileForP21());
        selectP136Button.addActionListener(event -> chooseFileForP136());
        processButton.addActionListener(event -> startProcessing());
        backButton.addActionListener(event -> navigateBackToMainMenu());
    }

    /**
     * Changes the field and the start button only when the user approves a file; cancelling or
     * closing the dialog leaves both untouched.
     */
    private void chooseFileForP21() {
        fileChooser.setDialogTitle(Localizer.t("linkage.filechooser.p21"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            p21File = fileChooser.getSelectedFile();
            p21PathTextField.setText(p21File.getAbsolutePath());
            updateProcessButtonState();
        }
    }

    /**
     * Mirrors chooseFileForP21 but writes p136File and its path field, so the two choices stay
     * independent.
     */
    private void chooseFileForP136() {
        fileChooser.setDialogTitle(Localizer.t("linkage.filechooser.p136"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            p136File = fileChooser.getSelectedFile();
            p136PathTextField.setText(p136File.getAbsolutePath());
            updateProcessButtonState();
        }
    }

    /**
     * Enables the start button only when both files are set, for example after choosing P21 alone
     * ready is false and the button stays grey.
     */
    private void updateProcessButtonState() {
        boolean ready = p21File != null && p136File != null;
        processButton.setEnabled(ready);
        if (ready) {
            processButton.setBackground(new Color(29, 100, 96));
            processButton.setForeground(Color.WHITE);
        } else {
            processButton.setBackground(new Color(212, 219, 227));
            processButton.setForeground(new Color(170, 175, 182));
        }
    }

    /**
     * Locks or unlocks every input so that no file, option or navigation change can happen while a
     * run reads them.
     */
    private void setBusy(boolean busy) {
        selectP21Button.setEnabled(!busy);
        selectP136Button.setEnabled(!busy);
        saveToDefaultLocationCheckBox.setEnabled(!busy);
        // Re-evaluates the file check on unlock instead of enabling blindly, so a start button
        // that was unavailable before the run stays disabled after it.
        processButton.setEnabled(!busy && p21File != null && p136File != null);
        backButton.setEnabled(!busy);
        // An indeterminate bar animates with no progress value, which matches a service call that
        // reports nothing until it returns.
        progressBar.setIndeterminate(busy);
        
        // Only the back button is recoloured here; the start button keeps the colours last set by
        // updateProcessButtonState.
        if (busy) {
            backButton.setBackground(new Color(212, 219, 227));
            backButton.setForeground(new Color(170, 175, 182));
        } else {
            backButton.setBackground(new Color(246, 248, 250));
            backButton.setForeground(Color.BLACK);
        }
    }

    /**
     * Reached only through the back button, which setBusy disables during a run.
     */
    private void navigateBackToMainMenu() {
        frame.PanelCounter = 1;
        frame.ChangePanel();
    }

    /**
     * Runs on the event dispatch thread; it returns right away and leaves the slow work to the new
     * thread.
     */
    private void startProcessing() {
        // Locking before the thread starts means a quick second click finds the start button
        // already disabled and cannot launch a second run.
        setBusy(true);
        appendStatus(Localizer.t("depseudo.status.starting"));

        Thread thread = new Thread(this::processLinkageTable);
        // The thread is registered with WorkerThreadManager before it starts.
        WorkerThreadManager.registerThread(thread);
        thread.start();
    }

    /**
     * Runs on the worker thread, so every widget update goes through appendStatus or invokeLater
     * rather than touching Swing directly.
     */
    private void processLinkageTable() {
        // The try-with-resources closes the logger once the service returns or throws, before the
        // finally block schedules the unlock.
        try (CryptoLogger consoleLogger = new CryptoLogger(FileUtilities.LOG_OUT)) {
            // The checkbox value is passed as the flag beside the default output directory, and
            // both chosen files go in as they were selected.
            LinkageTableService.Result result = new LinkageTableService().createLinkageTable(
                    p21File,
                    p136File,
                    FileUtilities.LOCAL_DIR_OUTPUT,
                    saveToDefaultLocationCheckBox.isSelected(),
                    consoleLogger
            );

            // The summary lines are queued in call order, so they appear in the log in this order
            // after the start message.
            appendStatus(Localizer.t("depseudo.status.done"));
            appendStatus(Localizer.t("depseudo.status.output") + result.getOutputCsvPath());
            appendStatus(Localizer.t("depseudo.status.runlog") + result.getOutputLogPath());
            appendStatus(Localizer.t("linkage.status.p136rows") + result.getP136RowsRead());
            appendStatus(Localizer.t("linkage.status.rowswritten") + result.getRowsWritten());
            appendStatus(Localizer.t("depseudo.status.rowsnomatch") + result.getRowsWithoutMatch());
            appendStatus(Localizer.t("linkage.status.p136duplicates") + result.getP136DuplicateVorgangsnummer());
        } catch (Exception exception) {
            // Any exception from the service or the logger ends the run with a single error line
            // carrying the exception's message.
            appendStatus(Localizer.t("depseudo.status.error") + exception.getMessage());
        } finally {
            // The unlock runs whether the run succeeded or failed, and it is queued after the
            // status messages, so the panel unlocks only after the log is written.
            SwingUtilities.invokeLater(() -> setBusy(false));
        }
    }

    /**
     * Can be called from any thread, because the read-modify-write of the text runs later on the
     * event dispatch thread.
     */
    private void appendStatus(String message) {
        SwingUtilities.invokeLater(() -> {
            String current = statusTextPane.getText();
            // The first message is set without a separator; after that, with text "A" and message
            // "B", the pane becomes "A", the line separator, then "B".
            if (current == null || current.isEmpty()) {
                statusTextPane.setText(message);
            } else {
                statusTextPane.setText(current + NEW_LINE + message);
            }
            // Moving the caret to the end of the document makes the scroll pane follow the newest
            // line.
            statusTextPane.setCaretPosition(statusTextPane.getDocument().getLength());
        });
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // The superclass paints the plain background first, and then the image is drawn over it,
        // stretched to the panel's current width and height.
        super.paintComponent(graphics);
        graphics.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
    }
}
