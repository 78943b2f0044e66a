/*
 * Builds the Swing wizard page where the user picks a dataset type, selects files or folders and
 * starts encryption. Choosing a type in the combo box runs a handler that relabels the controls,
 * sets the chooser's selection mode, clears any earlier choice and writes a hint into the shared
 * message pane. The Search dialog fills the chosen-files field and enables Encode. Encode fixes
 * the type from the combo index, then on a separate thread hands the chooser's current selection
 * to FileEncryptionPreparation, which checks and then encrypts, and the resulting files are
 * printed. The Set... methods switch every control between the not-chosen, idle and busy states
 * using two colour pairs.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.gui.WizardSettings;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;
import com.quaranix.encryption.util.FileEncryptionPreparation;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.VersionsInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.border.SoftBevelBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.DefaultCaret;

public class FileEncryptionPanel5 extends JPanel {

	/**
	 * Host window, used as the dialog parent, for validate and repaint after state changes, and to
	 * switch pages through PanelCounter.
	 */
	Frame frame;
	/**
	 * Holds the last approved Search selection; the encode thread reads its input from
	 * fileChooser.getSelectedFiles() instead.
	 */
	File[] files = null;
	/**
	 * Null until the first Encode click, which sets it from the combo index; the worker thread
	 * then reads it.
	 */
	AnonymizationParagraph anonymizeType = null;
	/**
	 * Passed unchanged to every FileEncryptionPreparation built by the Encode click.
	 */
	Map<String, String> mappingValues = null;
	private JButton jButtonGoBack;
	private JButton jButtonSearch;
	private JButton jButtonEncode;
	private JLabel jTextChooseDatatype;
	private JFileChooser fileChooser;
	private JCheckBox jCheckBoxPerformanceAnalysis;
	private JCheckBox jCheckBoxSaveToDefaultLocation;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabelChooseLocation;
	private JProgressBar jProgressBar1;
	private JScrollPane jScrollPane5;
	private JTextField jTextFieldChosenFiles;
	/**
	 * Static, so each newly constructed panel replaces the pane that the static addToTextBox
	 * writes to; only the most recently built panel receives those messages.
	 */
	private static JTextPane jTextPane5;

	public FileEncryptionPanel5(Frame frame, Map<String, String> mappingValues) {

		this.frame = frame;
		this.mappingValues = mappingValues;

		// Must run after frame is stored, because its final SetDataTypeNotChoosen call refreshes
		// frame's content pane.
		initComponents();
	}

	/**
	 * Sets the state before any type is chosen: Search and Encode are disabled in pale green with
	 * grey text, and the performance checkbox is hidden and disabled. Called once at the end of
	 * initComponents.
	 */
	public void SetDataTypeNotChoosen() {
		jButtonSearch.setEnabled(false);
		jButtonSearch.setBackground(new Color(215, 242, 222));
		jButtonSearch.setForeground(new Color(102, 102, 102));

		jButtonEncode.setEnabled(false);
		jButtonEncode.setBackground(new Color(215, 242, 222));
		jButtonEncode.setForeground(new Color(102, 102, 102));

		jProgressBar1.setEnabled(false);
		jCheckBoxPerformanceAnalysis.setVisible(false);
		jCheckBoxPerformanceAnalysis.setEnabled(false);
		jCheckBoxSaveToDefaultLocation.setEnabled(false);

		frame.getContentPane().validate();
		frame.getContentPane().repaint();
	}

	/**
	 * Enables Search and both checkboxes but leaves Encode untouched; Encode is enabled only by a
	 * non-empty Search selection or by SetIsNotBusy.
	 */
	public void SetDataTypeChoosen() {
		jButtonSearch.setEnabled(true);
		jButtonSearch.setBackground(new Color(123, 191, 141));
		jButtonSearch.setForeground(new Color(255, 255, 255));

		jProgressBar1.setEnabled(true);
		jCheckBoxPerformanceAnalysis.setEnabled(true);
		jCheckBoxSaveToDefaultLocation.setEnabled(true);

		frame.getContentPane().validate();
		frame.getContentPane().repaint();
	}

	/**
	 * Locks every input while a run is active, so the user can neither start a second run nor
	 * change the type midway. showProgress only switches the bar to indeterminate. The click
	 * handler calls this with false on the event thread, and the worker calls it again with true.
	 */
	public void SetIsBusy(Boolean showProgress) {
		jButtonGoBack.setEnabled(false);
		jButtonGoBack.setBackground(new Color(204, 204, 204));
		jButtonGoBack.setForeground(new Color(102, 102, 102));

		jButtonSearch.setEnabled(false);
		jButtonSearch.setBackground(new Color(215, 242, 222));
		jButtonSearch.setForeground(new Color(102, 102, 102));

		jButtonEncode.setEnabled(false);
		jButtonEncode.setBackground(new Color(215, 242, 222));
		jButtonEncode.setForeground(new Color(102, 102, 102));

		jComboBoxChooseDatatype.setEnabled(false);
		jCheckBoxPerformanceAnalysis.setEnabled(false);
		jCheckBoxSaveToDefaultLocation.setEnabled(false);

		if (showProgress)
			jProgressBar1.setIndeterminate(true);

		frame.getContentPane().validate();
		frame.getContentPane().repaint();
	}

	/**
	 * Re-enables every control, including Encode even when no files are chosen, and stops the bar
	 * animation. It leaves the performance checkbox visible or hidden as the type handler set it,
	 * and brings frame to the front.
	 */
	public void SetIsNotBusy() {
		jButtonGoBack.setEnabled(true);
		jButtonGoBack.setBackground(new Color(102, 102, 102));
		jButtonGoBack.setForeground(new Color(255, 255, 255));

		jButtonSearch.setEnabled(true);
		jButtonSearch.setBackground(new Color(123, 191, 141));
		jButtonSearch.setForeground(new Color(255, 255, 255));

		jButtonEncode.setEnabled(true);
		jButtonEncode.setBackground(new Color(123, 191, 141));
		jButtonEncode.setForeground(new Color(255, 255, 255));

		jComboBoxChooseDatatype.setEnabled(true);
		jCheckBoxPerformanceAnalysis.setEnabled(true);
		jCheckBoxSaveToDefaultLocation.setEnabled(true);

		jProgressBar1.setIndeterminate(false);

		frame.getContentPane().repaint();
		frame.toFront();
	}

	private void initComponents() {

		requestFocusInWindow();

		// Entry order is load-bearing: the item listeners below and getSelectedAnonymizationType
		// both map by index. In the two-option edition, index 1 is "other formats"; in the full
		// edition it is § 136. Reordering entries requires changing all three places.
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		if (VersionsInfo.EDITION_KEY == "DQS") {
			model.addElement("§ 21 Daten (inkl. Pseudonymisierung)");
			model.addElement("Andere Datensatzformate");
		} else {
			model.addElement("§ 21 Daten (inkl. Pseudonymisierung)");
			model.addElement("§ 136 Daten (inkl. PID-Bereinigung)");
			model.addElement("SpiGes Daten (inkl. Pseudonymisierung)");
			model.addElement("Andere Datensatzformate");
		}
		jComboBoxChooseDatatype = new JComboBox<String>(model);
		jComboBoxChooseDatatype.setFont(new Font("Tahoma", 0, 12));
		jComboBoxChooseDatatype.setBackground(new Color(255, 255, 255));
		// Starts with no selection, so the user's first pick fires a SELECTED event; the renderer
		// below shows a prompt text for the null value.
		jComboBoxChooseDatatype.setSelectedItem(null);
		jComboBoxChooseDatatype.setRenderer(new BasicComboBoxRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				if (value == null) {
					setText("Hier Auswahl treffen...");
				}
				return this;
			}
		});
		if (VersionsInfo.EDITION_KEY == "DQS") {
			// Only SELECTED events act, so the DESELECTED event for the previous item is ignored.
			// Each handler listener is built fresh and called with a null event, which none of
			// them reads.
			jComboBoxChooseDatatype.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					int index = jComboBoxChooseDatatype.getSelectedIndex();
					switch (index) {
					case 0:
						performActionChoosingDatatypeP21().actionPerformed(null);
						break;
					case 1:
						performActionChoosingDatatypeAndere().actionPerformed(null);
						break;
					}
				}
			});
		} else {
			jComboBoxChooseDatatype.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					int index = jComboBoxChooseDatatype.getSelectedIndex();
					switch (index) {
					case 0:
						performActionChoosingDatatypeP21().actionPerformed(null);
						break;
					case 1:
						performActionChoosingDatatypeP136().actionPerformed(null);
						break;
					case 2:
						performActionChoosingDatatypeSpiGes().actionPerformed(null);
						break;
					case 3:
						performActionChoosingDatatypeAndere().actionPerformed(null);
						break;
					}
				}
			});
		}

		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jButtonGoBack = new JButton();
		jButtonEncode = new JButton();
		jLabelChooseLocation = new JLabel();
		jTextFieldChosenFiles = new JTextField();
		jButtonSearch = new JButton();
		jScrollPane5 = new JScrollPane();
		jTextPane5 = new JTextPane();
		jProgressBar1 = new JProgressBar();
		jTextChooseDatatype = new JLabel();
		jCheckBoxPerformanceAnalysis = new JCheckBox();
		jCheckBoxSaveToDefaultLocation = new JCheckBox();
		// Multiple files and directories may be selected until a type handler changes the mode;
		// only the "other formats" handler restricts it to files.
		fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setDialogTitle("Zu verschlüsselnde Datei(en) auswählen");

		setBackground(new Color(255, 255, 255));
		setFont(new Font("Tahoma", 0, 12));
		// Equal minimum and maximum sizes keep the page at exactly 855x500; the horizontal
		// layout's header row adds up to that width, 89 for jLabel1 plus 766 for jLabel2.
		setMaximumSize(new java.awt.Dimension(855, 500));
		setMinimumSize(new java.awt.Dimension(855, 500));

		jButtonGoBack.setBackground(new Color(102, 102, 102));
		jButtonGoBack.setForeground(new Color(255, 255, 255));
		jButtonGoBack.setFont(new Font("Tahoma", 1, 12));
		jButtonGoBack.setText("Zurück zum Hauptmenü");
		jButtonGoBack.setBorder(new SoftBevelBorder(0));
		jButtonGoBack.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jButtonGoBack.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stores 1 in the frame's PanelCounter before calling ChangePanel.
				frame.PanelCounter = 1;
				frame.ChangePanel();
			}
		});

		jButtonEncode.setFont(new Font("Tahoma", 1, 12));
		jButtonEncode.setText("Verschlüsseln");
		jButtonEncode.setToolTipText("");
		jButtonEncode.setBorder(new SoftBevelBorder(0));
		jButtonEncode.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Starts disabled; only a non-empty selection in the Search dialog, or SetIsNotBusy,
		// enables it.
		jButtonEncode.setEnabled(false);
		jButtonEncode.setBackground(new Color(215, 242, 222));
		jButtonEncode.setForeground(new Color(102, 102, 102));
		jButtonEncode.addActionListener(encodeClick());

		jTextChooseDatatype.setBorder(null);
		jTextChooseDatatype.setFont(new Font("Tahoma", 1, 12));
		jTextChooseDatatype.setText("Bitte wählen Sie, welche Art von Datensatz Sie verschlüsseln möchten:");

		jTextChooseDatatype.setFocusCycleRoot(false);
		jTextChooseDatatype.setFocusable(false);
		jTextChooseDatatype.setMaximumSize(null);
		jTextChooseDatatype.setName("");
		jTextChooseDatatype.setPreferredSize(new java.awt.Dimension(258, 680));

		jLabelChooseLocation.setBorder(null);
		jLabelChooseLocation.setFont(new Font("Tahoma", 1, 12));
		jLabelChooseLocation.setText("");

		jLabelChooseLocation.setFocusCycleRoot(false);
		jLabelChooseLocation.setFocusable(false);
		jLabelChooseLocation.setMaximumSize(null);
		jLabelChooseLocation.setName("");
		jLabelChooseLocation.setPreferredSize(new java.awt.Dimension(258, 680));

		// Read-only and filled only from the chooser; whether it is empty decides whether Encode
		// gets enabled.
		jTextFieldChosenFiles.setEditable(false);
		jTextFieldChosenFiles.setBackground(new Color(215, 242, 222));
		jTextFieldChosenFiles.setFont(new Font("Tahoma", 1, 12));
		jTextFieldChosenFiles.setText("");
		jTextFieldChosenFiles.setBorder(new SoftBevelBorder(1));

		jButtonSearch.setBackground(new Color(123, 191, 141));
		jButtonSearch.setForeground(new Color(255, 255, 255));
		jButtonSearch.setFont(new Font("Tahoma", 1, 12));
		jButtonSearch.setText("Durchsuchen...");
		jButtonSearch.setBorder(new SoftBevelBorder(0));
		jButtonSearch.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jButtonSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// APPROVE replaces the selection, shows the names and enables Encode when they are
				// non-empty. CANCEL keeps the earlier selection and re-derives Encode from the
				// field. Any other result, such as an error, changes nothing. Example: approving
				// folders a and b shows "a, b" and enables Encode.
				int rVal = fileChooser.showOpenDialog(frame);
				if (rVal == JFileChooser.APPROVE_OPTION) {
					files = fileChooser.getSelectedFiles();
					StringJoiner fileNameJoiner = new StringJoiner(", ");
					for (File file : files) {
						fileNameJoiner.add(file.getName());
					}
					jTextFieldChosenFiles.setText(fileNameJoiner.toString());
					// An approved dialog with nothing selected joins to an empty string, which
					// keeps Encode disabled.
					if (!jTextFieldChosenFiles.getText().equals("")) {
						jButtonEncode.setEnabled(true);
						jButtonEncode.setBackground(new Color(123, 191, 141));
						jButtonEncode.setForeground(new Color(255, 255, 255));
					} else {
						jButtonEncode.setEnabled(false);
						jButtonEncode.setBackground(new Color(215, 242, 222));
						jButtonEncode.setForeground(new Color(102, 102, 102));
					}
				}
				if (rVal == JFileChooser.CANCEL_OPTION) {
					if (!jTextFieldChosenFiles.getText().equals("")) {
						jButtonEncode.setEnabled(true);
						jButtonEncode.setBackground(new Color(123, 191, 141));
						jButtonEncode.setForeground(new Color(255, 255, 255));
					} else {
						jButtonEncode.setEnabled(false);
						jButtonEncode.setBackground(new Color(215, 242, 222));
						jButtonEncode.setForeground(new Color(102, 102, 102));
					}
				}
			}
		});

		jCheckBoxSaveToDefaultLocation.setBackground(new Color(255, 255, 255));
		jCheckBoxSaveToDefaultLocation.setFont(new Font("Tahoma", 0, 12));
		jCheckBoxSaveToDefaultLocation.setText("Ausgabe im Standard-Ausgabeordner");
		// The tooltip shows the default output folder path.
		jCheckBoxSaveToDefaultLocation.setToolTipText(FileUtilities.LOCAL_DIR_OUTPUT);
		jCheckBoxSaveToDefaultLocation.setSelected(false);

		jCheckBoxPerformanceAnalysis.setBackground(new Color(255, 255, 255));
		jCheckBoxPerformanceAnalysis.setFont(new Font("Tahoma", 0, 12));
		jCheckBoxPerformanceAnalysis.setText(
				"Verwendung für Leistungsanalysen (Alle Informationen zu Entgelten und Stationen bleiben erhalten)");
		jCheckBoxPerformanceAnalysis.setSelected(false);
		if (VersionsInfo.EDITION_KEY == "DQS") {
			jCheckBoxPerformanceAnalysis.setVisible(false);
		}

		jScrollPane5.setBackground(new Color(255, 255, 255));
		jScrollPane5.setBorder(null);
		jScrollPane5.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		jScrollPane5.setFocusable(true);
		jScrollPane5.setFont(new Font("Courier New", 0, 12));

		jTextPane5.setEditable(false);
		jTextPane5.setBorder(null);
		jTextPane5.setFont(new Font("Tahoma", 1, 12));
		jTextPane5.setText("");

		jTextPane5.setFocusCycleRoot(false);
		jTextPane5.setFocusable(true);
		jTextPane5.setMaximumSize(null);
		jTextPane5.setName("");
		jTextPane5.setPreferredSize(new java.awt.Dimension(258, 680));
		// ALWAYS_UPDATE makes the caret follow text changes made from any thread, including the
		// worker, so the scroll pane keeps the newest message in view.
		DefaultCaret caret = (DefaultCaret) jTextPane5.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		jScrollPane5.setViewportView(jTextPane5);

		// Only the indeterminate mode is used in this class; the maximum of 10 and the value 0 are
		// never advanced.
		jProgressBar1.setMaximum(10);
		jProgressBar1.setValue(0);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Horizontally, everything below the header is indented by 89 pixels into one column
		// sharing a width. The 488-pixel text field, a related gap and the 186-pixel Search button
		// set that width. The back button is offset by 494 so it sits under Search at the right
		// edge.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
						.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, 0).addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 766,
								GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup().addGap(89, 89, 89)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addGroup(layout.createSequentialGroup().addGap(494, 494, 494).addComponent(
												jButtonGoBack, GroupLayout.PREFERRED_SIZE, 186,
												GroupLayout.PREFERRED_SIZE))
										.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jTextFieldChosenFiles,
												GroupLayout.PREFERRED_SIZE, 488, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jButtonSearch, GroupLayout.PREFERRED_SIZE, 186,
														GroupLayout.PREFERRED_SIZE))
										.addComponent(jTextChooseDatatype).addComponent(jComboBoxChooseDatatype)
										.addComponent(jCheckBoxSaveToDefaultLocation)
										.addComponent(jCheckBoxPerformanceAnalysis).addComponent(jLabelChooseLocation)
										.addComponent(jScrollPane5).addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButtonEncode, GroupLayout.Alignment.TRAILING,
												GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap(-1, Short.MAX_VALUE)));
		// Vertical order, top to bottom: header labels, prompt, combo, location label, chooser
		// row, the two checkboxes, Encode, the 118-pixel message pane, progress bar and back
		// button, then a 41-pixel bottom gap.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel2).addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 81,
										GroupLayout.PREFERRED_SIZE))
						.addComponent(jTextChooseDatatype).addComponent(jComboBoxChooseDatatype).addGap(10)
						.addComponent(jLabelChooseLocation, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(jTextFieldChosenFiles).addComponent(jButtonSearch,
										GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jCheckBoxSaveToDefaultLocation)
						.addComponent(jCheckBoxPerformanceAnalysis).addGap(9, 9, 9)
						.addComponent(jButtonEncode, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jScrollPane5, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
						.addGap(16, 16, 16).addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18).addComponent(jButtonGoBack, GroupLayout.PREFERRED_SIZE, 40,
								GroupLayout.PREFERRED_SIZE)
						.addGap(41, 41, 41)));

		// Runs last because it touches the buttons, checkboxes and progress bar created above and
		// refreshes the frame.
		SetDataTypeNotChoosen();

	}

	/**
	 * Builds the Encode listener. On the event thread it fixes the type and locks the controls,
	 * then starts a thread for the slow check and encryption so the window can keep repainting
	 * while it runs.
	 */
	private ActionListener encodeClick() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The combo index is read once, here, and the controls are locked right after, so
				// a later combo change cannot alter the running job's type.
				anonymizeType = getSelectedAnonymizationType(anonymizeType);
				SetIsBusy(false);
				jProgressBar1.setIndeterminate(false);

				// Worker sequence: show a waiting note, animate the bar, check the chooser's
				// current files, and if they are accepted, encrypt and report. In either case the
				// controls are unlocked at the end.
				Thread thread = new Thread() {
					@Override
					public void run() {
						String sTextboxText = "Prüfung der Eingabedaten läuft..." + NEW_LINE
								+ "Dies kann einige Minuten dauern, je nach Größe und Anzahl der Dateien.";
						jTextPane5.setText(sTextboxText);

						SetIsBusy(true);

						// Both checkbox states are captured once, when the preparation object is
						// built.
						FileEncryptionPreparation fEncryption = new FileEncryptionPreparation(anonymizeType,
								jCheckBoxPerformanceAnalysis.isSelected(), jCheckBoxSaveToDefaultLocation.isSelected(), frame,
								mappingValues);
						File[] inputFiles = fileChooser.getSelectedFiles();
						// A false result clears the message pane and skips encryption entirely.
						Boolean acceptedByUser = fEncryption.prepareAndCheckFiles(inputFiles, true);
						if (acceptedByUser) {
							frame.toFront();
							sTextboxText = "Verarbeitung läuft..." + NEW_LINE;
							// The duration warning is repeated for every type except P21.
							if (anonymizeType != AnonymizationParagraph.P21) {
								sTextboxText = sTextboxText
										+ "Dies kann einige Minuten dauern, je nach Größe und Anzahl der Dateien."
										+ NEW_LINE;
							}
							jTextPane5.setText(sTextboxText);

							List<File> gpgOutputFiles = fEncryption.encryptAllPossiblePackages(true);
							// A null or empty list counts as failure; showResult also guards
							// against null itself.
							if (gpgOutputFiles != null && !gpgOutputFiles.isEmpty()) {
								showResult(true, gpgOutputFiles);
							} else {
								showResult(false, gpgOutputFiles);
							}
						} else {
							sTextboxText = "";
							jTextPane5.setText(sTextboxText);
						}

						SetIsNotBusy();
					}
				};

				thread.start();
			}
		};
	}

	/**
	 * Handler for index 0. It sets the labels and button text and clears any earlier file choice.
	 * It disables Encode so files chosen under another type cannot be encrypted as this one. The
	 * performance checkbox is unchecked, and shown except in the two-option edition.
	 */
	private ActionListener performActionChoosingDatatypeP21() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				jLabelChooseLocation.setText(
						"Bitte wählen Sie einen oder mehrere Ordner mit je einem zu verschlüsselnden Datensatz:");
				fileChooser.setDialogTitle("Ordner mit zu verschlüsselnden Daten auswählen");
				jButtonEncode.setText("Pseudonymisieren & Verschlüsseln");
				jButtonEncode.setEnabled(false);
				jButtonEncode.setBackground(new Color(215, 242, 222));
				jButtonEncode.setForeground(new Color(102, 102, 102));
				fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				// Clearing the field matters, because a later Cancel in the Search dialog
				// re-enables Encode whenever the field is non-empty.
				jTextFieldChosenFiles.setText("");

				jTextPane5.setText(
						"Hinweis:" + NEW_LINE
								+ "Sie können hier einen oder mehrere Ordner oder schon komprimierte Dateien (Endung .zip, .7z oder .rar) mit jeweils einem vollständigen\n"
								+ "§ 21-Datensatz auswählen.");
				if (VersionsInfo.EDITION_KEY == "DQS") {
					jCheckBoxPerformanceAnalysis.setVisible(false);
				} else {
					jCheckBoxPerformanceAnalysis.setVisible(true);
				}
				jCheckBoxPerformanceAnalysis.setSelected(false);
				SetDataTypeChoosen();
			}
		};
	}

	/**
	 * Handler for § 136 folders or archives. It follows the same reset pattern as P21, and hides
	 * the performance checkbox without changing its selected state.
	 */
	private ActionListener performActionChoosingDatatypeP136() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				jLabelChooseLocation.setText(
						"Bitte wählen Sie einen oder mehrere Ordner mit je einem zu verschlüsselnden Datensatz:");
				fileChooser.setDialogTitle("Ordner mit zu verschlüsselnden Daten auswählen");
				jButtonEncode.setText("Bereinigen & Verschlüsseln");
				jButtonEncode.setEnabled(false);
				jButtonEncode.setBackground(new Color(215, 242, 222));
				jButtonEncode.setForeground(new Color(102, 102, 102));
				fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				jTextFieldChosenFiles.setText("");
				jTextPane5.setText("Hinweis:" + NEW_LINE
						+ "Sie können hier einen oder mehrere Ordner oder schon komprimierte Dateien (Endung .zip, .7z oder .rar) mit jeweils beliebig vielen\n"
						+ "§ 136-Exportdateien im Inhalt auswählen.\nBitte je ausgewähltem Ordner bzw. je komprimierter Datei nur Exporte für maximal ein IK und ein Auswertungsjahr verwenden.\nWir empfehlen, die Exportdateien mit allen Vorgängen eines Jahres + Überlieger aus dem Vorjahr mit gemeinsamem IK in einem Ordner abzulegen (ggf. in Unterordnern) und diesen auszuwählen.");
				jCheckBoxPerformanceAnalysis.setVisible(false);
				SetDataTypeChoosen();
			}
		};
	}

	/**
	 * Handler for SpiGes. It differs from the § 136 handler only in its hint text; both label
	 * Encode "Bereinigen & Verschlüsseln".
	 */
	private ActionListener performActionChoosingDatatypeSpiGes() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				jLabelChooseLocation.setText(
						"Bitte wählen Sie einen oder mehrere Ordner mit je einem zu verschlüsselnden Datensatz:");
				fileChooser.setDialogTitle("Ordner mit zu verschlüsselnden Daten auswählen");
				jButtonEncode.setText("Bereinigen & Verschlüsseln");
				jButtonEncode.setEnabled(false);
				jButtonEncode.setBackground(new Color(215, 242, 222));
				jButtonEncode.setForeground(new Color(102, 102, 102));
				fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				jTextFieldChosenFiles.setText("");
				jTextPane5.setText(
						"Hinweis:" + NEW_LINE
								+ "Sie können hier einen oder mehrere Ordner oder schon komprimierte Dateien (Endung .zip, .7z oder .rar) mit jeweils einer SpiGes-Datendatei im Inhalt auswählen.");
				jCheckBoxPerformanceAnalysis.setVisible(false);
				SetDataTypeChoosen();
			}
		};
	}

	/**
	 * Handler for other formats. It switches the chooser to FILES_ONLY, so folders can no longer
	 * be picked, and labels Encode with the plain encrypt text.
	 */
	private ActionListener performActionChoosingDatatypeAndere() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				jLabelChooseLocation.setText("Bitte wählen Sie die Datei(en) aus, die Sie verschlüsseln möchten:");
				fileChooser.setDialogTitle("Zu verschlüsselnde Datei(en) auswählen");
				jButtonEncode.setText("Verschlüsseln");
				jButtonEncode.setEnabled(false);
				jButtonEncode.setBackground(new Color(215, 242, 222));
				jButtonEncode.setForeground(new Color(102, 102, 102));
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jTextFieldChosenFiles.setText("");
				jTextPane5.setText("Hinweis:" + NEW_LINE
						+ "Sie können hier eine oder mehrere Dateien auswählen. Es wird je ausgewählter Datei eine verschlüsselte .gpg-Datei erzeugt.\nSollen mehrere Dateien in eine einzigen Datenlieferung einfließen, erstellen Sie bitte vorab ein Archiv (Endung .zip, .7z oder .rar) mit entsprechendem Inhalt und wählen Sie dieses zur Verschlüsselung aus.");
				jCheckBoxPerformanceAnalysis.setVisible(false);
				SetDataTypeChoosen();
			}
		};
	}

	/**
	 * Appends the outcome to the message pane. On success it lists each output path, wrapped when
	 * long, followed by a delivery instruction chosen by edition and by
	 * WizardSettings.strgAktuellesProjekt. On failure it adds an apology with an edition-specific
	 * contact line.
	 */
	private void showResult(boolean ready, List<File> gpgOutputFiles) {
		if (ready && gpgOutputFiles != null) {
			String strgAusgabe = "Die Verschlüsselung war erfolgreich." + NEW_LINE;
			for (File file : gpgOutputFiles) {
				// Backslashes become slashes first, so split("/") handles both separator styles.
				String filePath = file.getPath().replace("\\", "/");
				String filePathAusgabe = "";
				// Paths longer than 75 characters are wrapped at segment boundaries.
				// partsCollection holds the current line, and a segment joins it while current
				// length plus segment length stays under 75; otherwise a slash and a line break
				// start a new line. Example: with a 70-character line, a 4-character segment gives
				// 74 and joins; a 5-character segment gives 75 and wraps.
				if (filePath.length() > 75) {
					List<String> filePathParts = Arrays.asList(filePath.split("/"));
					String partsCollection = "";
					for (String part : filePathParts) {
						// Each segment starts the text while the output is still empty. For a path
						// beginning with "/", the empty first segment keeps it empty, so the
						// leading slash is dropped.
						if (filePathAusgabe.equalsIgnoreCase("")) {
							partsCollection = part;
							filePathAusgabe = part;
						} else if (partsCollection.length() + part.length() < 75) {
							partsCollection += "/" + part;
							filePathAusgabe += "/" + part;
						} else {
							filePathAusgabe += "/" + NEW_LINE + part;
							partsCollection = part;
						}
					}
					// Wrapped paths are shown with backslashes, while short paths keep the forward
					// slashes produced above.
					filePathAusgabe = filePathAusgabe.replace("/", "\\");
				} else {
					filePathAusgabe = filePath;
				}
				strgAusgabe += "Die Datei " + NEW_LINE + "\"" + filePathAusgabe + "\" " + NEW_LINE + "wurde erstellt."
						+ NEW_LINE;
			}
			if (VersionsInfo.EDITION_KEY == "DQS") {
				strgAusgabe += "Bitte übermitteln Sie diese an den DQS-IT-Dienstleister.";
			} else {
				if (!WizardSettings.strgAktuellesProjekt.equalsIgnoreCase("EMAIL")) {
					strgAusgabe += "Bitte laden Sie diese über das Datavia Benchmark Portal hoch.";
				} else {
					strgAusgabe += "Bitte senden Sie diese per E-Mail an: datenservice@datavia.example" + NEW_LINE
							+ "Jedoch darf die Größe des Anhangs pro E-Mail 5 MByte nicht überschreiten! Sollte dies der Fall sein, setzen Sie sich bitte mit dem Datavia Datenservice wegen einer alternativen Übertragungsmöglichkeit in Verbindung. Vielen Dank!";
				}
			}
			try {
				// Pauses one second on the worker thread before appending the success text; an
				// interruption is only printed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			addToTextBox(strgAusgabe, 0);
		} else {
			if (VersionsInfo.EDITION_KEY == "DQS") {
				addToTextBox("Entschuldigung! Die Verschlüsselung war nicht erfolgreich." + NEW_LINE
						+ "Bitte melden Sie sich beim DQS-IT-Dienstleister.", 0);
			} else {
				addToTextBox("Entschuldigung! Die Verschlüsselung war nicht erfolgreich." + NEW_LINE
						+ "Bitte melden Sie sich beim Datavia Datenservice.", 0);
			}
		}
	}

	/**
	 * Cuts the given number of trailing lines, then appends the text after a line separator. Each
	 * cut drops everything from the last NEW_LINE onward. Example: "a⏎b⏎c" with 1 becomes "a⏎b"
	 * before the append. If fewer separators remain than lines to cut, lastIndexOf gives -1 and
	 * substring throws StringIndexOutOfBoundsException. The shown callers pass 0.
	 */
	public static void addToTextBox(String addText, int cutLastLines) {
		String retainText = jTextPane5.getText();
		while (cutLastLines > 0) {
			retainText = retainText.substring(0, retainText.lastIndexOf(NEW_LINE));
			cutLastLines--;
		}
		jTextPane5.setText(retainText + NEW_LINE + addText);
	}

	public int okCancel(String theMessage) {
		Component buttonOk = new JButton("Fortfahren");
		buttonOk.setBackground(Color.GREEN);
		Component buttonCancel = new JButton("Abbrechen");
		buttonCancel.setBackground(Color.GRAY);
		Object[] options = { "Fortfahren", "Abbrechen" };
		// Returns the index of the chosen option (0 for "Fortfahren", 1 for "Abbrechen"), or
		// JOptionPane.CLOSED_OPTION when the dialog is closed. With a null parent the dialog uses
		// Swing's default frame.
		int result = JOptionPane.showOptionDialog(null, theMessage, // message
				"Achtung", // title of the dialog
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, // icon (null for standard message icon)
				options, // options
				options[0]); // default option
		return result;
	}

	/**
	 * Maps the combo index to a type, always overwriting the incoming argument. Example: in the
	 * full edition, index 2 gives SpiGes, and no selection (index -1) gives null.
	 */
	private AnonymizationParagraph getSelectedAnonymizationType(AnonymizationParagraph anonymizeType) {
		switch (jComboBoxChooseDatatype.getSelectedIndex()) {
		case 0:
			anonymizeType = AnonymizationParagraph.P21;
			break;
		case 1:
			// die DQS-Edition bietet nur P21 und "Andere" an
			anonymizeType = VersionsInfo.EDITION_KEY == "DQS" ? AnonymizationParagraph.Andere : AnonymizationParagraph.P136;
			break;
		case 2:
			anonymizeType = AnonymizationParagraph.SpiGes;
			break;
		case 3:
			anonymizeType = AnonymizationParagraph.Andere;
			break;
		default:
			anonymizeType = null;
			break;
		}
		return anonymizeType;
	}

	// Useful Member Variables
	public static final String NEW_LINE = System.getProperty("line.separator");
	/**
	 * Declared here but created first in initComponents, before the listeners, layout and state
	 * methods that use it.
	 */
	private JComboBox<String> jComboBoxChooseDatatype;

}
