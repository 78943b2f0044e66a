package com.quaranix.encryption.gui;

/*
 * Settings of the running wizard, read by Frame.GetSettings from config/properties.ini
 * */
public class WizardSettings {

	public static String TITEL = "";
	public static String strgAktuellesProjekt = "";
	public static String strgAktuelleMailAdresse = "";
	public static String strgAktuellerSchluesselName = "";
	public static String strgAktuellerAnzeigeTitel = "";
}
