package com.quaranix.encryption.guidesign;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaranix.encryption.util.Localizer;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/*
 * Start wie CryptoWizard.main: Bestätigung -> Hauptmenü -> jeder Bildschirm und mit Zurück wieder ins Hauptmenü
 * */
class FrameNavigationTest {

   @Test
   void confirmLeadsToMenuAndEveryScreenReturnsToMenu() throws Exception {
      Localizer.initializeUILocale();
      AtomicReference<Frame> frame = new AtomicReference<>();
      SwingUtilities.invokeAndWait(() -> {
         frame.set(new Frame());
         frame.get().setVisible(true);
      });
      try {
         assertShown(frame.get(), ConfirmPanelMd.class);
         click(frame.get(), "confirm.button.continue");
         assertShown(frame.get(), MainMenuPanel2Md.class);

         Object[][] screens = {
            { "menu.button.keypair", KeyPairGeneratorPanel4Md.class, "keypair.button.back" },
            { "menu.button.encrypt", FileEncryptionPanel5Md.class, "encrypt.button.back" },
            { "menu.button.decrypt", FileDecryptionPanel6Md.class, "decrypt.button.back" },
            { "menu.button.linkage", DqsLinkageTabelleWindow.class, "keypair.button.back" },
            { "menu.button.depseudo", DepseudonymWindow.class, "keypair.button.back" } };
         for (Object[] screen : screens) {
            click(frame.get(), (String) screen[0]);
            assertShown(frame.get(), (Class<?>) screen[1]);
            click(frame.get(), (String) screen[2]);
            assertShown(frame.get(), MainMenuPanel2Md.class);
         }
      } finally {
         SwingUtilities.invokeAndWait(() -> frame.get().dispose());
      }
   }

   private static Stream<Component> components(Component component) {
      if (!(component instanceof Container container)) {
         return Stream.of(component);
      }
      return Stream.concat(Stream.of(component), Arrays.stream(container.getComponents()).flatMap(FrameNavigationTest::components));
   }

   private static void click(Frame frame, String textKey) throws Exception {
      String text = Localizer.t(textKey);
      SwingUtilities.invokeAndWait(() -> components(frame)
         .filter(c -> c instanceof AbstractButton button && text.equals(button.getText()) && button.isShowing())
         .map(AbstractButton.class::cast)
         .findFirst()
         .orElseThrow(() -> new AssertionError("no button \"" + text + "\" shown"))
         .doClick());
   }

   private static void assertShown(Frame frame, Class<?> screen) throws Exception {
      AtomicReference<Boolean> shown = new AtomicReference<>();
      SwingUtilities.invokeAndWait(() -> shown.set(components(frame).anyMatch(c -> c.getClass() == screen && c.isShowing())));
      assertTrue(shown.get(), screen.getSimpleName() + " is not shown");
   }
}
