package com.quaranix.encryption.util;

public enum PackageStatus {
    CORRECT("Alle Dateien erkannt"),
    WARNING_NOT_FOUND_ENTGELTE("Nicht erkannt: Entgelte"),
    ERROR_NOT_FOUND("Nicht erkannt: "),
    ERROR_DUPLICATE("Doppelt: "),

    CORRECT_P136(" nutzbare Exportdateien erkannt"),
    CORRECT_P136_SINGLE("1 nutzbare Exportdatei erkannt"),
    CORRECT_SPIGES("SpiGes Datendatei erkannt"),
    ERROR_NOT_FOUND_P136("Keine nutzbaren Exportdateien erkannt"),
    ERROR_TOO_MANY_FILES_SPIGES("Zuviele Dateien pro Ordner gefunden. Es darf nur eine Datendatei eingelesen werden");

    private final String text;

    PackageStatus(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
