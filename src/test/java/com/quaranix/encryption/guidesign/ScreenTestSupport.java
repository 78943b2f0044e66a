package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.Localizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/*
 * Test helper: finds and drives the components of the program's screens on the Swing event thread
 * */
public final class ScreenTestSupport {

	private ScreenTestSupport() {}

	public static Frame startFrame() throws Exception {
		Localizer.initializeUILocale();
		return onEdt(() -> {
			Frame frame = new Frame();
			frame.setVisible(true);
			return frame;
		});
	}

	// opens a screen as a user does: main menu, then its button
	public static <T> T openFromMainMenu(Frame frame, String menuButtonKey, Class<T> screenType) throws Exception {
		return onEdt(() -> {
			frame.PanelCounter = 1;
			frame.ChangePanel();
			button(frame.getContentPane(), Localizer.t(menuButtonKey)).doClick();
			return components(frame.getContentPane(), screenType).get(0);
		});
	}

	// clicks a browse button and returns the file chooser it shows
	public static JFileChooser openChooser(AbstractButton browseButton) throws Exception {
		SwingUtilities.invokeLater(browseButton::doClick);
		return waitFor(ScreenTestSupport::showingFileChooser, 30);
	}

	public static void approve(JFileChooser chooser, File... files) throws Exception {
		onEdt(() -> {
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
			return null;
		});
		waitFor(() -> showingFileChooser() == null, 30);
	}

	public static AbstractButton button(Container container, String text) {
		return components(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst()
			.orElseThrow(() -> new AssertionError("no button " + text));
	}

	public static <T> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(components((Container) component, type));
			}
		}
		return found;
	}

	public static <T> T onEdt(Callable<T> action) throws Exception {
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

	// waits until the probe gives a value other than null or false
	public static <T> T waitFor(Callable<T> probe, int seconds) throws Exception {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < deadline) {
			T value = onEdt(probe);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the screen did not get there within " + seconds + " s");
	}

	public static OptionDialogPanel showingDialog() {
		for (Window window : Window.getWindows()) {
			if (window instanceof OptionDialogPanel && window.isShowing()) {
				return (OptionDialogPanel) window;
			}
		}
		return null;
	}

	// clicks the dialog's button with the text of this key
	public static void answer(OptionDialogPanel dialog, String textKey) throws Exception {
		onEdt(() -> {
			SwingUtilities.invokeLater(button(dialog.getContentPane(), Localizer.t(textKey))::doClick);
			return null;
		});
		waitFor(() -> showingDialog() == null, 20);
	}

	// a screen's component or value, read from its (private) field
	public static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static JFileChooser showingFileChooser() {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && !components(window, JFileChooser.class).isEmpty()) {
				return components(window, JFileChooser.class).get(0);
			}
		}
		return null;
	}
}
