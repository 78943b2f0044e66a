/*
 * Builds the main menu panel: a stretched background image under a form with a read-only localized
 * hint above five full-width buttons. createMenuButton builds each button with the PanelCounter
 * value of its target screen. A click writes that value into the shared Frame and calls
 * ChangePanel. The enabled state and colours of all five buttons come from
 * FileUtilities.workingDirAccessible as read while the panel is built, so later changes to that
 * flag do not reach an existing panel.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

/*
 * Hauptmenü (PanelCounter = 1): je ein Knopf pro Bildschirm
 * */
public class MainMenuPanel2Md extends JPanel {

   /**
    * Frame read by the button listeners when a button is clicked.
    */
   private final Frame frame;
   private final Image backgroundImage;

   public MainMenuPanel2Md(Frame frame, Properties properties) {
      this.frame = frame;
      // Loaded once and reused for every repaint.
      backgroundImage = new ImageIcon(getClass().getResource("/images/SolventumBackground.png")).getImage();
      initComponents();
   }

   private void initComponents() {
      JPanel formPanel = new JPanel();
      formPanel.setBackground(new Color(246, 248, 250));

      // Read-only hint. Text can be selected, with light green marking the selection.
      JTextPane hintTextPane = new JTextPane();
      hintTextPane.setEditable(false);
      hintTextPane.setBorder(null);
      hintTextPane.setBackground(new Color(246, 248, 250));
      hintTextPane.setFont(new Font("Segoe UI", Font.PLAIN, 12));
      hintTextPane.setSelectionColor(new Color(144, 238, 144));
      hintTextPane.setText(Localizer.t("menu.hint"));

      // Lets a long hint scroll inside the fixed 50-pixel height set in the vertical group.
      JScrollPane hintScrollPane = new JScrollPane(hintTextPane);
      hintScrollPane.setBorder(null);

      // Targets in order: key pair 2, encrypt 3, decrypt 4, linkage 5, depseudonymization 6. These
      // numbers are what each button writes to PanelCounter.
      RoundedButtonImprv keyPairButton = createMenuButton("menu.button.keypair", 2);
      RoundedButtonImprv encryptButton = createMenuButton("menu.button.encrypt", 3);
      RoundedButtonImprv decryptButton = createMenuButton("menu.button.decrypt", 4);
      RoundedButtonImprv linkageButton = createMenuButton("menu.button.linkage", 5);
      RoundedButtonImprv depseudoButton = createMenuButton("menu.button.depseudo", 6);

      GroupLayout formLayout = new GroupLayout(formPanel);
      formPanel.setLayout(formLayout);
      // One leading-aligned column. Each button may grow to Short.MAX_VALUE, so all five take the
      // full column width, while the hint keeps its default sizing.
      formLayout.setHorizontalGroup(
         formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formLayout.createSequentialGroup()
               .addContainerGap()
               .addGroup(formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(hintScrollPane)
                  .addComponent(keyPairButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(encryptButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(decryptButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(linkageButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(depseudoButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
               .addContainerGap()));
      // The hint is fixed at 50 px, then 12 px, then five buttons fixed at 32 px, separated by
      // unrelated-component gaps.
      formLayout.setVerticalGroup(
         formLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(hintScrollPane, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
               .addGap(12, 12, 12)
               .addComponent(keyPairButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
               .addComponent(encryptButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
               .addComponent(decryptButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
               .addComponent(linkageButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
               .addComponent(depseudoButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
               .addContainerGap()));

      GroupLayout mainLayout = new GroupLayout(this);
      setLayout(mainLayout);
      mainLayout.setHorizontalGroup(
         mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addContainerGap()));
      // The form stays at its preferred height at the top, and the growable trailing gap takes up
      // any extra window height.
      mainLayout.setVerticalGroup(
         mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(formPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
   }

   /*
    * Knopf, der zum Bildschirm mit dem angegebenen PanelCounter wechselt;
    * ohne beschreibbares Arbeitsverzeichnis baut Frame diese Bildschirme nicht, dann ist er deaktiviert
    * */
   private RoundedButtonImprv createMenuButton(String textKey, int panelCounter) {
      RoundedButtonImprv button = new RoundedButtonImprv(Localizer.t(textKey));
      button.setFont(new Font("Segoe UI", Font.BOLD, 11));
      button.setCursor(new Cursor(Cursor.HAND_CURSOR));
      // The flag is read once here, for the enabled state and for the colour pair. A disabled
      // button gets grey background and text, so it looks different from the teal and white of an
      // active one.
      button.setEnabled(FileUtilities.workingDirAccessible);
      if (FileUtilities.workingDirAccessible) {
         button.setBackground(new Color(29, 100, 96));
         button.setForeground(Color.WHITE);
      } else {
         button.setBackground(new Color(212, 219, 227));
         button.setForeground(new Color(170, 175, 182));
      }
      // The lambda captures this call's panelCounter, so each button keeps its own target; for
      // example, the decrypt button always writes 4 before calling ChangePanel.
      button.addActionListener(event -> {
         frame.PanelCounter = panelCounter;
         frame.ChangePanel();
      });
      return button;
   }

   @Override
   protected void paintComponent(Graphics graphics) {
      // The image is painted after the default background and stretched to the current size. Child
      // components are painted afterwards on top of it.
      super.paintComponent(graphics);
      graphics.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
   }
}
