package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.gui.WizardSettings;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;
import com.quaranix.encryption.util.FileEncryptionPreparation;
import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.VersionsInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.DefaultCaret;

public class FileEncryptionPanel5Md extends javax.swing.JPanel
{
    Frame frame;
    Image backgroundImage;

    File[] files = null;
    AnonymizationParagraph anonymizeType = null;
    Map<String, String> mappingValues = null;
    
    /** Creates the encryption panel. */
    public FileEncryptionPanel5Md(Frame parentFrame, Map<String, String> mappingValues) {
    	this.frame = parentFrame;
        this.backgroundImage = new ImageIcon(this.getClass()
				.getResource("/images/SolventumBackground.png")).getImage();
    	this.mappingValues = mappingValues;
        initComponentsManual();
        
        Customize();
        jTextPane5.setSelectionColor(new Color(144, 238, 144));
        jTextFieldChosenFiles.setSelectionColor(new Color(144, 238, 144));
        
    }
    
    private JFileChooser fileChooser;
    
    private void Customize() {
    	this.requestFocusInWindow();	
    	// set dropdown list
    	DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
    	if (VersionsInfo.EDITION_KEY == "DQS") {
    		model.addElement("Hier Auswahl treffen...");
    		model.addElement("§ 21 Daten (inkl. Pseudonymisierung)");
    		model.addElement("Andere Datensatzformate");
    	} else {
    		model.addElement("Hier Auswahl treffen...");
    		model.addElement("§ 21 Daten (inkl. Pseudonymisierung)");
    		model.addElement("§ 136 Daten (inkl. PID-Bereinigung)");
    		model.addElement("SpiGes Daten (inkl. Pseudonymisierung)");
    		model.addElement("Andere Datensatzformate");
    	}
    	jComboBoxChooseDatatype.setSelectedItem(null);
    	jComboBoxChooseDatatype.setModel(model);
        // Für null-Eintrag in der Auswahl
        jComboBoxChooseDatatype.setRenderer(new BasicComboBoxRenderer() {
        	@Override
        	public Component getListCellRendererComponent(JList list, Object value,
        			int index, boolean isSelected, boolean cellHasFocus)
        	{
        		super.getListCellRendererComponent(list, value, index, isSelected,
        				cellHasFocus);

        		if(value == null) {
        			setText("Hier Auswahl treffen...");
        		}
        		return this;
        	}
        } );
    	if (VersionsInfo.EDITION_KEY == "DQS") {
    		jComboBoxChooseDatatype.addItemListener(e -> {
    			if (e.getStateChange() == ItemEvent.SELECTED) {
    				int index = jComboBoxChooseDatatype.getSelectedIndex();
                    switch ( index ) {
                        case 0: SetDataTypeUnChoosen(); break;
                        case 1: performActionChoosingDatatypeP21().actionPerformed(null); break;
                        case 2: performActionChoosingDatatypeAndere().actionPerformed(null); break;
                        default: break;
                    }
    	        }
    		});
    	} else {
    		jComboBoxChooseDatatype.addItemListener(e -> {
    			if (e.getStateChange() == ItemEvent.SELECTED) {
    				int index = jComboBoxChooseDatatype.getSelectedIndex();
                    switch ( index ) {
                        case 0: SetDataTypeUnChoosen(); break;
                        case 1: performActionChoosingDatatypeP21().actionPerformed(null); break;
                        case 2: performActionChoosingDatatypeP136().actionPerformed(null); break;
                        case 3: performActionChoosingDatatypeSpiGes().actionPerformed(null); break;
                        case 4: performActionChoosingDatatypeAndere().actionPerformed(null); break;
                        default: break;
                    }
    	        }
    		});        		
    	}

    	/** File/Folder chooser */
		fileChooser  = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setDialogTitle("Zu verschlüsselnde Datei(en) auswählen");

		jButtonGoBack.setCursor(new Cursor(Cursor.HAND_CURSOR));				
		jButtonEncode.setCursor(new Cursor(Cursor.HAND_CURSOR));				
		jButtonSearch.setCursor(new Cursor(Cursor.HAND_CURSOR));				
		jCheckBoxSaveToDefaultLocation.setToolTipText(FileUtilities.LOCAL_DIR_OUTPUT);
        jCheckBoxSaveToDefaultLocation.setSelected(false);
        jCheckBoxPerformanceAnalysis.setSelected(false); 
		if(VersionsInfo.EDITION_KEY == "DQS") {
			jCheckBoxPerformanceAnalysis.setVisible(false);             				
		}
		jTextPane5.setEditable(false);		
		jTextPane5.setBorder(null);
    	jTextPane5.setFont(new java.awt.Font("Segoe UI", 1, 11));
		jTextPane5.setText("");
        jTextPane5.setFocusCycleRoot(false);
        jTextPane5.setFocusable(true);
        jTextPane5.setMaximumSize(null);
        jTextPane5.setName(""); // NOI18N
        jTextPane5.setPreferredSize(new java.awt.Dimension(258, 680));
        // Bei neuem Text automatisch ans Ende scrollen
        DefaultCaret caret = (DefaultCaret)jTextPane5.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

        jProgressBar1.setMaximum( 10 );
        jProgressBar1.setValue(0);      
    	SetDataTypeUnChoosen();
    }
    
    public void SetDataTypeChoosen() {
    	jButtonSearch.setEnabled(true);
    	jButtonSearch.setBackground(new java.awt.Color(29, 100, 96));
    	jButtonSearch.setForeground(new java.awt.Color(255, 255, 255));

    	jProgressBar1.setEnabled(true);
    	jCheckBoxPerformanceAnalysis.setEnabled(true);
    	jCheckBoxSaveToDefaultLocation.setEnabled(true);
    	
        frame.getContentPane().validate();
        frame.getContentPane().repaint();
    }

    public void SetDataTypeUnChoosen() {
    	jButtonSearch.setEnabled(false);
    	jButtonSearch.setBackground(new java.awt.Color(212, 219, 227));
    	jButtonSearch.setForeground(new java.awt.Color(170, 175, 182));
    	
    	jButtonEncode.setEnabled(false);
    	jButtonEncode.setBackground(new java.awt.Color(212, 219, 227));
    	jButtonEncode.setForeground(new java.awt.Color(170, 175, 182));

    	jProgressBar1.setEnabled(false);
    	jCheckBoxPerformanceAnalysis.setEnabled(false);
    	jCheckBoxSaveToDefaultLocation.setEnabled(false);
    	
        frame.getContentPane().validate();
        frame.getContentPane().repaint();
    }
    
    public void SetIsBusy (Boolean showProgress) {
    	jButtonGoBack.setEnabled(false);    			
     	jButtonGoBack.setBackground(new java.awt.Color(212, 219, 227));
     	jButtonGoBack.setForeground(new java.awt.Color(170, 175, 182));
    	
    	jButtonSearch.setEnabled(false);    			
     	jButtonSearch.setBackground(new java.awt.Color(212, 219, 227));
     	jButtonSearch.setForeground(new java.awt.Color(170, 175, 182));
     	
    	jButtonEncode.setEnabled(false);    			
     	jButtonEncode.setBackground(new java.awt.Color(212, 219, 227));
     	jButtonEncode.setForeground(new java.awt.Color(170, 175, 182));

    	jComboBoxChooseDatatype.setEnabled(false);
    	
    	jCheckBoxPerformanceAnalysis.setEnabled(false);
    	jCheckBoxSaveToDefaultLocation.setEnabled(false);
    	
    	if(showProgress) {
    		jProgressBar1.setIndeterminate(true);
    	}

        frame.getContentPane().validate();
        frame.getContentPane().repaint();
    }
    
    public void SetIsNotBusy () {
    	jButtonGoBack.setEnabled(true);    			
     	jButtonGoBack.setBackground(new java.awt.Color(246, 248, 250));
     	jButtonGoBack.setForeground(new java.awt.Color(0, 0, 0));
    	
    	jButtonSearch.setEnabled(true);    			
     	jButtonSearch.setBackground(new java.awt.Color(29, 100, 96));
     	jButtonSearch.setForeground(new java.awt.Color(255, 255, 255));
     	
    	jButtonEncode.setEnabled(true);    			
     	jButtonEncode.setBackground(new java.awt.Color(29, 100, 96));
     	jButtonEncode.setForeground(new java.awt.Color(255, 255, 255));

    	jComboBoxChooseDatatype.setEnabled(true);
    	
    	jCheckBoxPerformanceAnalysis.setEnabled(true);
    	jCheckBoxSaveToDefaultLocation.setEnabled(true);
    	
    	jProgressBar1.setIndeterminate(false);
      	        
        frame.getContentPane().repaint();
        frame.toFront();

    }
    
    private void initComponentsManual() {

        jPanel1 = new javax.swing.JPanel();
        
        jTextChooseDatatype = new javax.swing.JLabel();
        jComboBoxChooseDatatype = new javax.swing.JComboBox<>();
        jLabelChooseLocation = new javax.swing.JLabel();
        jTextFieldChosenFiles = new javax.swing.JTextField();
        jButtonSearch = new RoundedButtonImprv( "" );
        jButtonEncode = new RoundedButtonImprv( "" );
        jCheckBoxSaveToDefaultLocation = new javax.swing.JCheckBox();
        jCheckBoxPerformanceAnalysis = new javax.swing.JCheckBox();
        jButtonGoBack = new RoundedButtonImprv( "" );
        jPanel2 = new javax.swing.JPanel();
        jScrollPane5 = new javax.swing.JScrollPane();
        jTextPane5 = new javax.swing.JTextPane();
        jProgressBar1 = new javax.swing.JProgressBar();

        jPanel1.setBackground(new java.awt.Color(246, 248, 250));

        jTextChooseDatatype.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
        jTextChooseDatatype.setText("Bitte wählen Sie, welche Art von Datensatz Sie verschlüsseln möchten:");
        jTextChooseDatatype.setName("jTextChooseDatatype"); // NOI18N

        jComboBoxChooseDatatype.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N

        jLabelChooseLocation.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
        jLabelChooseLocation.setText("Bitte wählen Sie einen oder mehrere Ordner mit je einem zu verschlüsselnden Datensatz:");
        jLabelChooseLocation.setName("jTextChooseDatatype"); // NOI18N

        jTextFieldChosenFiles.setEditable(false);
        jTextFieldChosenFiles.setBackground(new java.awt.Color(255, 255, 255));
        jTextFieldChosenFiles.setFont(new java.awt.Font("Segoe UI", 1, 11)); // NOI18N

        jButtonSearch.setBackground(new java.awt.Color(29, 100, 96));
        jButtonSearch.setFont(new java.awt.Font("Segoe UI", 1, 11)); // NOI18N
        jButtonSearch.setForeground(new java.awt.Color(255, 255, 255));
        jButtonSearch.setText("+ Durchsuchen...");
        jButtonSearch.setContentAreaFilled(false);
        jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });

        jButtonEncode.setBackground(new java.awt.Color(29, 100, 96));
        jButtonEncode.setFont(new java.awt.Font("Segoe UI", 1, 11)); // NOI18N
        jButtonEncode.setForeground(new java.awt.Color(255, 255, 255));
        jButtonEncode.setText("Pseudonymisieren & Verschlüsseln");
        jButtonEncode.setContentAreaFilled(false);
        jButtonEncode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEncodeActionPerformed(evt);
            }
        });

        jCheckBoxSaveToDefaultLocation.setIcon( new CustomCheckBoxIcon() );
        jCheckBoxSaveToDefaultLocation.setSelectedIcon( new CustomCheckBoxIcon(true) );
        jCheckBoxSaveToDefaultLocation.setBackground(new java.awt.Color(246, 248, 250));
        jCheckBoxSaveToDefaultLocation.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
        jCheckBoxSaveToDefaultLocation.setText("Ausgabe im Standard-Ausgabeordner");
        jCheckBoxSaveToDefaultLocation.setOpaque(false);

        jCheckBoxPerformanceAnalysis.setIcon( new CustomCheckBoxIcon() );
        jCheckBoxPerformanceAnalysis.setSelectedIcon( new CustomCheckBoxIcon(true) );
        jCheckBoxPerformanceAnalysis.setBackground(new java.awt.Color(246, 248, 250));
        jCheckBoxPerformanceAnalysis.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
        jCheckBoxPerformanceAnalysis.setText("Verwendung für Leistungsanalysen (Alle Informationen zu Entgelten und Stationen bleiben erhalten)");
        jCheckBoxPerformanceAnalysis.setOpaque(false);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonEncode, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxSaveToDefaultLocation)
                            .addComponent(jCheckBoxPerformanceAnalysis))
                        .addGap(0, 108, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jTextChooseDatatype)
                            .addComponent(jLabelChooseLocation)
                            .addComponent(jComboBoxChooseDatatype, 0, 530, Short.MAX_VALUE)
                            .addComponent(jTextFieldChosenFiles))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSearch, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTextChooseDatatype)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxChooseDatatype, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelChooseLocation)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonSearch, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTextFieldChosenFiles))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 7, Short.MAX_VALUE)
                .addComponent(jCheckBoxSaveToDefaultLocation)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxPerformanceAnalysis)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonEncode)
                .addGap(6, 6, 6))
        );

        jTextChooseDatatype.getAccessibleContext().setAccessibleName("jTextChooseDatatype");

        jButtonGoBack.setFont(new java.awt.Font("Segoe UI", 1, 11)); // NOI18N
        jButtonGoBack.setText("Zurück zum Hauptmenü");
        jButtonGoBack.setBackground(new java.awt.Color(246, 248, 250));
        jButtonGoBack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonGoBackActionPerformed(evt);
            }
        });

        jPanel2.setBackground(new java.awt.Color(246, 248, 250));

        jScrollPane5.setBackground(new java.awt.Color(246, 248, 250));
        jScrollPane5.setBorder(null);

        jTextPane5.setEditable(false);
        jTextPane5.setBackground(new java.awt.Color(246, 248, 250));
        jTextPane5.setBorder(BorderFactory.createLineBorder(new java.awt.Color(246, 248, 250)));
        jTextPane5.setFont(new java.awt.Font("Segoe UI", 0, 11)); // NOI18N
        jScrollPane5.setViewportView(jTextPane5);

        jProgressBar1.setForeground(new java.awt.Color(29, 100, 96));
        jProgressBar1.setValue(20);
        jProgressBar1.setBorderPainted(false);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane5)
                    .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane5, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(14, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonGoBack))
                    .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonGoBack)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void jButtonSearchActionPerformed(java.awt.event.ActionEvent evt)
    {
		// Show Open dialog to popup for file choosing
		int rVal = fileChooser.showOpenDialog(this.frame);
		if (rVal == JFileChooser.APPROVE_OPTION) {
			String fileNames = "";
			files = fileChooser.getSelectedFiles();
			StringJoiner fileNameJoiner = new StringJoiner(", ");
			for(File file : files){
				fileNameJoiner.add(file.getName());
			}
			fileNames = fileNameJoiner.toString();
			jTextFieldChosenFiles.setText(fileNames);
		    if(!jTextFieldChosenFiles.getText().equals("")) {
		    	jButtonEncode.setEnabled(true);
		    	jButtonEncode.setBackground(new java.awt.Color(29, 100, 96));
		    	jButtonEncode.setForeground(new java.awt.Color(255, 255, 255));
		    } else {
		    	jButtonEncode.setEnabled(false);
		    	jButtonEncode.setBackground(new java.awt.Color(212, 219, 227));
		    	jButtonEncode.setForeground(new java.awt.Color(170, 175, 182));
		    }
		}
		if (rVal == JFileChooser.CANCEL_OPTION) {
			if(!jTextFieldChosenFiles.getText().equals("")) {
				jButtonEncode.setEnabled(true);
				jButtonEncode.setBackground(new java.awt.Color(29, 100, 96));
				jButtonEncode.setForeground(new java.awt.Color(255, 255, 255));
			} else {
				jButtonEncode.setEnabled(false);
				jButtonEncode.setBackground(new java.awt.Color(212, 219, 227));
				jButtonEncode.setForeground(new java.awt.Color(170, 175, 182));
			}
		}
    }

    private void jButtonEncodeActionPerformed(java.awt.event.ActionEvent evt)
    {
		encodeClick();
	}

	private void jButtonGoBackActionPerformed(java.awt.event.ActionEvent evt)
    {
        this.frame.PanelCounter = 1;
        this.frame.ChangePanel();
    }

    private void encodeClick() {
    	
    	anonymizeType = getSelectedAnonymizationType(anonymizeType);

    	SetIsBusy(false);
		jProgressBar1.setIndeterminate(false);
    	    	
    	Thread thread = new Thread() {
	    	    public void run() {
					String sTextboxText = "Prüfung der Eingabedaten läuft..." + NEW_LINE + "Dies kann einige Minuten dauern, je nach Größe und Anzahl der Dateien.";
					jTextPane5.setText(sTextboxText);
		    		
		    		SetIsBusy(true);
		    		
	    			FileEncryptionPreparation fEncryption = new FileEncryptionPreparation(anonymizeType, jCheckBoxPerformanceAnalysis.isSelected(), jCheckBoxSaveToDefaultLocation.isSelected(), frame, mappingValues);
	    			
	    			// hier müssen die selektierten dateien mit vollständigem pfad kommen!
	    			File[] inputFiles = fileChooser.getSelectedFiles();
	    			Boolean acceptedByUser = fEncryption.prepareAndCheckFiles(inputFiles, true);
	    			
	    			if (acceptedByUser) {
	    				
	    				frame.toFront();

	    				// Bei § 21 entfällt der Hinweis auf eine längere Laufzeit
	    				sTextboxText = "Verarbeitung läuft..." + NEW_LINE;
	    				if (anonymizeType != AnonymizationParagraph.P21) {
	    					sTextboxText += "Dies kann einige Minuten dauern, je nach Größe und Anzahl der Dateien." + NEW_LINE;
	    				}
						jTextPane5.setText(sTextboxText);	    				
	    				
						List<File> gpgOutputFiles;
						gpgOutputFiles = fEncryption.encryptAllPossiblePackages(true);
												
						if (gpgOutputFiles == null || gpgOutputFiles.isEmpty()) {
							showResult(false, gpgOutputFiles);
						} else {
				            showResult(true, gpgOutputFiles);
						}

	    			} else { // User Hat nicht akzeptiert oder wollte abbrechen
	    				sTextboxText = "";
	    				jTextPane5.setText(sTextboxText);
	    			}
	    			
	    			SetIsNotBusy();
	    	    }
		};
		thread.start();		
    } // encodeClick Ende

    private ActionListener performActionChoosingDatatypeP21() {
    	return new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent evt) {
	        	jLabelChooseLocation.setText("Bitte wählen Sie einen oder mehrere Ordner mit je einem zu verschlüsselnden Datensatz:");
	    		fileChooser.setDialogTitle("Ordner mit zu verschlüsselnden Daten auswählen");
				jButtonEncode.setText("Pseudonymisieren & Verschlüsseln");
				jButtonEncode.setEnabled(false);
		    	jButtonEncode.setBackground(new java.awt.Color(212, 219, 227));
		    	jButtonEncode.setForeground(new java.awt.Color(170, 175, 182));
		    	fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				jTextFieldChosenFiles.setText("");
				jTextPane5.setText("Hinweis:" + NEW_LINE + "Sie können hier einen oder mehrere Ordner oder schon komprimierte Dateien (Endung .zip, .7z oder .rar) mit jeweils einem vollständigen\n§ 21-Datensatz auswählen.");
				if(VersionsInfo.EDITION_KEY == "DQS") {
					jCheckBoxPerformanceAnalysis.setVisible(false);             				
				} else {
		        	jCheckBoxPerformanceAnalysis.setVisible(true);             				
				}
				jCheckBoxPerformanceAnalysis.setSelected(false); 
		    	SetDataTypeChoosen();
            }
		};
    }

    private ActionListener performActionChoosingDatatypeP136() {
    	return new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent evt) {
	        	jLabelChooseLocation.setText("Bitte wählen Sie einen oder mehrere Ordner mit je einem zu verschlüsselnden Datensatz:");
	    		fileChooser.setDialogTitle("Ordner mit zu verschlüsselnden Daten auswählen");
				jButtonEncode.setText("Bereinigen & Verschlüsseln");
				jButtonEncode.setEnabled(false);
		    	jButtonEncode.setBackground(new java.awt.Color(212, 219, 227));
		    	jButtonEncode.setForeground(new java.awt.Color(170, 175, 182));
		    	fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				jTextFieldChosenFiles.setText("");
				jTextPane5.setText("Hinweis:" + NEW_LINE + "Sie können hier einen oder mehrere Ordner oder schon komprimierte Dateien (Endung .zip, .7z oder .rar) mit jeweils beliebig vielen\n§ 136-Exportdateien im Inhalt auswählen.\nBitte je ausgewähltem Ordner bzw. je komprimierter Datei nur Exporte für maximal ein IK und ein Auswertungsjahr verwenden.\nWir empfehlen, die Exportdateien mit allen Vorgängen eines Jahres + Überlieger aus dem Vorjahr mit gemeinsamem IK in einem Ordner abzulegen (ggf. in Unterordnern) und diesen auszuwählen.");
				jCheckBoxPerformanceAnalysis.setVisible(false);             				
		    	SetDataTypeChoosen();
            }
		};
    }

    private ActionListener performActionChoosingDatatypeSpiGes() {

    	return new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent evt) {
	        	jLabelChooseLocation.setText("Bitte wählen Sie einen oder mehrere Ordner mit je einem zu verschlüsselnden Datensatz:");
	    		fileChooser.setDialogTitle("Ordner mit zu verschlüsselnden Daten auswählen");
				jButtonEncode.setText("Bereinigen & Verschlüsseln");
				jButtonEncode.setEnabled(false);
		    	jButtonEncode.setBackground(new java.awt.Color(212, 219, 227));
		    	jButtonEncode.setForeground(new java.awt.Color(170, 175, 182));
		    	fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				jTextFieldChosenFiles.setText("");
				jTextPane5.setText("Hinweis:" + NEW_LINE + "Sie können hier einen oder mehrere Ordner oder schon komprimierte Dateien (Endung .zip, .7z oder .rar) mit jeweils einer SpiGes-Datendatei im Inhalt auswählen.");
				jCheckBoxPerformanceAnalysis.setVisible(false);             				
		    	SetDataTypeChoosen();
            }
		};
    }
 
    
    private ActionListener performActionChoosingDatatypeAndere() {
    	return new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent evt) {
	        	jLabelChooseLocation.setText("Bitte wählen Sie die Datei(en) aus, die Sie verschlüsseln möchten:");
	    		fileChooser.setDialogTitle("Zu verschlüsselnde Datei(en) auswählen");
				jButtonEncode.setText("Verschlüsseln");
				jButtonEncode.setEnabled(false);
		    	jButtonEncode.setBackground(new java.awt.Color(212, 219, 227));
		    	jButtonEncode.setForeground(new java.awt.Color(170, 175, 182));
		    	fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jTextFieldChosenFiles.setText("");
				jTextPane5.setText("Hinweis:" + NEW_LINE + "Sie können hier eine oder mehrere Dateien auswählen. Es wird je ausgewählter Datei eine verschlüsselte .gpg-Datei erzeugt.\nSollen mehrere Dateien in eine einzigen Datenlieferung einfließen, erstellen Sie bitte vorab ein Archiv (Endung .zip, .7z oder .rar) mit entsprechendem Inhalt und wählen Sie dieses zur Verschlüsselung aus.");
				jCheckBoxPerformanceAnalysis.setVisible(false);             				
		    	SetDataTypeChoosen();
            }
		};
    }
 
    private void showResult (boolean ready, List<File> gpgOutputFiles) {
    	
    	if (ready && gpgOutputFiles != null) {

			String strgAusgabe = "Die Verschlüsselung war erfolgreich." + NEW_LINE;
			String filePath, filePathAusgabe, partsCollection;
			List<String> filePathParts;
			for (File file : gpgOutputFiles) {
				filePath = file.getPath();
				filePath = filePath.replace("\\", "/");
				filePathAusgabe = "";
				partsCollection = "";
				// Lange Pfade werden an den Trennzeichen auf mehrere Zeilen umgebrochen
				if (filePath.length() > 75) {
					filePathParts = Arrays.asList(filePath.split("/"));
					for (String part : filePathParts) {
						if (filePathAusgabe.equalsIgnoreCase("")) {
							partsCollection = part; filePathAusgabe = part;
						} else {
							if (partsCollection.length() + part.length() < 75) {
								partsCollection += "/" + part; filePathAusgabe += "/" + part;
							} else {
							partsCollection = part; filePathAusgabe += "/" + NEW_LINE + part;
							}
						}
					}
					filePathAusgabe = filePathAusgabe.replace("/", "\\");
				} else {
					filePathAusgabe = filePath;				
				}
	    		strgAusgabe += "Die Datei " + NEW_LINE + "\"" + filePathAusgabe 
	    						+ "\" " + NEW_LINE + "wurde erstellt." + NEW_LINE;
			}
			if(VersionsInfo.EDITION_KEY == "DQS") {
				strgAusgabe += "Bitte übermitteln Sie diese an den DQS-IT-Dienstleister.";
			} else if (!WizardSettings.strgAktuellesProjekt.equalsIgnoreCase("EMAIL")) {
				strgAusgabe += "Bitte laden Sie diese über das Examplo Benchmark Portal hoch.";
			} else {
				strgAusgabe += "Bitte senden Sie diese per E-Mail an: datenservice@examplo.example" + NEW_LINE
							 + "Jedoch darf die Größe des Anhangs pro E-Mail 5 MByte nicht überschreiten! Sollte dies der Fall sein, setzen Sie sich bitte mit dem Examplo Datenservice wegen einer alternativen Übertragungsmöglichkeit in Verbindung. Vielen Dank!";
			}
            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
			addToTextBox(strgAusgabe, 0);
    	} else {
    		if(VersionsInfo.EDITION_KEY == "DQS") {
    			addToTextBox("Entschuldigung! Die Verschlüsselung war nicht erfolgreich." + NEW_LINE + "Bitte melden Sie sich beim DQS-IT-Dienstleister.", 0);
    		} else {
    			addToTextBox("Entschuldigung! Die Verschlüsselung war nicht erfolgreich." + NEW_LINE + "Bitte melden Sie sich beim Examplo Datenservice.", 0);
    		}
    	}
    }
	  
    public static void addToTextBox (String addText, int cutLastLines) {
		String currentText = jTextPane5.getText();
		String retainText = currentText;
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
        Object[] options = new Object[]{"Fortfahren", "Abbrechen"};
        int result = JOptionPane.showOptionDialog(null, theMessage, "Achtung",
                                                  JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                                  null, options, options[0]);
        return result;
    }
    
    
    private AnonymizationParagraph getSelectedAnonymizationType(AnonymizationParagraph anonymizeType) {
    	switch (jComboBoxChooseDatatype.getSelectedIndex()) {
        	default: anonymizeType = null; break;
			case 1: anonymizeType = AnonymizationParagraph.P21; break;
			case 2: anonymizeType = AnonymizationParagraph.P136; break;
			case 3: anonymizeType = AnonymizationParagraph.SpiGes; break;
			case 4: anonymizeType = AnonymizationParagraph.Andere; break;
        }    	
    	return anonymizeType;
    }
 
    public static final String NEW_LINE = System.getProperty("line.separator");
    private RoundedButtonImprv jButtonEncode;
    private RoundedButtonImprv jButtonGoBack;
    private RoundedButtonImprv jButtonSearch;
    private javax.swing.JCheckBox jCheckBoxPerformanceAnalysis;
    private javax.swing.JCheckBox jCheckBoxSaveToDefaultLocation;
    private javax.swing.JComboBox<String> jComboBoxChooseDatatype;
    private javax.swing.JLabel jLabelChooseLocation;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JLabel jTextChooseDatatype;
    private javax.swing.JTextField jTextFieldChosenFiles;
    private static javax.swing.JTextPane jTextPane5;
    
	@Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
    }

}
