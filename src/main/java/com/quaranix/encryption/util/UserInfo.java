/*
 * Holds three strings set at construction and exposes them only through getters, with no setters
 * and no checks, so null values are kept as given.
 */
package com.quaranix.encryption.util;

public class UserInfo {
    private String ik;
    private String krankenhausname;
    private String mail;

    public UserInfo(String ik, String krankenhausname, String mail) {
        this.ik = ik;
        this.krankenhausname = krankenhausname;
        this.mail = mail;
    }

    public String getIk() {
        return ik;
    }

    public String getKrankenhausName() {
        return krankenhausname;
    }

    public String getMail() {
        return mail;
    }
}
