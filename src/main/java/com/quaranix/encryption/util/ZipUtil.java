/*
 * Writes local files into a new zip archive and extracts either the named entries or every entry
 * of an archive into a flat output folder. Both extract paths check each entry name with
 * checkEntryName before opening its output file. Output paths join the folder and the entry name
 * with a backslash.
 */
package com.quaranix.encryption.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
  public static void zip(String finalZipFile, String[] inFiles) throws IOException {
    // Passes the input paths as their own base names, so each entry's name is derived from its
    // source path.
    zip(finalZipFile, inFiles, inFiles);
  }

  /**
   * Precondition: baseNames needs at least as many items as inFiles, since entry i is named from
   * baseNames[i].
   */
  public static void zip(String finalZipFile, String[] inFiles, String[] baseNames)
      throws IOException {
    try (ZipOutputStream out =
        new ZipOutputStream(new BufferedOutputStream(new java.io.FileOutputStream(finalZipFile)))) {
      byte[] buf = new byte[512];
      int len;
      for (int i = 0; i < inFiles.length; i++) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(inFiles[i]))) {
          // The entry name comes from StringUtil.stripPath of the matching base name, not from the
          // input path.
          out.putNextEntry(new ZipEntry(StringUtil.stripPath(baseNames[i])));
          while ((len = in.read(buf, 0, 512)) != -1) {
            out.write(buf, 0, len);
          }
          out.flush();
        }
      }
    }
  }

  public static void unzip(String zipFile, Collection<?> files, String outputPath)
      throws IOException {
    // Elements must be Strings, or toArray throws ArrayStoreException.
    unzip(zipFile, files.toArray(new String[files.size()]), outputPath);
  }

  public static void unzip(String zipFile, String[] filesToExtract, String outputPath)
      throws IOException {
    try (ZipFile zf = new ZipFile(zipFile)) {
      Enumeration<? extends ZipEntry> e;
      ZipEntry entry;
      e = zf.entries();
      while (e.hasMoreElements()) {
        entry = e.nextElement();
        // Each archive entry is compared with every requested name. Entries with no match are
        // skipped, and a requested name that is absent produces no error.
        for (int i = 0; i < filesToExtract.length; i++) {
          if (entry.getName().equals(filesToExtract[i])) {
            // The name is checked only after it matches, before any output file is opened, so a
            // rejected entry writes nothing.
            checkEntryName(entry.getName());
            byte[] buffer = new byte[1024];
            try (java.io.InputStream in = zf.getInputStream(entry);
                java.io.BufferedOutputStream out =
                    new java.io.BufferedOutputStream(
                        new java.io.FileOutputStream(outputPath + "\\" + filesToExtract[i]))) {
              int count;
              while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
              }
            }
            // Stops after the first match, so a name requested twice is written only once per
            // entry.
            break;
          }
        }
      }
    }
  }

  public static void unzip(String zipFile, String outputPath) throws IOException {
    try (ZipFile zf = new ZipFile(zipFile)) {
      Enumeration<?> e;
      ZipEntry entry;
      e = zf.entries();
      while (e.hasMoreElements()) {
        entry = (ZipEntry) e.nextElement();
        // A rejected name throws and ends extraction, but files for earlier entries are already
        // written.
        checkEntryName(entry.getName());

        byte[] buffer = new byte[1024];
        try (java.io.InputStream in = zf.getInputStream(entry);
            java.io.BufferedOutputStream out =
                new java.io.BufferedOutputStream(
                    new java.io.FileOutputStream(outputPath + "\\" + entry.getName()))) {
          int count;
          while ((count = in.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
          }
        }
      }
    }
  }

  /**
   * Normalizes the name first, so "docs/../../x.txt" becomes "../x.txt" and is rejected, while
   * "a/../b.txt" becomes "b.txt" and passes. A name that is not a valid path is reported as an
   * IOException.
   */
  private static void checkEntryName(String name) throws IOException {
    Path p;
    try {
      p = Paths.get(name).normalize();
    } catch (InvalidPathException ex) {
      throw new IOException("Invalid zip entry name: " + name, ex);
    }
    // Path.startsWith compares whole name elements, so a name like "..data/x" is accepted and only
    // a leading ".." element fails.
    if (p.isAbsolute() || p.getRoot() != null || p.startsWith("..")) {
      throw new IOException("Zip entry is outside of the target directory: " + name);
    }
  }
}
