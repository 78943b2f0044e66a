/*
 * Runs the file-encryption step of the wizard: the user picks a data type in a combo box, selects
 * files or folders, and starts encryption on a background thread that reports status and results
 * in a text pane. A combo selection runs a per-type action that sets the location label, chooser
 * mode, button text and hint, and unlocks browsing. Browsing stores the chosen files. Encoding
 * hands them with the type and checkbox states to FileEncryptionPreparation and then formats its
 * outcome in showResult. Worker threads send text through a static lock-guarded queue, which a
 * one-shot Swing timer drains on the event dispatch thread into the static jTextPane5. The
 * constructor must build the components before Customize configures them.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.gui.WizardSettings;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;
import com.quaranix.encryption.util.FileEncryptionPreparation;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.VersionsInfo;
import com.quaranix.encryption.util.WorkerThreadManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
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
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.DefaultCaret;

/**
 * A GUI Panel which performs the files encryption process.
 * <p>
 * Performs the entire file encoding process by interfacing with {@link FileEncryptionPreparation} and its extended methods.
 * Will display encoding logs after the file encryption has finished.
 */
public class FileEncryptionPanel5Md extends javax.swing.JPanel {
	/**
	 * Owning window. It is the parent of the file chooser, its content pane is revalidated and
	 * repainted after each enable or disable switch, and going back sets its PanelCounter before
	 * calling ChangePanel.
	 */
	Frame									frame;
	/**
	 * Loaded once in the constructor and stretched over the whole panel on every paint.
	 */
	Image									backgroundImage;
	/**
	 * Replaced on each approved browse. For SpiGes it holds the folders from
	 * normalizeSpiGesSelection instead of the picked files. The encode worker reads it.
	 */
	File[]									files								= null;							// stores all user chosen files for encryption
	/**
	 * Recomputed from the combo index before each browse and each encode run. It is null while the
	 * placeholder entry is selected.
	 */
	AnonymizationParagraph					anonymizeType						= null;							// stores the user choosen AnonymizationParagraph enum
	/**
	 * Passed unchanged into every FileEncryptionPreparation the encode worker creates.
	 */
	Map<String, String>						mappingValues						= null;							// mapping values handed over by the caller
	/**
	 * Built once in Customize. Each data-type action changes its title and selection mode, so the
	 * mode in force is the one set by the last chosen type.
	 */
	private JFileChooser					fileChooser;
	// Color Palette
	private static final Color				COLOR_PANEL_BACKGROUND				= new Color( 246, 248, 250 );
	/**
	 * Used as the text selection colour of the log pane and the chosen-files field.
	 */
	private static final Color				COLOR_SELECTION						= new Color( 144, 238, 144 );	// LightGreen - A light green color
	/**
	 * Fill of the enabled encode button and of the progress bar.
	 */
	private static final Color				COLOR_ACCENT						= new Color( 29, 100, 96 );
	private static final Color				COLOR_WHITE							= new Color( 255, 255, 255 );	// White backgrounds, text on accent colors
	/**
	 * This pair and the disabled foreground below are applied together whenever a button is
	 * disabled, so its look matches its state.
	 */
	private static final Color				COLOR_DISABLED_BACKGROUND			= new Color( 212, 219, 227 );
	private static final Color				COLOR_DISABLED_FOREGROUND			= new Color( 170, 175, 182 );
	private static final Color				COLOR_BLACK							= new Color( 0, 0, 0 );			// Text on normal (white) backgrounds
	/**
	 * Guards PENDING_STATUS_UPDATES. Worker threads fill the queue through addToTextBox while the
	 * event dispatch thread drains it.
	 */
	private static final Object				STATUS_UPDATE_LOCK					= new Object();
	/**
	 * Static, so one queue serves all instances and holds updates until the next timer flush.
	 */
	private static final List<StatusUpdate>	PENDING_STATUS_UPDATES				= new ArrayList<>();
	/**
	 * Updates that arrive within 120 ms of the first pending one are applied in a single rewrite
	 * of the pane.
	 */
	private static final int				STATUS_UPDATE_BATCH_DELAY_MS		= 120;
	/**
	 * Created lazily by scheduleStatusFlush and only touched on the event dispatch thread, so it
	 * needs no lock. It does not repeat.
	 */
	private static Timer					statusFlushTimer;

	/**
	 * One queued text change: the text to append after removing cutLastLines trailing lines. Its
	 * fields are final, so it cannot change after being queued.
	 */
	private static final class StatusUpdate {
		private final String	text;
		private final int		cutLastLines;

		private StatusUpdate( String text, int cutLastLines ) {
			this.text = text;
			this.cutLastLines = cutLastLines;
		}
	}


	/**
	 * Creates a new GUI Panel to perform the encoding process.
	 *
	 * @param parent
	 *            the current main frame
	 * @param mappingsFromResultFile
	 *            mapping values passed on to the file encryption preparation
	 */
	public FileEncryptionPanel5Md( Frame parent, Map<String, String> mappingsFromResultFile ) {
		// Stores the frame and mappings first, because the components and listeners created next
		// read them.
		frame = parent;
		backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();
		mappingValues = mappingsFromResultFile;
		// initComponentsManual must run before Customize, which configures these components and
		// attaches the combo listeners.
		initComponentsManual();
		Customize();
		jTextPane5.setSelectionColor(COLOR_SELECTION);
		jTextFieldChosenFiles.setSelectionColor(COLOR_SELECTION);
	}


	/**
	 * Initializes all the selectable components of the current Panel.
	 */
	private void Customize() {
		this.requestFocusInWindow();
		// The entry list depends on the edition. With the checked edition key it has four entries;
		// otherwise it has five, with SpiGes at index 3 and other at 4. Both item listeners and
		// getSelectedAnonymizationType depend on these index positions, so a reordering must be
		// made in all three places.
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
		if ( "DQSep".equals( VersionsInfo.EDITION_KEY ) ) {
			model.addElement( Localizer.t( "encrypt.combo.placeholder" ) );
			model.addElement( Localizer.t( "encrypt.combo.p21" ) );
			model.addElement( Localizer.t( "encrypt.combo.p136" ) );
			model.addElement( Localizer.t( "encrypt.combo.other" ) );
		} else {
			model.addElement( Localizer.t( "encrypt.combo.placeholder" ) );
			model.addElement( Localizer.t( "encrypt.combo.p21" ) );
			model.addElement( Localizer.t( "encrypt.combo.p136" ) );
			model.addElement( Localizer.t( "encrypt.combo.spiges" ) );
			model.addElement( Localizer.t( "encrypt.combo.other" ) );
		}
		// Clears the selection on the old model. The new model selects its first added element, so
		// the placeholder shows at index 0 once setModel runs.
		this.jComboBoxChooseDatatype.setSelectedItem( null );
		this.jComboBoxChooseDatatype.setModel( model );
		// When no item is selected the renderer gets a null value, and it shows the placeholder
		// text instead of an empty cell.
		this.jComboBoxChooseDatatype.setRenderer( new BasicComboBoxRenderer() {
			@Override
			public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
				super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
				if ( value == null )
					setText( Localizer.t( "encrypt.combo.placeholder" ) );
				return this;
			}
		} );

		// The listeners are attached after the model is filled, so building the list does not fire
		// them. Only SELECTED events are handled, because each change also fires DESELECTED for
		// the old item, which would otherwise run the switch a second time.
		if ( "DQSep".equals( VersionsInfo.EDITION_KEY ) ) {
			this.jComboBoxChooseDatatype.addItemListener( event -> {
				if ( event.getStateChange() == ItemEvent.SELECTED )
					switch ( this.jComboBoxChooseDatatype.getSelectedIndex() ) {
						case 0:
							// Going back to the placeholder locks browsing, encoding and the
							// checkboxes again.
							SetDataTypeUnChoosen();
							break;
						case 1:
							// Each performActionChoosing method returns a new listener that is
							// invoked at once with a null event, which the listener bodies never
							// read.
							performActionChoosingDatatypeP21().actionPerformed( null );
							break;
						case 2:
							performActionChoosingDatatypeP136().actionPerformed( null );
							break;
						case 3:
							performActionChoosingDatatypeAndere().actionPerformed( null );
							break;
					}
			} );
		} else {
			// Five-entry list: index 3 is SpiGes and index 4 is other, matching
			// getSelectedAnonymizationType.
			this.jComboBoxChooseDatatype.addItemListener( event -> {
				if ( event.getStateChange() == ItemEvent.SELECTED )
					switch ( this.jComboBoxChooseDatatype.getSelectedIndex() ) {
						case 0:
							SetDataTypeUnChoosen();
							break;
						case 1:
							performActionChoosingDatatypeP21().actionPerformed( null );
							break;
						case 2:
							performActionChoosingDatatypeP136().actionPerformed( null );
							break;
						case 3:
							performActionChoosingDatatypeSpiGes().actionPerformed( null );
							break;
						case 4:
							performActionChoosingDatatypeAndere().actionPerformed( null );
							break;
					}
			} );
		}
		
		// Starts in multi-select files-and-folders mode. Each data-type action resets the mode,
		// and only the other type limits it to files.
		fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setDialogTitle(Localizer.t("encrypt.filechooser.title.other"));
		
		jButtonGoBack.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		jButtonEncode.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		jButtonSearch.setCursor( new Cursor( Cursor.HAND_CURSOR ) );

		// The tooltip shows the output directory used when the default-location box is ticked.
		jCheckBoxSaveToDefaultLocation.setToolTipText( FileUtilities.LOCAL_DIR_OUTPUT );

		jCheckBoxSaveToDefaultLocation.setSelected( false );
		jCheckBoxPerformanceAnalysis.setSelected( false );

		// This edition never shows the performance option. The P21 action repeats the same check
		// because the other actions hide it too.
		if ( "DQSep".equals( VersionsInfo.EDITION_KEY ) )
			jCheckBoxPerformanceAnalysis.setVisible( false );

		jTextPane5.setEditable( false );
		jTextPane5.setBorder( null );
		jTextPane5.setFont( new java.awt.Font( "Segoe UI", 1, 11 ) ); // NOI18N
		jTextPane5.setText( "" );
		jTextPane5.setFocusCycleRoot( false );
		jTextPane5.setFocusable( true );
		jTextPane5.setMaximumSize( null );
		jTextPane5.setName( "" ); // NOI18N
		// Fixed preferred size, so the pane scrolls inside jScrollPane5 instead of growing the
		// layout.
		jTextPane5.setPreferredSize( new java.awt.Dimension( 258, 680 ) );
		( (DefaultCaret) jTextPane5.getCaret() ).setUpdatePolicy( DefaultCaret.ALWAYS_UPDATE );
		
		// Maximum 10 and value 0 replace the value 20 set during construction. No code here
		// advances the value; the bar only turns indeterminate while a run is busy.
		jProgressBar1.setMaximum(10);
		jProgressBar1.setValue(0);
		
		// Every control except the combo and the back button stays locked until a data type is
		// chosen.
		SetDataTypeUnChoosen();
	}


	/**
	 * Unlock permissions - some components are now available for user interaction.
	 */
	public void SetDataTypeChoosen() {
		// Unlocks browsing and the checkboxes but leaves the encode button as it is. Every
		// data-type action disables encode just before calling this, so encode turns on only after
		// a browse returns a non-empty selection.
		jButtonSearch.setEnabled( true );
		jButtonSearch.setBackground( COLOR_PANEL_BACKGROUND );
		jButtonSearch.setForeground( COLOR_BLACK );
		jProgressBar1.setEnabled( true );
		jCheckBoxPerformanceAnalysis.setEnabled( true );
		jCheckBoxSaveToDefaultLocation.setEnabled( true );
		frame.getContentPane().validate();
		frame.getContentPane().repaint();
	}


	/**
	 * Restrict all user permissions - some components are disabled for user interaction.
	 */
	public void SetDataTypeUnChoosen() {
		// Also disables encode, but leaves the back button and the combo usable so the user can
		// still choose a type or leave.
		jButtonSearch.setEnabled( false );
		jButtonSearch.setBackground( COLOR_DISABLED_BACKGROUND );
		jButtonSearch.setForeground( COLOR_DISABLED_FOREGROUND );
		jButtonEncode.setEnabled( false );
		jButtonEncode.setBackground( COLOR_DISABLED_BACKGROUND );
		jButtonEncode.setForeground( COLOR_DISABLED_FOREGROUND );
		jProgressBar1.setEnabled( false );
		jCheckBoxPerformanceAnalysis.setEnabled( false );
		jCheckBoxSaveToDefaultLocation.setEnabled( false );
		frame.getContentPane().validate();
		frame.getContentPane().repaint();
	}


	/**
	 * Restrict all user permissions - some components are disabled for user interaction.
	 *
	 * @param isRunning
	 *            if true, the progress bar will be in "running state"
	 */
	public void SetIsBusy( Boolean isRunning ) {
		// Called twice per run: with false on the event dispatch thread before the worker starts,
		// then with true from the worker via invokeLater to start the indeterminate bar. Unlike
		// SetDataTypeUnChoosen it also locks the back button and the combo box.
		jButtonGoBack.setEnabled( false );
		jButtonGoBack.setBackground( COLOR_DISABLED_BACKGROUND );
		jButtonGoBack.setForeground( COLOR_DISABLED_FOREGROUND );
		jButtonSearch.setEnabled( false );
		jButtonSearch.setBackground( COLOR_DISABLED_BACKGROUND );
		jButtonSearch.setForeground( COLOR_DISABLED_FOREGROUND );
		jButtonEncode.setEnabled( false );
		jButtonEncode.setBackground( COLOR_DISABLED_BACKGROUND );
		jButtonEncode.setForeground( COLOR_DISABLED_FOREGROUND );
		jComboBoxChooseDatatype.setEnabled( false );
		jCheckBoxPerformanceAnalysis.setEnabled( false );
		jCheckBoxSaveToDefaultLocation.setEnabled( false );
		if ( isRunning )
			jProgressBar1.setIndeterminate( true );
		
		frame.getContentPane().validate();
		frame.getContentPane().repaint();
	}


	/**
	 * Unlock permissions - some components are now available for user interaction.
	 */
	public void SetIsNotBusy() {
		// Restores every control, including encode, stops the indeterminate bar and raises the
		// frame. The worker posts this at the end of each run that returns normally, whether the
		// check passed or failed.
		jButtonGoBack.setEnabled( true );
		jButtonGoBack.setBackground( COLOR_PANEL_BACKGROUND );
		jButtonGoBack.setForeground( COLOR_BLACK );
		jButtonSearch.setEnabled( true );
		jButtonSearch.setBackground( COLOR_PANEL_BACKGROUND );
		jButtonSearch.setForeground( COLOR_BLACK );
		jButtonEncode.setEnabled( true );
		jButtonEncode.setBackground( COLOR_ACCENT );
		jButtonEncode.setForeground( COLOR_WHITE );
		jComboBoxChooseDatatype.setEnabled( true );
		jCheckBoxPerformanceAnalysis.setEnabled( true );
		jCheckBoxSaveToDefaultLocation.setEnabled( true );
		jProgressBar1.setIndeterminate( false );
		frame.getContentPane().repaint();
		frame.toFront();
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponentsManual() {
		// Creates every component before any is configured, because the layout groups below refer
		// to all of them.
		jPanel1 = new JPanel();
		jTextChooseDatatype = new JLabel();
		jComboBoxChooseDatatype = new JComboBox<>();
		jLabelChooseLocation = new JLabel();
		jTextFieldChosenFiles = new JTextField();
		// Created with empty text; the localized labels are set further down.
		jButtonSearch = new RoundedButtonImprv( "" );
		jButtonEncode = new RoundedButtonImprv( "" );
		jCheckBoxSaveToDefaultLocation = new javax.swing.JCheckBox();
		jCheckBoxPerformanceAnalysis = new javax.swing.JCheckBox();
		jButtonGoBack = new RoundedButtonImprv( "" );
		jPanel2 = new javax.swing.JPanel();
		jScrollPane5 = new javax.swing.JScrollPane();
		jTextPane5 = new javax.swing.JTextPane();
		jProgressBar1 = new JProgressBar();

		jPanel1.setBackground( COLOR_PANEL_BACKGROUND );

		jTextChooseDatatype.setFont( new java.awt.Font( "Segoe UI", 0, 11 ) ); // NOI18N
		jTextChooseDatatype.setText( Localizer.t( "encrypt.label.choosetype" ) );
		jTextChooseDatatype.setName( "jTextChooseDatatype" ); // NOI18N

		jComboBoxChooseDatatype.setFont( new java.awt.Font( "Segoe UI", 0, 11 ) ); // NOI18N

		jLabelChooseLocation.setFont( new java.awt.Font( "Segoe UI", 0, 11 ) ); // NOI18N
		jLabelChooseLocation.setText( Localizer.t( "encrypt.label.chooselocation.p21" ) );
		jLabelChooseLocation.setName( "jTextChooseDatatype" ); // NOI18N

		jTextFieldChosenFiles.setEditable( false );
		jTextFieldChosenFiles.setBackground( COLOR_WHITE );
		jTextFieldChosenFiles.setFont( new java.awt.Font( "Segoe UI", 1, 11 ) ); // NOI18N

		jButtonSearch.setBackground( COLOR_PANEL_BACKGROUND );
		jButtonSearch.setFont( new java.awt.Font( "Segoe UI", 1, 11 ) ); // NOI18N
		jButtonSearch.setForeground( COLOR_BLACK );
		jButtonSearch.setText( Localizer.t( "encrypt.button.browse" ) );
		jButtonSearch.setContentAreaFilled( false );
		// The lambdas ignore the event and delegate to the private handlers.
		jButtonSearch.addActionListener( event -> jButtonSearchActionPerformed() );

		jButtonEncode.setBackground( COLOR_ACCENT );
		jButtonEncode.setFont( new java.awt.Font( "Segoe UI", 1, 11 ) ); // NOI18N
		jButtonEncode.setForeground( COLOR_WHITE );
		jButtonEncode.setText( Localizer.t( "encrypt.button.encrypt.p21" ) );
		jButtonEncode.setContentAreaFilled( false );
		jButtonEncode.addActionListener( event -> jButtonEncodeActionPerformed() );

		jCheckBoxSaveToDefaultLocation.setIcon( new CustomCheckBoxIcon() );
		jCheckBoxSaveToDefaultLocation.setSelectedIcon( new CustomCheckBoxIcon( true ) );
		jCheckBoxSaveToDefaultLocation.setBackground( COLOR_PANEL_BACKGROUND );
		jCheckBoxSaveToDefaultLocation.setFont( new java.awt.Font( "Segoe UI", 0, 11 ) ); // NOI18N
		jCheckBoxSaveToDefaultLocation.setText( Localizer.t( "encrypt.checkbox.defaultlocation" ) );
		jCheckBoxSaveToDefaultLocation.setOpaque( false );

		jCheckBoxPerformanceAnalysis.setIcon( new CustomCheckBoxIcon() );
		jCheckBoxPerformanceAnalysis.setSelectedIcon( new CustomCheckBoxIcon( true ) );
		jCheckBoxPerformanceAnalysis.setBackground( COLOR_PANEL_BACKGROUND );
		jCheckBoxPerformanceAnalysis.setFont( new java.awt.Font( "Segoe UI", 0, 11 ) ); // NOI18N
		jCheckBoxPerformanceAnalysis.setText( Localizer.t( "encrypt.checkbox.performance" ) );
		jCheckBoxPerformanceAnalysis.setOpaque( false );

		// Upper panel, top to bottom: type label, combo, location label, a row with the
		// chosen-files field and the browse button, the two checkboxes, and a full-width encode
		// button.
		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout( jPanel1 );
		jPanel1.setLayout( jPanel1Layout );
		jPanel1Layout.setHorizontalGroup( jPanel1Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING ).addGroup( jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup( jPanel1Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
						.addComponent( jButtonEncode, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
						.addGroup( jPanel1Layout.createSequentialGroup()
								.addGroup( jPanel1Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
										.addComponent( jCheckBoxSaveToDefaultLocation )
										.addComponent( jCheckBoxPerformanceAnalysis ) )
								.addGap( 0, 108, Short.MAX_VALUE ) )
						.addGroup( jPanel1Layout.createSequentialGroup()
								.addGroup( jPanel1Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING, false )
										.addComponent( jTextChooseDatatype )
										.addComponent( jLabelChooseLocation )
										.addComponent( jComboBoxChooseDatatype, 0, 530, Short.MAX_VALUE )
										.addComponent( jTextFieldChosenFiles ) )
								.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
								.addComponent( jButtonSearch, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ) )
				.addContainerGap() ) );
		
		// The flexible gap of at least 7 px above the checkboxes takes up any extra height, so the
		// checkboxes and encode button stay at the bottom.
		jPanel1Layout.setVerticalGroup( jPanel1Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING ).addGroup( jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent( jTextChooseDatatype )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
				.addComponent( jComboBoxChooseDatatype, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
				.addComponent( jLabelChooseLocation )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
				.addGroup( jPanel1Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING, false )
						.addComponent( jButtonSearch, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
						.addComponent( jTextFieldChosenFiles ) )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED, 7, Short.MAX_VALUE )
				.addComponent( jCheckBoxSaveToDefaultLocation )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.UNRELATED )
				.addComponent( jCheckBoxPerformanceAnalysis )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.UNRELATED )
				.addComponent( jButtonEncode )
				.addGap( 6, 6, 6 ) ) );

		jTextChooseDatatype.getAccessibleContext().setAccessibleName( "jTextChooseDatatype" ); // NOI18N

		jButtonGoBack.setFont( new java.awt.Font( "Segoe UI", 1, 11 ) ); // NOI18N
		jButtonGoBack.setText( Localizer.t( "encrypt.button.back" ) );
		jButtonGoBack.setBackground( COLOR_PANEL_BACKGROUND );
		jButtonGoBack.addActionListener( event -> jButtonGoBackActionPerformed() );

		jPanel2.setBackground( COLOR_PANEL_BACKGROUND );

		jScrollPane5.setBackground( COLOR_PANEL_BACKGROUND );
		jScrollPane5.setBorder( null );

		jTextPane5.setEditable( false );
		jTextPane5.setBackground( COLOR_PANEL_BACKGROUND );
		jTextPane5.setBorder( BorderFactory.createLineBorder( COLOR_PANEL_BACKGROUND ) );
		jTextPane5.setFont( new java.awt.Font( "Segoe UI", 0, 11 ) ); // NOI18N
		jScrollPane5.setViewportView( jTextPane5 );

		jProgressBar1.setForeground( COLOR_ACCENT );
		// Temporary value; Customize later sets the maximum to 10 and the value to 0.
		jProgressBar1.setValue( 20 );
		jProgressBar1.setBorderPainted( false );
		
		// Lower panel: the log pane in its scroll pane, with the progress bar underneath at the
		// same width.
		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout( jPanel2 );
		jPanel2.setLayout( jPanel2Layout );
		jPanel2Layout.setHorizontalGroup( jPanel2Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
				.addGroup( jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup( jPanel2Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
								.addComponent( jScrollPane5 )
								.addComponent( jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
						.addContainerGap() ) );
		
		// The scroll pane is fixed at 109 px high; longer logs scroll rather than enlarging the
		// panel.
		jPanel2Layout.setVerticalGroup( jPanel2Layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING ).addGroup( jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent( jScrollPane5, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.UNRELATED )
				.addComponent( jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE )
				.addContainerGap( 14, Short.MAX_VALUE ) ) );

		// The whole panel stacks the upper panel, the lower panel and the back button.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout( this );
		this.setLayout( layout );
		// The zero-minimum flexible gap pushes the back button to the right edge.
		layout.setHorizontalGroup( layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING ).addGroup( javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup( layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
						.addGroup( layout.createSequentialGroup()
								.addGap( 0, 0, Short.MAX_VALUE )
								.addComponent( jButtonGoBack ) )
						.addComponent( jPanel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
						.addComponent( jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
				.addContainerGap() ) );
		
		layout.setVerticalGroup( layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING ).addGroup( layout.createSequentialGroup()
				.addContainerGap()
				.addComponent( jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
				.addComponent( jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE )
				.addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.UNRELATED )
				.addComponent( jButtonGoBack )
				.addContainerGap( javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ) );
	}

	private void jButtonSearchActionPerformed() {
		// The modal chooser blocks the event dispatch thread until the user closes it.
		int returnVal = fileChooser.showOpenDialog( this.frame );
		
		if ( returnVal == JFileChooser.APPROVE_OPTION ) {
			// An approved selection replaces the previous one completely. The type is refreshed
			// first so that the SpiGes check uses the current combo entry.
			files = fileChooser.getSelectedFiles();
			anonymizeType = getSelectedAnonymizationType( anonymizeType );
			if ( anonymizeType == AnonymizationParagraph.SpiGes )
				files = normalizeSpiGesSelection( files );
			StringJoiner sj = new StringJoiner( ", " );
			
			// SpiGes shows full folder paths; other types show only names joined with a comma and
			// space. Picking a.csv and b.csv, for example, gives "a.csv, b.csv".
			for ( File file : files ) {
				if ( anonymizeType == AnonymizationParagraph.SpiGes )
					sj.add( file.getAbsolutePath() );
				else
					sj.add( file.getName() );
			}
			jTextFieldChosenFiles.setText( sj.toString() );
			
			// An approve that yields no names leaves the field empty and encode disabled.
			if ( !jTextFieldChosenFiles.getText().equals( "" ) ) {
				jButtonEncode.setEnabled( true );
				jButtonEncode.setBackground( COLOR_ACCENT );
				jButtonEncode.setForeground( COLOR_WHITE );
			} else {
				jButtonEncode.setEnabled( false );
				jButtonEncode.setBackground( COLOR_DISABLED_BACKGROUND );
				jButtonEncode.setForeground( COLOR_DISABLED_FOREGROUND );
			}
		}
		// Cancel keeps files and the field unchanged. Encode stays enabled only if an earlier
		// selection is still shown. Any other return value, such as an error, changes nothing.
		if ( returnVal == JFileChooser.CANCEL_OPTION ) {
			if ( !jTextFieldChosenFiles.getText().equals( "" ) ) {
				jButtonEncode.setEnabled( true );
				jButtonEncode.setBackground( COLOR_ACCENT );
				jButtonEncode.setForeground( COLOR_WHITE );
			} else {
				jButtonEncode.setEnabled( false );
				jButtonEncode.setBackground( COLOR_DISABLED_BACKGROUND );
				jButtonEncode.setForeground( COLOR_DISABLED_FOREGROUND );
			}
		}
	}

	/**
	 * Replaces selected files by their parent directories, keeping selected directories as they are.
	 */
	private File[] normalizeSpiGesSelection( File[] selectedFiles ) {
		// Null or empty input is returned unchanged.
		if ( selectedFiles == null || selectedFiles.length == 0 )
			return selectedFiles;

		// The LinkedHashSet drops duplicate parents but keeps first-seen order. Selecting
		// /x/a.txt, /x/b.txt and the folder /y gives [/x, /y].
		LinkedHashSet<File> directories = new LinkedHashSet<>();
		for ( File file : selectedFiles ) {
			// Null entries are skipped rather than failing the whole selection.
			if ( file == null )
				continue;
			if ( file.isDirectory() )
				directories.add( file );
			else {
				// A file without a parent, such as a bare relative name, adds nothing.
				File parent = file.getParentFile();
				if ( parent != null )
					directories.add( parent );
			}
		}

		// If no folder was found, the original array is returned instead of an empty one.
		if ( directories.isEmpty() )
			return selectedFiles;

		return directories.toArray( new File[0] );
	}

	private void jButtonEncodeActionPerformed() {
		encodeClick();
	}


	/**
	 * Triggered when jButtonGoBack is clicked.
	 */
	private void jButtonGoBackActionPerformed() {
		// Sets the frame's PanelCounter to 1 and then asks the frame to change panel. The frame
		// decides what is shown.
		frame.PanelCounter = 1;
		frame.ChangePanel();
	}


	/***
	 * Performs the entire file encoding procedure. Setups a new thread to handle the following processing steps:
	 * - Ensures all files are appropriate for encoding
	 * - Encrypts all possible packages
	 * - Receives the list of encrypted packages and displays the encryption log using the 'showResult' method
	 */
	private void encodeClick() {
		// Read on the event dispatch thread before the worker starts, so the run uses the type
		// selected at the moment of the click.
		anonymizeType = getSelectedAnonymizationType( anonymizeType );
		// Controls lock at once so a second click cannot start a parallel run. The worker turns on
		// the indeterminate bar later.
		SetIsBusy( false );
		jProgressBar1.setIndeterminate( false );

		Thread t = new Thread() {
			@Override
			public void run() {
				// Replaces the whole pane text directly instead of appending through the queue.
				setStatusText( Localizer.t( "encrypt.status.checking" ) );
				SwingUtilities.invokeLater( () -> SetIsBusy( true ) );

				// The checkbox states are read on the worker thread when the preparation object is
				// built, and they apply to this whole run.
				FileEncryptionPreparation fileEncryptionPreparation = new FileEncryptionPreparation( anonymizeType, Boolean.valueOf( jCheckBoxPerformanceAnalysis.isSelected() ), Boolean.valueOf( jCheckBoxSaveToDefaultLocation.isSelected() ),
						frame, mappingValues );

				// checks if all file extensions are valid for encoding
				boolean checkSuccessfulFiles = fileEncryptionPreparation.prepareAndCheckFiles( files, true );

				// Files passed the check. The frame is raised on the event dispatch thread before
				// the possibly long encryption starts.
				if ( checkSuccessfulFiles ) {
					SwingUtilities.invokeLater( frame::toFront );
					String processingMessage = Localizer.t("encrypt.status.processing") + NEW_LINE;
					// Every type except P21 gets an extra wait line under the processing message.
					if (anonymizeType != AnonymizationParagraph.P21) {
						processingMessage += Localizer.t("encrypt.status.processing.wait") + NEW_LINE;
					}
					setStatusText( processingMessage );
					List<File> successfulPackages = fileEncryptionPreparation.encryptAllPossiblePackages(true);
					// A null or empty package list counts as failure and leads to the error
					// message.
					if ( successfulPackages != null && !successfulPackages.isEmpty() )
						showResult( true, successfulPackages );
					else
						showResult( false, successfulPackages );
				} else
					setStatusText("");
				// Posted in both branches so the controls unlock after success or failure.
				SwingUtilities.invokeLater( () -> SetIsNotBusy() );
			}
		};
		// Registered with WorkerThreadManager before it starts.
		WorkerThreadManager.registerThread( t );
		t.start();
	}


	/**
	 * Sets up custom user settings for the chosen Anonymization procedure ({@link AnonymizationParagraph}).
	 * Called from the ActionListener for the jComboBoxChooseDatatype item with the {@link AnonymizationParagraph#P21} item.
	 * 
	 * @return a modified ActionListener
	 */
	private ActionListener performActionChoosingDatatypeP21() {
		return ( java.awt.event.ActionEvent evt ) -> {
			// Resets the panel for the new type. The chosen-files field is cleared and encode is
			// disabled, so encoding needs a fresh browse under this type.
			jLabelChooseLocation.setText( Localizer.t( "encrypt.label.chooselocation.p21" ) );
			fileChooser.setDialogTitle( Localizer.t( "encrypt.filechooser.title.p21" ) );
			jButtonEncode.setText( Localizer.t( "encrypt.button.encrypt.p21" ) );
			jButtonEncode.setEnabled( false );
			jButtonEncode.setBackground( COLOR_DISABLED_BACKGROUND );
			jButtonEncode.setForeground( COLOR_DISABLED_FOREGROUND );
			fileChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
			jTextFieldChosenFiles.setText( "" );
			jTextPane5.setText( Localizer.t( "encrypt.hint.p21" ) );
			// P21 is the only type that shows the performance option, except under the checked
			// edition. The box is unticked each time P21 is chosen.
			if ( "DQSep".equals( VersionsInfo.EDITION_KEY ) )
				jCheckBoxPerformanceAnalysis.setVisible( false );
			else
				jCheckBoxPerformanceAnalysis.setVisible( true );
			jCheckBoxPerformanceAnalysis.setSelected( false );
			SetDataTypeChoosen();
		};
	}


	/**
	 * Sets up custom user settings for the chosen Anonymization procedure ({@link AnonymizationParagraph}).
	 * Called from the ActionListener for the jComboBoxChooseDatatype item with the {@link AnonymizationParagraph#P136} item.
	 * 
	 * @return a modified ActionListener
	 */
	private ActionListener performActionChoosingDatatypeP136() {
		return ( java.awt.event.ActionEvent evt ) -> {
			// Uses the same label and chooser-title keys as P21; only the button text and hint
			// differ, and the performance option is hidden.
			jLabelChooseLocation.setText( Localizer.t( "encrypt.label.chooselocation.p21" ) );
			fileChooser.setDialogTitle( Localizer.t( "encrypt.filechooser.title.p21" ) );
			jButtonEncode.setText( Localizer.t( "encrypt.button.encrypt.p136" ) );
			jButtonEncode.setEnabled( false );
			jButtonEncode.setBackground( COLOR_DISABLED_BACKGROUND );
			jButtonEncode.setForeground( COLOR_DISABLED_FOREGROUND );
			fileChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
			jTextFieldChosenFiles.setText( "" );
			jTextPane5.setText( Localizer.t( "encrypt.hint.p136" ) );
			jCheckBoxPerformanceAnalysis.setVisible( false );
			SetDataTypeChoosen();
		};
	}

	/**
	 * Sets up custom user settings for the chosen Anonymization procedure ({@link AnonymizationParagraph}).
	 * Called from the ActionListener for the jComboBoxChooseDatatype item with the {@link AnonymizationParagraph#SpiGes} item.
	 * 
	 * @return a modified ActionListener
	 */
	private ActionListener performActionChoosingDatatypeSpiGes() {
		return ( java.awt.event.ActionEvent evt ) -> {
			// Stays in files-and-folders mode because the search handler turns picked files into
			// their parent folders for SpiGes.
			jLabelChooseLocation.setText( Localizer.t( "encrypt.label.chooselocation.p21" ) );
			fileChooser.setDialogTitle( Localizer.t( "encrypt.filechooser.title.p21" ) );
			jButtonEncode.setText( Localizer.t( "encrypt.button.encrypt.spiges" ) );
			jButtonEncode.setEnabled( false );
			jButtonEncode.setBackground( COLOR_DISABLED_BACKGROUND );
			jButtonEncode.setForeground( COLOR_DISABLED_FOREGROUND );
			fileChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
			jTextFieldChosenFiles.setText( "" );
			jTextPane5.setText( Localizer.t( "encrypt.hint.spiges" ) );
			jCheckBoxPerformanceAnalysis.setVisible( false );
			SetDataTypeChoosen();
		};
	}


	/**
	 * Sets up custom user settings for the chosen Anonymization procedure ({@link AnonymizationParagraph}).
	 * Called from the ActionListener for the jComboBoxChooseDatatype item with the {@link AnonymizationParagraph#Andere} item.
	 * 
	 * @return a modified ActionListener
	 */
	private ActionListener performActionChoosingDatatypeAndere() {
		return evt -> {
			// The only type with its own label and chooser-title keys, and the only one that
			// limits the chooser to plain files.
			jLabelChooseLocation.setText( Localizer.t( "encrypt.label.chooselocation.other" ) );
			fileChooser.setDialogTitle( Localizer.t( "encrypt.filechooser.title.other" ) );
			jButtonEncode.setText( Localizer.t( "encrypt.button.encrypt.other" ) );
			jButtonEncode.setEnabled( false );
			jButtonEncode.setBackground( COLOR_DISABLED_BACKGROUND );
			jButtonEncode.setForeground( COLOR_DISABLED_FOREGROUND );
			fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
			jTextFieldChosenFiles.setText( "" );
			jTextPane5.setText( Localizer.t( "encrypt.hint.other" ) );
			jCheckBoxPerformanceAnalysis.setVisible( false );
			SetDataTypeChoosen();
		};
	}


	/**
	 * Displays the encoding result to the user: on success the list of encoded packages (long paths wrapped
	 * at about 75 characters) followed by a sending hint, otherwise an edition specific error message.
	 *
	 * @param isSuccessfull
	 *            if the entire encoding was successful
	 * @param encodedPackages
	 *            the encode packages list {@link File} made during the encoding process, only used if 'isSuccessfull' is true
	 */
	private void showResult( boolean isSuccessfull, List<File> encodedPackages ) {
		// Runs on the encode worker thread. It builds one message and queues it, so the pane is
		// only touched on the event dispatch thread.
		if ( isSuccessfull && encodedPackages != null ) {
			String resultFile;
			String showFile;
			List<String> filePathParts;
			// Backslashes become "/" first, so one split handles both separator styles.
			String delimiter = "/";

			String result = Localizer.t("encrypt.success") + NEW_LINE;
			for( File element: encodedPackages ) {
				resultFile = element.getPath().replace( "\\", delimiter );

				// Paths over 75 characters are rewrapped at separators. For parts of length 40, 30
				// and 20 (92 characters in all), the second part still fits because 40+30 is below
				// 75, but 71+20 is not, so the output is "A\B\", a line break, then "C". The check
				// adds part lengths without counting separators.
				if ( resultFile.length() > 75 ) {
					filePathParts = Arrays.asList( resultFile.split( delimiter ) );
					showFile = "";
					resultFile = "";
					for ( String part : filePathParts ) {
						// The first part starts both the shown text and the length counter for the
						// current line.
						if ( showFile.equalsIgnoreCase( "" ) ) {
							resultFile = part;
							showFile = part;
						} else if ( ( resultFile.length() + part.length() ) < 75 ) {
							resultFile = resultFile + delimiter + part;
							showFile = showFile + delimiter + part;
						} else {
							// The separator stays at the end of the broken line and the counter
							// restarts with the new part.
							showFile = showFile + delimiter + NEW_LINE + part;
							resultFile = part;
						}
					}
					// The wrapped form is shown with backslash separators.
					resultFile = showFile.replace( delimiter, "\\" );
				}
				result += Localizer.tf("encrypt.success.file", resultFile) + NEW_LINE;
			}
			// The closing hint depends on the edition and, otherwise, on whether
			// WizardSettings.strgAktuellesProjekt equals "EMAIL", ignoring case.
			if ("DQSep".equals(VersionsInfo.EDITION_KEY)) {
				result += Localizer.t("encrypt.success.send.dqs");
			} else {
				if (!WizardSettings.strgAktuellesProjekt.equalsIgnoreCase("EMAIL")) {
					result += Localizer.t("encrypt.success.send.ds");
				} else {
					result += Localizer.t("encrypt.success.send.email");
				}
			}
			try {
				// Pauses the worker for one second before queuing the result; if interrupted, it
				// restores the interrupt flag and continues.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// A cut count of 0 appends the result below the text already in the pane.
			FileEncryptionPanel5Md.addToTextBox( result, 0);
		} else {
			// The failure text is chosen by edition only; the package list is not read.
			if ("DQSep".equals(VersionsInfo.EDITION_KEY)) FileEncryptionPanel5Md.addToTextBox(Localizer.t("encrypt.error.dqs"), 0);
			else FileEncryptionPanel5Md.addToTextBox(Localizer.t("encrypt.error.ds"), 0);
		}
	}


	/**
	 * Adds more content to the current jTextPane5 text pane. (In some cases deletes old txt lines. Useful when displaying a logger.)
	 * The update is queued and applied in batches on the event dispatch thread.
	 * 
	 * @param aTextToAdd
	 *            the to add txt as string
	 * @param aLinesToCutLast
	 *            lines to cut off before adding the content
	 */
	public static void addToTextBox( String aTextToAdd, int aLinesToCutLast ) {
		// Null text is ignored and never queued.
		if ( aTextToAdd == null ) {
			return;
		}
		synchronized ( STATUS_UPDATE_LOCK ) {
			// Negative cut counts are clamped to 0, so they only append.
			PENDING_STATUS_UPDATES.add( new StatusUpdate( aTextToAdd, Math.max( 0, aLinesToCutLast ) ) );
		}
		// Scheduled after the lock is released; scheduling itself never takes the lock.
		scheduleStatusFlush();
	}

	private static void setStatusText( String text ) {
		// Null text becomes empty. Because this bypasses the queue, queued updates flushed later
		// are applied on top of whatever text this sets.
		Runnable applyText = () -> {
			// Nothing is shown before the first panel has created the pane.
			if ( jTextPane5 == null )
				return;
			jTextPane5.setText( text == null ? "" : text );
			// Moving the caret to the end scrolls the pane to the last line.
			jTextPane5.setCaretPosition( jTextPane5.getDocument().getLength() );
		};

		if ( SwingUtilities.isEventDispatchThread() )
			applyText.run();
		else
			SwingUtilities.invokeLater( applyText );
	}

	private static void scheduleStatusFlush() {
		// Always run on the event dispatch thread, either directly or via invokeLater, so the
		// timer field is only ever used from one thread.
		Runnable scheduleFlush = () -> {
			if ( statusFlushTimer == null ) {
				statusFlushTimer = new Timer( STATUS_UPDATE_BATCH_DELAY_MS, event -> flushStatusUpdates() );
				statusFlushTimer.setRepeats( false );
			}
			// A running timer is not restarted, so a steady stream of calls cannot keep delaying
			// the flush. Calls at 0, 50 and 100 ms give one flush at about 120 ms.
			if ( !statusFlushTimer.isRunning() )
				statusFlushTimer.start();
		};
		if ( SwingUtilities.isEventDispatchThread() )
			scheduleFlush.run();
		else
			SwingUtilities.invokeLater( scheduleFlush );
	}

	private static void flushStatusUpdates() {
		// The queue is kept intact when there is no pane yet.
		if ( jTextPane5 == null )
			return;

		List<StatusUpdate> updates;
		synchronized ( STATUS_UPDATE_LOCK ) {
			if ( PENDING_STATUS_UPDATES.isEmpty() )
				return;
			// Copy and clear happen under the lock, while the slower pane rewrite happens outside
			// it, so producers are never blocked by the UI.
			updates = new ArrayList<>( PENDING_STATUS_UPDATES );
			PENDING_STATUS_UPDATES.clear();
		}

		// Updates are applied in queue order to a local string, and the pane is rewritten only
		// once per flush.
		String textToShow = jTextPane5.getText();
		for ( StatusUpdate update : updates )
			textToShow = applyStatusUpdate( textToShow, update.text, update.cutLastLines );

		jTextPane5.setText( textToShow );
		jTextPane5.setCaretPosition( jTextPane5.getDocument().getLength() );

		// If more work arrived while we were updating UI, schedule another pass.
		synchronized ( STATUS_UPDATE_LOCK ) {
			// Checked under the lock so that an update queued during the rewrite is not left
			// waiting without a timer.
			if ( !PENDING_STATUS_UPDATES.isEmpty() && statusFlushTimer != null )
				statusFlushTimer.restart();
		}
	}

	private static String applyStatusUpdate( String currentText, String newText, int cutLastLines ) {
		// A null current text is treated as empty.
		String textToShow = currentText == null ? "" : currentText;

		// Each pass drops everything from the last NEW_LINE onward. With current text "a",
		// NEW_LINE, "b", NEW_LINE, "c" and a cut of 1, "a", NEW_LINE, "b" is left, and new text
		// "d" then gives "a", NEW_LINE, "b", NEW_LINE, "d".
		while ( cutLastLines > 0 && !textToShow.isEmpty() ) {
			int lastLineBreak = textToShow.lastIndexOf( NEW_LINE );
			// With no line break left the whole text goes, even if more cuts were requested.
			if ( lastLineBreak < 0 ) {
				textToShow = "";
				break;
			}
			textToShow = textToShow.substring( 0, lastLineBreak );
			cutLastLines--;
		}

		// Exactly one separator joins old and new text, unless one side already supplies it.
		if ( textToShow.isEmpty() )
			return newText;
		if ( textToShow.endsWith( NEW_LINE ) || newText.startsWith( NEW_LINE ) )
			return textToShow + newText;
		return textToShow + NEW_LINE + newText;
	}


	/**
	 * Opens a simple OK Dialog from this objects frame.
	 *
	 * @param message
	 *            the inserted message
	 * @return 0 = close dialog with "OK" clicked, 1 = close dialog with "Cancel" clicked, -1 = dialog has been closed
	 */
	public int okCancel( String message ) {
		JButton okBtn = new JButton( Localizer.t("encrypt.dialog.proceed") );
		okBtn.setBackground( Color.GREEN );
		JButton cancelBtn = new JButton( Localizer.t("encrypt.dialog.cancel") );
		cancelBtn.setBackground( Color.GRAY );
		// JOptionPane returns the index of the chosen option: 0 for proceed, 1 for cancel, and
		// CLOSED_OPTION (-1) when the dialog is closed. A null parent centres it on a default
		// frame.
		Object[] options = { Localizer.t( "encrypt.dialog.proceed" ), Localizer.t( "encrypt.dialog.cancel" ) };
		return JOptionPane.showOptionDialog( null,
				message, Localizer.t( "encrypt.dialog.attention" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0] );
	}


	/**
	 * @return the {@link AnonymizationParagraph} enum for the jCombobox currently active selected item
	 */
	private AnonymizationParagraph getSelectedAnonymizationType( final AnonymizationParagraph anonymizeType ) {
		AnonymizationParagraph result = null;
		// Index 0 (the placeholder) and -1 (no selection) both give null.
		switch ( jComboBoxChooseDatatype.getSelectedIndex() ) {
			case 0:
				result = null;
				break;
			case 1:
				result = AnonymizationParagraph.P21;
				break;
			case 2:
				result = AnonymizationParagraph.P136;
				break;
			case 3:
				// the DQSep edition offers no SpiGes entry, its fourth entry is "other"
				result = "DQSep".equals( VersionsInfo.EDITION_KEY ) ? AnonymizationParagraph.Andere : AnonymizationParagraph.SpiGes;
				break;
			case 4:
				result = AnonymizationParagraph.Andere;
				break;
		}
		return result;
	}

	// Variables declaration
	public static final String							NEW_LINE				= System.getProperty( "line.separator" );
	private RoundedButtonImprv							jButtonEncode;
	private RoundedButtonImprv							jButtonGoBack;
	private RoundedButtonImprv							jButtonSearch;
	private JCheckBox									jCheckBoxPerformanceAnalysis;
	private JCheckBox									jCheckBoxSaveToDefaultLocation;
	private JComboBox<String>							jComboBoxChooseDatatype;
	private JLabel										jLabelChooseLocation;
	private JPanel										jPanel1;
	private JPanel										jPanel2;
	private JProgressBar								jProgressBar1;
	private JScrollPane									jScrollPane5;
	private JLabel										jTextChooseDatatype;
	private JTextField									jTextFieldChosenFiles;
	/**
	 * Static, so the static queue methods can reach it. Each new panel replaces it, so queued text
	 * goes to the pane of the most recently built panel.
	 */
	private static JTextPane							jTextPane5;

	@Override
	protected void paintComponent(Graphics g) {
		// Drawn after the default fill so the image covers it; child components are painted over
		// it afterwards.
		super.paintComponent(g);
		g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
	}
}
