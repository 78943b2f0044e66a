package com.quaranix.encryption.guidesign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/* Jobs 2 and 7: key pair generation and decryption, through their screens and GnuPG (stubs/GnuPG) */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeyPairAndDecryptionTest {

	private static Frame frame;
	@TempDir
	static Path dir;

	@BeforeAll
	static void startFrame() throws Exception {
		Localizer.initializeUILocale();
		frame = onEdt(() -> {
			Frame f = new Frame();
			f.setVisible(true);
			return f;
		});
	}

	@Test
	@Order(1)
	void generatesKeyPairSavesItAndCopiesPublicKeyHome() throws Exception {
		KeyPairGeneratorPanel4Md panel = show(2, KeyPairGeneratorPanel4Md.class);
		onEdt(() -> {
			((JTextField) field(panel, "jTextField1")).setText("Max Muster");
			((JTextField) field(panel, "jTextField2")).setText("Klinikum Süd");
			JTextField mail = (JTextField) field(panel, "jTextField3");
			mail.setText("it@klinikum.example");
			mail.dispatchEvent(new KeyEvent(mail, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
			((JButton) field(panel, "jButton5")).doClick();
			return null;
		});
		String success = Localizer.tf("keypair.success.desktop.ds", "max_muster");
		assertEquals(success, awaitText((JTextPane) field(panel, "jTextPane5"), success, 300));

		File secretKey = new File(FileUtilities.LOCAL_DIR_CONFIGURATION, "max_muster.sec");
		assertTrue(Files.readString(secretKey.toPath()).startsWith("-----BEGIN PGP PRIVATE KEY BLOCK-----"));
		File publicKey = new File(FileUtilities.LOCAL_DIR_CONFIGURATION, "max_muster.pub");
		assertTrue(Files.readString(publicKey.toPath()).startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"));
		assertArrayEquals(Files.readAllBytes(publicKey.toPath()), Files.readAllBytes(Path.of(FileUtilities.USER_HOME, "max_muster.pub")));
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(FileUtilities.PROPERTIES_WIZARDS_XML)) {
			saved.load(in);
		}
		assertEquals(secretKey.getPath(), saved.getProperty("SecretKey"));
	}

	@Test
	@Order(2)
	void decryptsPackageForOwnKeyAndUnpacksIt() throws Exception {
		File zip = dir.resolve("paket.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("fall.csv"));
			out.write("KH-internes-Kennzeichen;Pseudonym\n4711;P1\n".getBytes());
			out.putNextEntry(new ZipEntry("bericht.txt"));
			out.write("Rückmeldung des Datenservice".getBytes("UTF-8"));
		}
		File gpg = encryptTo(new File(FileUtilities.LOCAL_DIR_CONFIGURATION, "max_muster.pub"), zip);
		zip.delete();

		String result = decryptOnScreen(gpg);

		assertTrue(result.contains(Localizer.tf("decrypt.success.file", gpg.getAbsolutePath())), result);
		assertEquals("KH-internes-Kennzeichen;Pseudonym\n4711;P1\n", Files.readString(dir.resolve("paket/fall.csv")));
		assertEquals("Rückmeldung des Datenservice", Files.readString(dir.resolve("paket/bericht.txt")));
	}

	@Test
	@Order(3)
	void packageForAnotherKeyEndsInFailureText() throws Exception {
		File other = dir.resolve("fremd.zip").toFile();
		Files.writeString(other.toPath(), "nicht für diesen Schlüssel");
		File gpg = encryptTo(new File("stubs/GnuPG/keys/datenservice-standin.gpg"), other);

		String result = decryptOnScreen(gpg);

		assertEquals(Localizer.t("decrypt.error.wrongkey.ds"), result);
	}

	private String decryptOnScreen(File gpg) throws Exception {
		FileDecryptionPanel6Md panel = show(4, FileDecryptionPanel6Md.class);
		JButton browse = (JButton) field(panel, "jButton3");
		SwingUtilities.invokeLater(browse::doClick);
		await(() -> panel.fileChooser.isShowing(), 20);
		onEdt(() -> {
			panel.fileChooser.setSelectedFiles(new File[] { gpg });
			panel.fileChooser.approveSelection();
			return null;
		});
		JButton decrypt = (JButton) field(panel, "jButton5");
		await(decrypt::isEnabled, 20);
		onEdt(() -> {
			decrypt.doClick();
			return null;
		});
		JTextPane status = (JTextPane) field(panel, "jTextPane5");
		await(() -> decrypt.isEnabled() && !status.getText().startsWith(Localizer.t("decrypt.status.running")), 120);
		return status.getText().trim();
	}

	private static File encryptTo(File publicKey, File input) throws Exception {
		Path home = Files.createTempDirectory(dir, "gnupg");
		File output = new File(input.getPath() + ".gpg");
		Process gpg = new ProcessBuilder("gpg", "--homedir", home.toString(), "--batch", "--trust-model", "always",
			"--recipient-file", publicKey.getAbsolutePath(), "-o", output.getPath(), "-e", input.getPath()).inheritIO().start();
		assertEquals(0, gpg.waitFor());
		return output;
	}

	private static <T> T show(int panelCounter, Class<T> type) throws Exception {
		return onEdt(() -> {
			frame.PanelCounter = panelCounter;
			frame.ChangePanel();
			return type.cast(find(frame.getContentPane(), type));
		});
	}

	private static Component find(Container container, Class<?> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			Component found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String awaitText(JTextPane pane, String expected, int seconds) throws Exception {
		await(() -> pane.getText().equals(expected) || pane.getText().contains(Localizer.t("keypair.error.failedgeneral")), seconds);
		return pane.getText();
	}

	private static void await(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!onEdt(condition) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static <T> T onEdt(Callable<T> action) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = action.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
