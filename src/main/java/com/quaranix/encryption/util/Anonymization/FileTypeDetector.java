package com.quaranix.encryption.util.Anonymization;

import java.nio.charset.StandardCharsets;

/**
 * Tells XML files from other files by their first non-blank content.
 */
public class FileTypeDetector {

    public enum FileType { XML, OTHER }

    public static FileType detect(byte[] content) {
        String text = new String(content, 0, Math.min(content.length, 1024), StandardCharsets.UTF_8);
        text = text.replace("\uFEFF", "").trim();
        return text.startsWith("<") ? FileType.XML : FileType.OTHER;
    }
}
