package com.quaranix.encryption.guidesign;

import static com.quaranix.encryption.guidesign.ScreenTestSupport.answer;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.approve;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.field;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.onEdt;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.openChooser;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.openFromMainMenu;
import static com.quaranix.encryption.guidesign.ScreenTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaranix.encryption.util.FileUtilities;
import com.quaranix.encryption.util.Localizer;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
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

/* Key pair generation and decryption, through their screens and GnuPG (stubs/GnuPG) */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeyPairAndDecryptionTest {

	private static Frame frame;
	@TempDir
	static Path dir;

	@BeforeAll
	static void startFrame() throws Exception {
		frame = ScreenTestSupport.startFrame();
	}

	@Test
	@Order(1)
	void generatesKeyPairSavesItAndCopiesPublicKeyHome() throws Exception {
		KeyPairGeneratorPanel4Md panel = openFromMainMenu(frame, "menu.button.keypair", KeyPairGeneratorPanel4Md.class);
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
		JTextPane status = (JTextPane) field(panel, "jTextPane5");
		waitFor(() -> status.getText().equals(success) || status.getText().contains(Localizer.t("keypair.error.failedgeneral")), 300);
		assertEquals(success, status.getText());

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

		// pressed again, the screen asks before it overwrites the key pair it has just made
		SwingUtilities.invokeLater(((JButton) field(panel, "jButton5"))::doClick);
		answer(waitFor(ScreenTestSupport::showingDialog, 20), "dialog.button.cancel");
		assertEquals(success, status.getText());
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
		// a package whose name has no extension under the .gpg
		File letter = dir.resolve("brief").toFile();
		Files.writeString(letter.toPath(), "Rückmeldung ohne Archiv");
		File letterGpg = encryptTo(new File(FileUtilities.LOCAL_DIR_CONFIGURATION, "max_muster.pub"), letter);
		letter.delete();

		String result = decryptOnScreen(gpg, letterGpg);

		assertTrue(result.contains(Localizer.tf("decrypt.success.file", gpg.getAbsolutePath())), result);
		assertEquals("KH-internes-Kennzeichen;Pseudonym\n4711;P1\n", Files.readString(dir.resolve("paket/fall.csv")));
		assertEquals("Rückmeldung des Datenservice", Files.readString(dir.resolve("paket/bericht.txt")));
		assertTrue(result.contains(Localizer.tf("decrypt.success.file", letterGpg.getAbsolutePath())), result);
		assertTrue(result.contains(Localizer.t("decrypt.warning.decompressfailed")), result);
		assertEquals("Rückmeldung ohne Archiv", Files.readString(letter.toPath()));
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

	@Test
	@Order(4)
	void keyPairStaysInKeyringWhenSecretKeyExportFails() throws Exception {
		// a folder in the secret key file's place: gpg exports the public key, but not the secret one
		Files.createDirectories(Path.of(FileUtilities.LOCAL_DIR_CONFIGURATION, "eva_export.sec", "belegt"));
		KeyPairGeneratorPanel4Md panel = openFromMainMenu(frame, "menu.button.keypair", KeyPairGeneratorPanel4Md.class);
		onEdt(() -> {
			((JTextField) field(panel, "jTextField1")).setText("Eva Export");
			((JTextField) field(panel, "jTextField3")).setText("eva@klinikum.example");
			return null;
		});
		SwingUtilities.invokeLater(((JButton) field(panel, "jButton5"))::doClick);
		answer(waitFor(ScreenTestSupport::showingDialog, 20), "dialog.button.proceed");
		JTextPane status = (JTextPane) field(panel, "jTextPane5");
		waitFor(() -> status.getText().contains(Localizer.t("keypair.error.failedgeneral")) || status.getText().contains("eva_export.pub"), 300);
		assertTrue(status.getText().contains(Localizer.t("keypair.error.failedgeneral")), status.getText());

		String keyring = new File("stubs/GnuPG/keys").getAbsolutePath();
		Process list = new ProcessBuilder("gpg", "--homedir", keyring, "--batch", "--with-colons", "--list-secret-keys", "eva_export").start();
		String fingerprint = new String(list.getInputStream().readAllBytes()).lines().filter(line -> line.startsWith("fpr"))
			.map(line -> line.split(":")[9]).findFirst().orElse(null);
		assertEquals(0, list.waitFor());
		assertEquals(0, new ProcessBuilder("gpg", "--homedir", keyring, "--batch", "--yes", "--delete-secret-and-public-key", fingerprint)
			.inheritIO().start().waitFor());
	}

	private String decryptOnScreen(File... gpg) throws Exception {
		FileDecryptionPanel6Md panel = openFromMainMenu(frame, "menu.button.decrypt", FileDecryptionPanel6Md.class);
		approve(openChooser((JButton) field(panel, "jButton3")), gpg);
		JButton decrypt = (JButton) field(panel, "jButton5");
		waitFor(decrypt::isEnabled, 20);
		onEdt(() -> {
			decrypt.doClick();
			return null;
		});
		JTextPane status = (JTextPane) field(panel, "jTextPane5");
		waitFor(() -> decrypt.isEnabled() && !status.getText().startsWith(Localizer.t("decrypt.status.running")), 120);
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
}
