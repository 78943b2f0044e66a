/*
 * Shows a modal dialog with a header text, an optional HTML body, a proceed button and a cancel
 * button, and reports which button was pressed. The constructor stores the owner and the
 * canContinue flag, then builds the components and the GroupLayout in initComponent, which uses
 * canContinue to decide whether the proceed button takes part in the layout. ShowAndRequestChoice
 * blocks in setVisible until a button listener sets userChoice and hides the dialog, and then
 * returns that value.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.Localizer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

public class OptionDialogPanel extends JDialog {

   /**
    * Starts false, so closing the window through its frame returns false from
    * ShowAndRequestChoice, because the close box disposes the dialog without touching this field.
    */
   private Boolean userChoice = false;
   private Boolean canContinue = true;
   /**
    * Used only for positioning and for raising the owner again. The implicit super() call builds
    * the dialog with no Swing owner of its own.
    */
   private Frame parentForm;
   private JScrollPane scrollPaneHeader;
   private JScrollPane scrollPaneText;
   private JTextPane textHeader;
   private JTextPane textPane;
   private RoundedButtonImprv btnConfirm;
   private RoundedButtonImprv btnCancel;

   public OptionDialogPanel(Frame owner, Boolean canContinue, String headerText) {
      this(owner, canContinue, headerText, null);
   }

   public OptionDialogPanel(Frame owner, Boolean canContinue, String headerText, String text) {
      this.parentForm = owner;
      // Must be assigned before initComponent, because horizontalButtonLayout reads it there. It
      // is unboxed there, so a null value throws.
      this.canContinue = canContinue;
      initComponent(text);
      // textHeader is created inside initComponent, so the header text can only be set after that
      // call.
      textHeader.setText(headerText);
      textHeader.setFont(new java.awt.Font("Segoe UI", Font.PLAIN, 11));
      getContentPane().setBackground(new java.awt.Color(246, 248, 250));
   }

   public Boolean ShowAndRequestChoice() {
      this.setLocationRelativeTo(this.parentForm);
      // Modality is set before setVisible so that setVisible(true) blocks until the dialog is
      // hidden. userChoice is read only after a button or the close box has ended that wait.
      this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      this.setVisible(true);
      return this.userChoice;
   }

   /**
    * Hiding rather than disposing ends the modal wait in ShowAndRequestChoice and keeps the built
    * components. The owner frame is then brought to the front, so parentForm must not be null
    * here.
    */
   private void setInVisible() {
      this.setVisible(false);
      this.parentForm.toFront();
   }

   private void initComponent(final String text) {

      int height = 0;

      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      Dimension dim = new Dimension();
      dim.setSize(600, 200);
      this.setMinimumSize(dim);

      this.setResizable(true);
      this.setTitle(Localizer.t("dialog.hint.title"));
      this.setIconImage(new ImageIcon(OptionDialogPanel.class.getResource("/images/home.png")).getImage());

      btnConfirm = new RoundedButtonImprv(Localizer.t("dialog.button.proceed"));
      btnConfirm.setBackground(new java.awt.Color(29, 100, 96));
      btnConfirm.setForeground(new java.awt.Color(255, 255, 255));
      btnConfirm.setCursor(new Cursor(Cursor.HAND_CURSOR));
      btnConfirm.setSelected(true);
      btnConfirm.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // Reacts only to events from this button. The result is set before hiding, because
            // hiding releases the blocked caller, which then reads userChoice.
            if (evt.getSource() == btnConfirm) {
               userChoice = true;
               setInVisible();
            }
         }
      });
      btnConfirm.setFont(new java.awt.Font("Segoe UI", Font.BOLD, 11));

      btnCancel = new RoundedButtonImprv(Localizer.t("dialog.button.cancel"));
      btnCancel.setBackground(new java.awt.Color(246, 248, 250));
      btnCancel.setForeground(new java.awt.Color(0, 0, 0));
      btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
      btnCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == btnCancel) {
               userChoice = false;
               setInVisible();
            }
         }
      });
      btnCancel.setFont(new java.awt.Font("Segoe UI", Font.BOLD, 11));

      scrollPaneHeader = new JScrollPane();
      scrollPaneText = new JScrollPane();
      textPane = new JTextPane();
      textHeader = new JTextPane();

      scrollPaneHeader.setBackground(new java.awt.Color(246, 248, 250));
      scrollPaneHeader.setBorder(null);
      scrollPaneHeader.setFocusable(false);
      scrollPaneHeader.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPaneHeader.setFont(new java.awt.Font("Segoe UI", Font.PLAIN, 11));
      textHeader.setFont(new java.awt.Font("Segoe UI", Font.PLAIN, 11));
      textHeader.setBackground(new java.awt.Color(246, 248, 250));
      textPane.setFont(new java.awt.Font("Segoe UI", Font.PLAIN, 11));
      textPane.setEditable(false);
      textPane.setMaximumSize(null);
      scrollPaneHeader.setViewportView(textHeader);

      scrollPaneText.setBackground(new java.awt.Color(246, 248, 250));
      scrollPaneText.setBorder(null);
      scrollPaneText.setCursor(new Cursor(Cursor.TEXT_CURSOR));
      scrollPaneText.setFocusable(false);
      scrollPaneText.setFont(new java.awt.Font("Segoe UI", Font.PLAIN, 11));
      textPane.setBackground(new java.awt.Color(246, 248, 250));

      textPane.setEditable(false);
      textPane.setMaximumSize(null);
      textPane.setName(""); // NOI18N
      scrollPaneText.setViewportView(textPane);

      // Without a body text the pane stays empty and height stays 0, so the text area can shrink
      // to nothing in the vertical layout.
      if (text != null) {
         // Estimates line count by splitting at "<br", "<tr>" and any line break, and keeps
         // trailing empty pieces because of the limit -1. Each piece gets 22 pixels, capped at
         // 400. For example, "a<br>b<br>c" yields three pieces and 66 pixels, while nineteen or
         // more pieces reach the 400 cap.
         String[] strings = text.split("<br|<tr>|\\r\\n|\\r|\\n", -1);
         height = Math.min(strings.length * 22, 400);
         // The content type is set before the text so that the text is parsed as HTML instead of
         // being shown as raw markup.
         textPane.setContentType("text/html");
         textPane.setText(text);
      }

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setAutoCreateContainerGaps(true);
      layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                  .addComponent(scrollPaneHeader, 50, getWidth(), getWidth())
                  .addComponent(scrollPaneText, 120, 120, getWidth())
                  .addGroup(horizontalButtonLayout(layout)));
      layout.setVerticalGroup(
            layout.createSequentialGroup()
                  .addComponent(scrollPaneHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(scrollPaneText, height, height, 400)
                  .addGap(20)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                  .addGap(25));

      pack();
   }

   private GroupLayout.SequentialGroup horizontalButtonLayout(GroupLayout layout) {
      // With canContinue, the two buttons sit in a row 200 pixels apart, each 180 to 300 pixels
      // wide. Otherwise the proceed button is disabled, hidden and given zero width, which leaves
      // only a fixed 180-pixel cancel button.
      if (canContinue) {
         return layout.createSequentialGroup()
               .addComponent(btnConfirm, 180, GroupLayout.PREFERRED_SIZE, 300)
               .addGap(200)
               .addComponent(btnCancel, 180, GroupLayout.PREFERRED_SIZE, 300);
      } else {
         btnConfirm.setEnabled(false);
         btnConfirm.setVisible(false);
         return layout.createSequentialGroup()
               .addComponent(btnConfirm, 0, 0, 0)
               .addComponent(btnCancel, 180, 180, 180);
      }
   }
}
