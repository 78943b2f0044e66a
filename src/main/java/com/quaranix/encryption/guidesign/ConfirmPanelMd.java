/*
 * Builds the start screen as a panel that paints a background image stretched to its own size and
 * lays a light grey form over it, holding the product name, the version, a read-only localized
 * hint and a continue button. The constructor stores the shared Frame, loads the image and then
 * builds the components. The only control flow is the button, which writes 1 into the Frame's
 * PanelCounter and then asks the Frame to change panel. Both the form and the outer panel use
 * GroupLayout, and the outer layout keeps the form at the top at its preferred height.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.Localizer;
import com.quaranix.encryption.util.VersionsInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

/*
 * Startbildschirm (PanelCounter = 0): Produktname, Version, Hinweis und Weiter zum Hauptmenü
 * */
public class ConfirmPanelMd extends JPanel {

   /**
    * Frame whose PanelCounter and ChangePanel drive the screen switch. It is read when the button
    * is clicked, not while the panel is built.
    */
   private final Frame frame;
   /**
    * Loaded once from the classpath and reused by every repaint, so painting never reloads the
    * file.
    */
   private final Image backgroundImage;

   public ConfirmPanelMd(Frame frame) {
      this.frame = frame;
      backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();
      // Runs after both fields are assigned, so the button listener created here always sees the
      // frame.
      initComponents();
   }

   private void initComponents() {
      JPanel formPanel = new JPanel();
      formPanel.setBackground(new Color(246, 248, 250));

      JLabel titleLabel = new JLabel(VersionsInfo.getProductName());
      titleLabel.setFont(new Font("Segoe UI", Font.BOLD, 16));

      JLabel versionLabel = new JLabel(VersionsInfo.getVersion());
      versionLabel.setFont(new Font("Segoe UI", Font.PLAIN, 12));

      JTextPane hintTextPane = new JTextPane();
      // Read-only, so the localized hint can be selected but not edited. The selection colour
      // below marks selected text.
      hintTextPane.setEditable(false);
      hintTextPane.setBorder(null);
      hintTextPane.setBackground(new Color(246, 248, 250));
      hintTextPane.setFont(new Font("Segoe UI", Font.PLAIN, 12));
      hintTextPane.setSelectionColor(new Color(144, 238, 144));
      hintTextPane.setText(Localizer.t("confirm.hint"));

      // The scroll pane lets hint text longer than the fixed 80-pixel height set in the vertical
      // group scroll instead of growing the form.
      JScrollPane hintScrollPane = new JScrollPane(hintTextPane);
      hintScrollPane.setBorder(null);

      RoundedButtonImprv continueButton = new RoundedButtonImprv(Localizer.t("confirm.button.continue"));
      continueButton.setBackground(new Color(29, 100, 96));
      continueButton.setForeground(Color.WHITE);
      continueButton.setFont(new Font("Segoe UI", Font.BOLD, 11));
      continueButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
      // Weiter zum Hauptmenü
      continueButton.addActionListener(event -> {
         // ChangePanel takes no argument, so the target screen reaches the Frame only through
         // PanelCounter, which has to be written before the call.
         frame.PanelCounter = 1;
         frame.ChangePanel();
      });

      GroupLayout formLayout = new GroupLayout(formPanel);
      formPanel.setLayout(formLayout);
      // One leading-aligned column between container gaps. Only the button is given
      // Short.MAX_VALUE as its maximum, so it stretches to the full column width while the labels
      // keep their text width.
      formLayout.setHorizontalGroup(
         formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formLayout.createSequentialGroup()
               .addContainerGap()
               .addGroup(formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(titleLabel)
                  .addComponent(versionLabel)
                  .addComponent(hintScrollPane)
                  .addComponent(continueButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
               .addContainerGap()));
      // Top to bottom: title, a related gap, version, 16 px, the hint fixed at 80 px, 12 px, and
      // the button fixed at 32 px.
      formLayout.setVerticalGroup(
         formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(titleLabel)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(versionLabel)
               .addGap(16, 16, 16)
               .addComponent(hintScrollPane, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
               .addGap(12, 12, 12)
               .addComponent(continueButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
               .addContainerGap()));

      GroupLayout mainLayout = new GroupLayout(this);
      setLayout(mainLayout);
      mainLayout.setHorizontalGroup(
         mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addContainerGap()));
      // The form keeps its preferred height. The trailing container gap may grow up to
      // Short.MAX_VALUE, so extra window height collects below the form instead of stretching it.
      mainLayout.setVerticalGroup(
         mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(formPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
   }

   @Override
   protected void paintComponent(Graphics graphics) {
      // The background is painted first and the image is stretched to the current size. Swing
      // paints children after paintComponent, so the form panel lands on top of the image.
      super.paintComponent(graphics);
      graphics.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
   }
}
