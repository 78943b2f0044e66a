package com.quaranix.encryption.guidesign;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class OptionDialogPanel extends JDialog {

	private Boolean userChoice = false;
	private Boolean canContinue = true;
	private java.awt.Frame parentForm;
	private JScrollPane scrollPaneHeader;
	private JScrollPane scrollPaneText;
	private JTextPane textHeader;
	private JTextPane textPane;
	private JButton btnOK;
	private JButton btnCancel;

	public OptionDialogPanel(java.awt.Frame parentForm, Boolean canContinue, String message) {
		this(parentForm, canContinue, message, null);
	}

	public OptionDialogPanel(java.awt.Frame parentComponent, Boolean canContinue, String message, String htmlMessage) {
		this.parentForm = parentComponent;
		this.canContinue = canContinue;

		initComponent(htmlMessage);

		textHeader.setText(message);
	}

	/**
	 * Diese Methode zeigt als Modal den Dialog / Panel an.
	 * 
	 * @return die Wahl des Benutzers
	 */
	public Boolean ShowAndRequestChoice() {
		setLocationRelativeTo(parentForm);
		setModalityType(ModalityType.APPLICATION_MODAL);
		setVisible(true);

		return userChoice;
	}

	private void setInVisible() {
		setVisible(false);
		this.parentForm.toFront();
	}

	/**
	 * Create the GUI. For thread safety, this method should be
	 * invoked from the event dispatch thread.
	 */
	private void initComponent(String htmlMessage) {
		// Title and Close Operation
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Dimension minimumSize = new Dimension();
		minimumSize.setSize(600, 200);
		setMinimumSize(minimumSize);
		setResizable(true);
		setTitle("Hinweis");

		// ICON
		Image iconImage = new ImageIcon(OptionDialogPanel.class.getResource("images/3MCryptoWizard.png")).getImage();
		setIconImage(iconImage);

		// BUTTON OK - ABORT
		btnOK = new JButton("Fortfahren");
		btnOK.setBackground(new java.awt.Color(123, 191, 141));
		btnOK.setForeground(new java.awt.Color(255, 255, 255));
		btnOK.setBorder(
				new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
		btnOK.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		btnOK.setSelected(true);
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == btnOK) {
					userChoice = true;
					setInVisible();
				}
			}
		});

		btnCancel = new JButton("Abbrechen");
		btnCancel.setBackground(new java.awt.Color(102, 102, 102));
		btnCancel.setForeground(new java.awt.Color(255, 255, 255));
		btnCancel.setBorder(
				new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
		btnCancel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == btnCancel) {
					userChoice = false;
					setInVisible();
				}
			}
		});

		// TEXT SETTINGS + COMPONENTS
		scrollPaneHeader = new JScrollPane();
		scrollPaneText = new JScrollPane();
		textPane = new JTextPane();
		textHeader = new JTextPane();

		scrollPaneHeader.setBackground(getBackground());
		scrollPaneHeader.setBorder(null);
		scrollPaneHeader.setFocusable(false);
		scrollPaneHeader.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		textHeader.setFont(new java.awt.Font("Tahoma", 0, 14));
		textHeader.setBackground(getBackground());
		textPane.setEditable(false);
		textPane.setMaximumSize(null);
		scrollPaneHeader.setViewportView(textHeader);

		scrollPaneText.setBackground(getBackground());
		scrollPaneText.setBorder(null);
		scrollPaneText.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		scrollPaneText.setFocusable(false);
		textPane.setBackground(getBackground());
		textPane.setEditable(false);
		textPane.setMaximumSize(null);
		textPane.setName("");
		scrollPaneText.setViewportView(textPane);
		int scrollPaneSize = 0;
		if (htmlMessage != null) {
			// height grows with the number of lines, capped at 400
			int messageLength = htmlMessage.split("<br|<tr>|\\r\\n|\\r|\\n", -1).length;
			scrollPaneSize = Math.min(messageLength * 22, 400);
			textPane.setContentType("text/html");
			textPane.setText(htmlMessage);
		}

		// Layout
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateContainerGaps(true);

		// create Horizontal Group
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(scrollPaneHeader, 50, this.getWidth(), this.getWidth())
				.addComponent(scrollPaneText, 120, 120, this.getWidth())
				.addGroup(horizontalButtonLayout(layout)));

		// create Vertical Group
		layout.setVerticalGroup(layout.createSequentialGroup()
				// Header
				.addComponent(scrollPaneHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE)

				// Text
				.addComponent(scrollPaneText, scrollPaneSize, scrollPaneSize, 400).addGap(20)

				// Buttons
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(btnOK, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))

				.addGap(25));

		pack();
	}

	private GroupLayout.SequentialGroup horizontalButtonLayout(GroupLayout layout) {
		if (canContinue) {
			return layout.createSequentialGroup().addComponent(btnOK, 180, GroupLayout.PREFERRED_SIZE, 300).addGap(200)
					.addComponent(btnCancel, 180, GroupLayout.PREFERRED_SIZE, 300);
		} else {
			btnOK.setEnabled(false);
			btnOK.setVisible(false);
			return layout.createSequentialGroup().addComponent(btnOK, 0, 0, 0).addComponent(btnCancel, 180, 180, 180);
		}
	}
}
