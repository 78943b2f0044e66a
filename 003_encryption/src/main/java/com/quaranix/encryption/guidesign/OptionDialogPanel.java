package com.quaranix.encryption.guidesign;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

public class OptionDialogPanel extends JDialog {

    private Boolean userChoice = false;
    private Boolean canContinue = true;

    private java.awt.Frame parentForm;

    public OptionDialogPanel(java.awt.Frame parentForm, Boolean canContinue, String message) {        
        this(parentForm, canContinue, message, null);        
    }

    public OptionDialogPanel(java.awt.Frame parentComponent, Boolean canContinue, String message, String htmlMessage) {
        this.parentForm = parentComponent;
        this.canContinue = canContinue;
        initComponent(htmlMessage);
        textHeader.setText(message);
        textHeader.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        getContentPane().setBackground(new Color(246, 248, 250));
    }

    public Boolean ShowAndRequestChoice() {
        
        this.setLocationRelativeTo(this.parentForm);
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.setVisible(true);
        
        return userChoice;
    }

    private void setInVisible() {
        this.setVisible(false);
        this.parentForm.toFront();
    }

    private void initComponent(String htmlMessage) {
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Dimension minimumSize = new Dimension();
        minimumSize.setSize(600, 200);
        this.setMinimumSize(minimumSize);
        this.setResizable(true);
        this.setTitle("Hinweis");
        
        Image iconImage = new ImageIcon(OptionDialogPanel.class.getResource("/images/home.png")).getImage();
        this.setIconImage(iconImage);

        btnConfirm = new RoundedButtonImprv("Fortfahren");
        btnConfirm.setBackground(new Color(29, 100, 96));
        btnConfirm.setForeground(new Color(255, 255, 255));
        btnConfirm.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnConfirm.setSelected(true);
        btnConfirm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == btnConfirm) {
                	userChoice = true;
                	setInVisible();
                }
            }
        });
        btnConfirm.setFont(new Font("Segoe UI", Font.BOLD, 11));

        btnCancel = new RoundedButtonImprv("Abbrechen");
        btnCancel.setBackground(new Color(246, 248, 250));
        btnCancel.setForeground(new Color(0, 0, 0));
        btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == btnCancel) {
                	userChoice = false;
                	setInVisible();
                }
            }
        });
        btnCancel.setFont(new Font("Segoe UI", Font.BOLD, 11));

        scrollPaneHeader = new JScrollPane();
        scrollPaneText = new JScrollPane();
        textPane = new JTextPane();
        textHeader = new JTextPane();

        scrollPaneHeader.setBackground(new Color(246, 248, 250));
        scrollPaneHeader.setBorder(null);
        scrollPaneHeader.setFocusable(false);
        scrollPaneHeader.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneHeader.setFont(new Font("Segoe UI", Font.PLAIN, 11));

        textHeader.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        textHeader.setBackground(new Color(246, 248, 250));
        textPane.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        textPane.setEditable(false);
        textPane.setMaximumSize(null);
        scrollPaneHeader.setViewportView(textHeader);

        scrollPaneText.setBackground(new Color(246, 248, 250));
        scrollPaneText.setBorder(null);
        scrollPaneText.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        scrollPaneText.setFocusable(false);
        scrollPaneText.setFont(new Font("Segoe UI", Font.PLAIN, 11));

        textPane.setBackground(new Color(246, 248, 250));
        textPane.setEditable(false);
        textPane.setMaximumSize(null);
        textPane.setName("");
        scrollPaneText.setViewportView(textPane);
                
        int scrollPaneSize = 0;
        if(htmlMessage != null) {

            int messageLength = htmlMessage.split("<br|<tr>|\\r\\n|\\r|\\n", -1).length;

            scrollPaneSize = Math.min(messageLength*22, 400);

            textPane.setContentType("text/html");  
            textPane.setText(htmlMessage);
        }  

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)

                .addComponent(scrollPaneHeader, 50, getWidth(), getWidth())
                .addComponent(scrollPaneText, 120, 120, getWidth())
                .addGroup(horizontalButtonLayout(layout)));

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scrollPaneHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(scrollPaneText, scrollPaneSize, scrollPaneSize, 400)
                .addGap(20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                )
                .addGap(25)
        );

        pack();
    }

    private GroupLayout.SequentialGroup horizontalButtonLayout(GroupLayout layout) {
        if(canContinue) {
        return layout.createSequentialGroup().addComponent(btnConfirm, 180, GroupLayout.PREFERRED_SIZE, 300 )
                .addGap(200).addComponent(btnCancel, 180, GroupLayout.PREFERRED_SIZE, 300);                
        }
        btnConfirm.setEnabled(false);
        btnConfirm.setVisible(false);
        return layout.createSequentialGroup()
                .addComponent(btnConfirm, 0, 0, 0 )
                .addComponent(btnCancel, 180, 180, 180 );        
    }

    private RoundedButtonImprv btnConfirm;
    private RoundedButtonImprv btnCancel;
    private JScrollPane scrollPaneHeader;
    private JScrollPane scrollPaneText;
    private JTextPane textHeader;
    private JTextPane textPane;
}
