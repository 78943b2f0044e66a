/*
 * Appends log messages and stack traces to a file, optionally echoing them to standard output as
 * well. The file is opened once in the constructor, and every overload forwards to one of the
 * two-argument methods, which skip a null message or exception. Callers should close the logger,
 * for example through try-with-resources, to release the file.
 */
package com.quaranix.encryption.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CryptoLogger implements AutoCloseable {

   PrintWriter writer;

   public CryptoLogger(String logFile) {
      this.writer = createLogFile(logFile);
   }

   public void logToFileAndOutput(String message) {
      logToFileAndOutput(message, null);
   }

   public void logToFile(String message) {
      logToFile(message, null);
   }

   public void logToFileAndOutput(Exception e) {
      logToFileAndOutput(null, e);
   }

   public void logToFile(Exception e) {
      logToFile(null, e);
   }

   public void logToFileAndOutput(String message, Exception e) {
      if (message != null) {
         System.out.println(message);
      }
      if (e != null) {
         e.printStackTrace(System.out);
      }
      logToFile(message, e);
   }

   /**
    * When the file could not be opened, the file part does nothing, while the console echo in
    * logToFileAndOutput still prints.
    */
   public void logToFile(String message, Exception e) {
      // Logdatei konnte nicht angelegt werden
      if (writer == null) {
         return;
      }
      if (message != null) {
         writer.println(message);
      }
      if (e != null) {
         e.printStackTrace(writer);
      }
   }

   private PrintWriter createLogFile(String logFile) {
      PrintWriter writer = null;
      try {
         // Opens the file in append mode with auto-flush, so each println reaches the file without
         // an explicit flush.
         writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)), true);
      } catch (IOException ioe) {
         System.err.println(logFile + " kann nicht geschrieben werden: " + ioe.toString());
      }
      return writer;
   }

   @Override
   public void close() throws Exception {
      if (writer != null) {
         writer.close();
      }
   }
}
