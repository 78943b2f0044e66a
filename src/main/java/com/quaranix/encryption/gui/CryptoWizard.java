package com.quaranix.encryption.gui;

import com.quaranix.encryption.guidesign.Frame;
import com.quaranix.encryption.util.Localizer;

import javax.swing.SwingUtilities;

/*
 * Startklasse des Crypto Wizard
 * */
public class CryptoWizard {

   public static void main(String[] args) {
      Localizer.initializeUILocale();

      // Fenster auf dem Event-Dispatch-Thread erzeugen und anzeigen
      SwingUtilities.invokeLater(() -> new Frame().setVisible(true));
   }
}
