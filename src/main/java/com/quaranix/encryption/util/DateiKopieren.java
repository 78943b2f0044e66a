package com.quaranix.encryption.util;

import java.io.File;
import java.io.RandomAccessFile;

public class DateiKopieren {
   /**
    * Kopiert eine Datei in den spezifizierten Zielpfad.
    * Liefert true bei Erfolg, sonst false.
    */
   public boolean funcKopieren(String quellDatei, String zielDatei) {
      boolean kopiert = true;

      try {
         //Zieldatei
         File fZiel = new File(zielDatei);
         //falls Datei vorhanden, löschen
         if (fZiel.isFile() && fZiel.exists()) {
            // Mode "rw" does not truncate an existing file, and the loop below stops as soon as
            // the target is as long as the source. An old target therefore has to be removed
            // first.
            fZiel.delete();
         }

         try (RandomAccessFile datei = new RandomAccessFile(quellDatei, "r");
               RandomAccessFile neudatei = new RandomAccessFile(zielDatei, "rw")) {
            while (neudatei.length() < datei.length()) {
               // Copies one byte per call until both lengths match.
               neudatei.write(datei.read());
            }
         }
      } catch (Exception e) {
         System.out.println(Localizer.t("util.error.copy.failed"));
         System.out.println(e);
         kopiert = false;
      }
      //liefert true oder false 
      return kopiert;
   }
}
