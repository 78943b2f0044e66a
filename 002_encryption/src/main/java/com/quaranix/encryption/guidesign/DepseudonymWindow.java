package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.CryptoLogger;
import com.quaranix.encryption.util.DepseudonymService;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.WorkerThreadManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Panel that creates a depseudonymised case table from a P21 CSV file
 * and a case table (xlsx) chosen by the user.
 */
public class DepseudonymWindow extends JPanel
{
    private static final String NEW_LINE = System.lineSeparator();

    private final JFileChooser fileChooser = new JFileChooser();
    private final JTextField p21PathTextField = new JTextField();
    private final JTextField caseTablePathTextField = new JTextField();
    private final JTextPane statusTextPane = new JTextPane();
    private final JProgressBar progressBar = new JProgressBar();

    private final RoundedButtonImprv selectP21Button = new RoundedButtonImprv("");
    private final RoundedButtonImprv selectCaseTableButton = new RoundedButtonImprv("");
    private final RoundedButtonImprv processButton = new RoundedButtonImprv("");
    private final RoundedButtonImprv backButton = new RoundedButtonImprv("");

    private final Frame frame;
    private final Image backgroundImage;

    private File p21File;
    private File caseTableFile;

    public DepseudonymWindow(Frame aFrame)
    {
        this.frame = aFrame;
        backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();

        initComponents();
        initialize();
    }

    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    private void initComponents()
    {
        JPanel inputPanel = new JPanel();
        inputPanel.setBackground(new java.awt.Color(246, 248, 250));

        JPanel outputPanel = new JPanel();
        outputPanel.setBackground(new java.awt.Color(246, 248, 250));

        JLabel titleLabel = new JLabel(Localizer.t("depseudo.window.title"));
        titleLabel.setFont(new java.awt.Font("Segoe UI", 1, 16));

        JLabel hintLabel = new JLabel(Localizer.t("depseudo.window.hint"));
        hintLabel.setFont(new java.awt.Font("Segoe UI", 0, 12));

        JLabel p21Label = new JLabel(Localizer.t("depseudo.label.p21file"));
        p21Label.setFont(new java.awt.Font("Segoe UI", 0, 11));

        JLabel caseTableLabel = new JLabel(Localizer.t("depseudo.label.casetable"));
        caseTableLabel.setFont(new java.awt.Font("Segoe UI", 0, 11));

        p21PathTextField.setFont(new java.awt.Font("Segoe UI", 1, 11));
        p21PathTextField.setEditable(false);

        caseTablePathTextField.setFont(new java.awt.Font("Segoe UI", 1, 11));
        caseTablePathTextField.setEditable(false);

        selectP21Button.setBackground(new java.awt.Color(246, 248, 250));
        selectP21Button.setForeground(Color.BLACK);
        selectP21Button.setFont(new java.awt.Font("Segoe UI", 1, 11));
        selectP21Button.setText(Localizer.t("encrypt.button.browse"));
        selectP21Button.setContentAreaFilled(false);

        selectCaseTableButton.setBackground(new java.awt.Color(246, 248, 250));
        selectCaseTableButton.setForeground(Color.BLACK);
        selectCaseTableButton.setFont(new java.awt.Font("Segoe UI", 1, 11));
        selectCaseTableButton.setText(Localizer.t("encrypt.button.browse"));
        selectCaseTableButton.setContentAreaFilled(false);

        processButton.setBackground(new java.awt.Color(212, 219, 227));
        processButton.setForeground(new java.awt.Color(170, 175, 182));
        processButton.setFont(new java.awt.Font("Segoe UI", 1, 11));
        processButton.setText(Localizer.t("depseudo.button.start"));
        processButton.setContentAreaFilled(false);
        processButton.setEnabled(false);

        backButton.setBackground(new java.awt.Color(246, 248, 250));
        backButton.setForeground(Color.BLACK);
        backButton.setFont(new java.awt.Font("Segoe UI", 1, 11));
        backButton.setText(Localizer.t("keypair.button.back"));
        backButton.setContentAreaFilled(false);

        statusTextPane.setEditable(false);
        statusTextPane.setBackground(new java.awt.Color(246, 248, 250));
        statusTextPane.setFont(new java.awt.Font("Segoe UI", 0, 11));
        statusTextPane.setText(Localizer.t("depseudo.hint.output"));

        JScrollPane statusPane = new JScrollPane(statusTextPane);
        statusPane.setBorder(BorderFactory.createLineBorder(new java.awt.Color(212, 219, 227)));
        statusPane.setMinimumSize(new java.awt.Dimension(10, 90));

        progressBar.setIndeterminate(false);
        progressBar.setForeground(new java.awt.Color(29, 100, 96));

        javax.swing.GroupLayout inputLayout = new javax.swing.GroupLayout(inputPanel);
        inputPanel.setLayout(inputLayout);
        inputLayout.setHorizontalGroup(
            inputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(inputLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(inputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(titleLabel)
                        .addComponent(hintLabel)
                        .addComponent(p21Label)
                        .addGroup(inputLayout.createSequentialGroup()
                            .addComponent(p21PathTextField)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(selectP21Button, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addComponent(caseTableLabel)
                        .addGroup(inputLayout.createSequentialGroup()
                            .addComponent(caseTablePathTextField)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(selectCaseTableButton, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addComponent(processButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        inputLayout.setVerticalGroup(
            inputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(inputLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(titleLabel)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(hintLabel)
                    .addGap(16, 16, 16)
                    .addComponent(p21Label)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(inputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(p21PathTextField)
                        .addComponent(selectP21Button, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(caseTableLabel)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(inputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(caseTablePathTextField)
                        .addComponent(selectCaseTableButton, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                    .addGap(18, 18, 18)
                    .addComponent(processButton, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        javax.swing.GroupLayout outputLayout = new javax.swing.GroupLayout(outputPanel);
        outputPanel.setLayout(outputLayout);
        outputLayout.setHorizontalGroup(
            outputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(outputLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(outputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(statusPane, javax.swing.GroupLayout.DEFAULT_SIZE, 860, Short.MAX_VALUE)
                        .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        outputLayout.setVerticalGroup(
            outputLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(outputLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(statusPane, javax.swing.GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        javax.swing.GroupLayout windowLayout = new javax.swing.GroupLayout(this);
        setLayout(windowLayout);
        windowLayout.setHorizontalGroup(
            windowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(windowLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(windowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(inputPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(outputPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, windowLayout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(backButton)))
                    .addContainerGap())
        );
        windowLayout.setVerticalGroup(
            windowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(windowLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(inputPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(outputPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(backButton)
                    .addContainerGap())
        );
    }

    private void initialize()
    {
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        selectP21Button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        selectCaseTableButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        processButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        backButton.setCursor(new Cursor(Cursor.HAND_CURSOR));

        selectP21Button.addActionListener(e -> chooseFileForP21());
        selectCaseTableButton.addActionListener(e -> chooseFileForCaseTable());
        processButton.addActionListener(e -> startProcessing());
        backButton.addActionListener(e -> navigateBackToMainMenu());
    }

    private void chooseFileForP21()
    {
        configureFileChooser(Localizer.t("depseudo.filechooser.p21"),
                new FileNameExtensionFilter(Localizer.t("depseudo.filechooser.filter.csv"), "csv"));

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            p21File = fileChooser.getSelectedFile();
            p21PathTextField.setText(p21File.getAbsolutePath());
            updateProcessButtonState();
        }
    }

    private void chooseFileForCaseTable()
    {
        configureFileChooser(Localizer.t("depseudo.filechooser.casetable"),
                new FileNameExtensionFilter(Localizer.t("depseudo.filechooser.filter.xlsx"), "xlsx"));

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            caseTableFile = fileChooser.getSelectedFile();
            caseTablePathTextField.setText(caseTableFile.getAbsolutePath());
            updateProcessButtonState();
        }
    }

    private void configureFileChooser(String aTitle, javax.swing.filechooser.FileFilter aFilter)
    {
        fileChooser.resetChoosableFileFilters();
        fileChooser.setDialogTitle(aTitle);
        fileChooser.setFileFilter(aFilter);
    }

    private void updateProcessButtonState()
    {
        boolean ready = p21File != null && caseTableFile != null;
        processButton.setEnabled(ready);

        if (ready)
        {
            processButton.setBackground(new java.awt.Color(29, 100, 96));
            processButton.setForeground(java.awt.Color.WHITE);
        }
        else
        {
            processButton.setBackground(new java.awt.Color(212, 219, 227));
            processButton.setForeground(new java.awt.Color(170, 175, 182));
        }
    }

    private void setBusy(boolean aValue)
    {
        selectP21Button.setEnabled(!aValue);
        selectCaseTableButton.setEnabled(!aValue);
        processButton.setEnabled(!aValue && p21File != null && caseTableFile != null);
        backButton.setEnabled(!aValue);
        progressBar.setIndeterminate(aValue);

        if (aValue)
        {
            backButton.setBackground(new java.awt.Color(212, 219, 227));
            backButton.setForeground(new java.awt.Color(170, 175, 182));
        }
        else
        {
            backButton.setBackground(new java.awt.Color(246, 248, 250));
            backButton.setForeground(java.awt.Color.BLACK);
        }
    }

    private void navigateBackToMainMenu()
    {
        frame.PanelCounter = 1;
        frame.ChangePanel();
    }

    private void startProcessing()
    {
        setBusy(true);
        appendStatus(Localizer.t("depseudo.status.starting"));

        Thread thread = new Thread(this::processDepseudonymization);
        WorkerThreadManager.registerThread(thread);
        thread.start();
    }

    private void processDepseudonymization()
    {
        try (CryptoLogger logger = new CryptoLogger(FileUtilities.LOG_OUT))
        {
            DepseudonymService.Result result = new DepseudonymService().createDepseudonymizedCaseTable(
                    p21File, caseTableFile, FileUtilities.LOCAL_DIR_OUTPUT, logger);

            appendStatus(Localizer.t("depseudo.status.done"));
            appendStatus(Localizer.t("depseudo.status.output") + result.getOutputXlsxPath());
            appendStatus(Localizer.t("depseudo.status.runlog") + result.getOutputLogPath());
            appendStatus(Localizer.t("depseudo.status.sheets") + result.getSheetsProcessed());
            appendStatus(Localizer.t("depseudo.status.rowsscanned") + result.getRowsScanned());
            appendStatus(Localizer.t("depseudo.status.rowsreplaced") + result.getRowsChanged());
            appendStatus(Localizer.t("depseudo.status.rowsnomatch") + result.getRowsWithoutMatch());
            appendStatus(Localizer.t("depseudo.status.sheetsnotarget") + result.getMissingTargetColumnSheets());
        }
        catch (Exception aException)
        {
            appendStatus(Localizer.t("depseudo.status.error") + aException.getMessage());
        }
        finally
        {
            SwingUtilities.invokeLater(() -> setBusy(false));
        }
    }

    private void appendStatus(String aMessage)
    {
        SwingUtilities.invokeLater(() ->
        {
            String currentText = statusTextPane.getText();
            if (currentText != null && !currentText.isEmpty())
            {
                statusTextPane.setText(currentText + NEW_LINE + aMessage);
            }
            else
            {
                statusTextPane.setText(aMessage);
            }
            statusTextPane.setCaretPosition(statusTextPane.getDocument().getLength());
        });
    }

    @Override
    protected void paintComponent(Graphics aGraphics)
    {
        super.paintComponent(aGraphics);
        aGraphics.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
    }
}
