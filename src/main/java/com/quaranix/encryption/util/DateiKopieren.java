package com.quaranix.encryption.util;

import java.io.File;
import java.io.RandomAccessFile;

public class DateiKopieren {
   /**
    * Kopiert eine Datei in den spezifizierten Zielpfad.
    * Liefert true bei Erfolg, sonst false.
    */
   public boolean funcKopieren(String quellDatei, String zielVerzeichnis) {
      boolean kopiert = true;

      try {
         //Zieldatei
         File fZiel = new File(zielVerzeichnis);
         //falls Datei vorhanden, löschen
         if (fZiel.isFile() && fZiel.exists()) {
            fZiel.delete();
         }

         try (RandomAccessFile ausgabeDatei = new RandomAccessFile(quellDatei, "r");
               RandomAccessFile in = new RandomAccessFile(zielVerzeichnis, "rw")) {
            while (in.length() < ausgabeDatei.length()) {
               var b = ausgabeDatei.read();
               in.write(b);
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
