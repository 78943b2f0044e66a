package com.quaranix.encryption.util;

import java.io.File;
import java.io.RandomAccessFile;

public class DateiKopieren {

    public boolean funcKopieren(String strgQuellDatei, String strgZielDatei) {
        boolean boolKopierenErfolgreich = true;
        try{
          File altdatei = new File(strgZielDatei);
          if (altdatei.isFile() && altdatei.exists()){
            altdatei.delete();
          }
          altdatei = null;

          RandomAccessFile datei = new RandomAccessFile(strgQuellDatei,"r");
          RandomAccessFile neudatei = new RandomAccessFile(strgZielDatei,"rw");

          while(neudatei.length()<datei.length()){
            neudatei.write(datei.read());
          }

          datei.close();
          neudatei.close();
          return boolKopierenErfolgreich;

       }catch(Exception e){
          System.out.println("Kopieren misslungen:");
          System.out.println(e);
          boolKopierenErfolgreich = false;
       }

       return boolKopierenErfolgreich;
    }

}
