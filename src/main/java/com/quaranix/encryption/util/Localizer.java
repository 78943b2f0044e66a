package com.quaranix.encryption.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.swing.UIManager;

/**
 * Centralized translation helper for the application.
 *
 * Language selection priority:
 * 1. VersionsInfo.LANGUAGE, if set
 * 2. "de" as fallback
 *
 * If a key is missing in the active language file,
 * the German fallback file is used.
 */
public final class Localizer {

    private static final String LOCALIZATION_DIR = "config/localization/";
    private static final String BASE_LANG = "de";

    private static final Properties activeProps;
    private static final Properties fallbackProps;

    static {
        String configuredLang = VersionsInfo.LANGUAGE;

        // This normalization is repeated in initializeUILocale and must stay the same there, or
        // messages and UI locale disagree.
        String normalizedLangCode = (configuredLang == null || configuredLang.trim().isEmpty())
                ? BASE_LANG
                : configuredLang.trim().toLowerCase();

        activeProps = loadProperties(normalizedLangCode);

        // Loading German again as its own fallback would add nothing. t() checks for null before
        // using the fallback.
        if (BASE_LANG.equals(normalizedLangCode)) {
            fallbackProps = null;
        } else {
            fallbackProps = loadProperties(BASE_LANG);
        }
    }

    private Localizer() {
    }

    /**
     * Loads a properties file for the given language code from the external
     * localization config directory.
     *
     * The file is read as UTF-8 so that special characters such as
     * umlauts are loaded correctly.
     */
    private static Properties loadProperties(String langCode) {
        Properties props = new Properties();

        String filePath = LOCALIZATION_DIR + "messages_" + langCode + ".properties";
        File file = new File(filePath);

        // A missing or unreadable file yields empty properties rather than an exception, so
        // lookups then fall through to the fallback or the key itself. The path is relative to the
        // working directory.
        if (file.exists()) {
            try (InputStreamReader reader = new InputStreamReader(
                    new FileInputStream(file),
                    StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException e) {
                System.err.println("[Localizer] Could not load: " + filePath + " - " + e.getMessage());
            }
        } else {
            System.err.println("[Localizer] File not found: " + file.getAbsolutePath());
        }

        return props;
    }

    /**
     * Returns a translated message for the given key.
     * Priority:
     * 1. active language file
     * 2. German fallback
     * 3. key itself
     */
    public static String t(String key) {
        String value = activeProps.getProperty(key);

        if (value == null && fallbackProps != null) {
            value = fallbackProps.getProperty(key);
        }

        if (value == null) {
            System.err.println("[Localizer] Missing key: " + key);
            return key;
        }

        return value;
    }

    /**
     * Translated message with positional placeholders {0}, {1}, {2}, ...
     */
    public static String tf(String key, Object... args) {
        String text = t(key);

        if (args != null) {
            // Placeholders are replaced in order, so argument text containing a later placeholder
            // is substituted too. For example, args ("a{1}", "b") turn "{0}" into "ab". A null
            // argument becomes "". Placeholders with no argument stay as written.
            for (int i = 0; i < args.length; i++) {
                String placeholder = "{" + i + "}";
                String replacement = (args[i] != null) ? args[i].toString() : "";
                text = text.replace(placeholder, replacement);
            }
        }

        return text;
    }

    /**
     * Aligns Java UI defaults with the configured language.
     */
    public static void initializeUILocale() {
        String configuredLang = VersionsInfo.LANGUAGE;

        String normalizedLangCode = (configuredLang == null || configuredLang.trim().isEmpty())
                ? BASE_LANG
                : configuredLang.trim().toLowerCase();

        Locale locale;
        switch (normalizedLangCode) {
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "de":
                locale = Locale.GERMAN;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            // Unknown codes still load messages_<code> for text but get a German UI locale.
            default:
                locale = Locale.GERMAN;
                break;
        }

        Locale.setDefault(locale);
        UIManager.put("FileChooser.acceptAllFileFilterText", "");
    }
}
