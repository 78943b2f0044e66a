package com.quaranix.encryption.guidesign;

import static com.quaranix.encryption.guidesign.ScreenTestSupport.button;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.components;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quaranix.encryption.gui.WizardSettings;
import com.quaranix.encryption.util.Localizer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/*
 * Start wie CryptoWizard.main: Bestätigung -> Hauptmenü -> jeder Bildschirm und mit Zurück wieder ins Hauptmenü
 * */
class FrameNavigationTest {

   @Test
   void confirmLeadsToMenuAndEveryScreenReturnsToMenu() throws Exception {
      Frame frame = ScreenTestSupport.startFrame();
      try {
         assertShown(frame, ConfirmPanelMd.class);
         click(frame, "confirm.button.continue");
         assertShown(frame, MainMenuPanel2Md.class);

         Object[][] screens = {
            { "menu.button.keypair", KeyPairGeneratorPanel4Md.class, "keypair.button.back" },
            { "menu.button.encrypt", FileEncryptionPanel5Md.class, "encrypt.button.back" },
            { "menu.button.decrypt", FileDecryptionPanel6Md.class, "decrypt.button.back" },
            { "menu.button.linkage", DqsLinkageTabelleWindow.class, "keypair.button.back" },
            { "menu.button.depseudo", DepseudonymWindow.class, "keypair.button.back" } };
         for (Object[] screen : screens) {
            click(frame, (String) screen[0]);
            assertShown(frame, (Class<?>) screen[1]);
            click(frame, (String) screen[2]);
            assertShown(frame, MainMenuPanel2Md.class);
         }
      } finally {
         onEdt(() -> {
            frame.dispose();
            return null;
         });
      }
   }

   @Test
   void startsWhenSettingsLineIsMissingOrShort() throws Exception {
      Path settings = Path.of("config/properties.ini");
      byte[] original = Files.readAllBytes(settings);
      try {
         for (String content : new String[] { "Projekt;Mail;Schluesselname;Anzeigetitel\n", "Projekt;Mail;Schluesselname;Anzeigetitel\nEMAIL\n" }) {
            Files.writeString(settings, content);
            Frame frame = ScreenTestSupport.startFrame();
            onEdt(() -> {
               frame.dispose();
               return null;
            });
            assertEquals(content.endsWith("EMAIL\n") ? "EMAIL" : "", WizardSettings.strgAktuellesProjekt);
            assertEquals("", WizardSettings.strgAktuellerAnzeigeTitel);
         }
      } finally {
         Files.write(settings, original);
      }
   }

   private static void click(Frame frame, String textKey) throws Exception {
      onEdt(() -> {
         button(frame.getContentPane(), Localizer.t(textKey)).doClick();
         return null;
      });
   }

   private static void assertShown(Frame frame, Class<?> screen) throws Exception {
      assertEquals(1, (int) onEdt(() -> components(frame.getContentPane(), screen).size()), screen.getSimpleName() + " is not shown");
   }
}
