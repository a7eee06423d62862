package prisavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import prisavio.mvc.model.SimulationModel;
import prisavio.mvc.view.AppView;
import prisavio.mvc.view.DisplayView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window as {@link App} starts it, driven through its widgets.
 */
public class AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppView view;

	/**
	 * Starts the program as the jar does and finds its window.
	 */
	@Before
	public void start() throws Exception {
		// main can return before the window appears, so the window is polled for.
		App.main(new String[0]);
		view = showing(AppView.class);
	}

	/**
	 * Disposes every window: closing the main one would end the JVM.
	 */
	@After
	public void close() throws Exception {
		// Disposal runs on the event thread and is awaited, so the next test finds only its own
		// windows.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * The window shows the model's defaults.
	 */
	@Test
	public void opensWithTheModelDefaults() {
		assertEquals("Prisavio", view.getTitle());
		assertEquals("1", view.durationTextField.getText());
		assertEquals("1.0", view.integrationTextField.getText());
		assertEquals("HOUR", view.timeUnitComboBox.getSelectedItem().toString());
	}

	/**
	 * An approved XML file fills the path, a cancelled chooser keeps it.
	 */
	@Test
	public void browsesTheXMLModel() throws Exception {
		File model = folder.newFile("model.xml");
		JFileChooser chooser = browse(view.browseXMLButton, model, view.pathXMLTextField);
		assertArrayEquals(new String[] { "xml" }, ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions());

		JFileChooser cancelled = chooser(view.browseXMLButton);
		SwingUtilities.invokeAndWait(cancelled::cancelSelection);
		// until needs a non-null value, so this yields true only once the chooser has closed and
		// the field can be checked.
		until(() -> cancelled.isShowing() ? null : true);
		assertEquals(model.getAbsolutePath(), view.pathXMLTextField.getText());
	}

	/**
	 * An approved CSV file fills the driver's path, Delete empties it.
	 */
	@Test
	public void browsesAndDeletesTheDriver() throws Exception {
		File driver = folder.newFile("driver.csv");
		JFileChooser chooser = browse(view.browseDriverButton, driver, view.pathDriverTextField);
		assertArrayEquals(new String[] { "csv" }, ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions());

		SwingUtilities.invokeAndWait(view.deleteDriverButton::doClick);
		assertEquals("", view.pathDriverTextField.getText());
	}

	/**
	 * A number of steps is kept; text that is not an integer falls back to 1.
	 */
	@Test
	public void readsTheNumberOfTimeSteps() throws Exception {
		type(view.durationTextField, "007");
		// Any change of the model writes its values back into the fields.
		type(view.integrationTextField, "2");
		// Leading zeros are gone because the field shows the model's integer.
		assertEquals("7", view.durationTextField.getText());

		type(view.durationTextField, "seven");
		assertEquals("1", view.durationTextField.getText());
	}

	/**
	 * The interval typed one key at a time is stored and kept as typed; text that is not a
	 * number falls back to 1.0.
	 */
	@Test
	public void readsTheIntegrationInterval() throws Exception {
		// Each key releases on the growing text "0", "0." and "0.5"; if the field were rewritten
		// to "0.0" after "0.", the next key would give "0.05".
		SwingUtilities.invokeAndWait(() -> view.integrationTextField.setText(""));
		for (char key : "0.5".toCharArray()) {
			type(view.integrationTextField, view.integrationTextField.getText() + key);
		}
		assertEquals("0.5", view.integrationTextField.getText());
		assertEquals(0.5, SimulationModel.getIntegralStep(), 0);

		type(view.integrationTextField, "half");
		assertEquals(1.0, SimulationModel.getIntegralStep(), 0);
		assertEquals("1.0", view.integrationTextField.getText());
	}

	/**
	 * DAY picked in the list is stored, and the model writes it back.
	 */
	@Test
	public void picksTheTimeUnit() throws Exception {
		assertTrue(view.timeUnitComboBox.isShowing());
		SwingUtilities.invokeAndWait(() -> view.timeUnitComboBox.setSelectedItem("DAY"));
		type(view.durationTextField, "3");
		// "DAY" was picked as a string; after the write-back the item must equal the enum
		// constant.
		assertEquals(SimulationModel.TimeUnit.DAY, view.timeUnitComboBox.getSelectedItem());
	}

	/**
	 * Display opens a chart of the browsed CSV with one checkbox a column; values below one
	 * are plotted above the x axis.
	 */
	@Test
	public void displaysTheResultFile() throws Exception {
		File result = folder.newFile("result.csv");
		// Every value is below one.
		Files.writeString(result.toPath(), "A,B,C\n0.1,0.2,0.3\n0.2,0.1,0.05\n");
		browse(view.browseCSVButton, result, view.pathCSVTextField);

		SwingUtilities.invokeAndWait(view.display::doClick);
		DisplayView display = showing(DisplayView.class);
		List<String> names = new ArrayList<>();
		for (Component checkBox : components(display, JCheckBox.class)) {
			names.add(((JCheckBox) checkBox).getText());
		}
		// Sorted so the check does not depend on the order of the checkboxes.
		names.sort(null);
		assertEquals(List.of("A", "B", "C"), names);

		Component chart = display.getContentPane().getComponent(0);
		BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> chart.paint(image.getGraphics()));
		boolean dotAboveTheAxis = false;
		// Any pixel that is not white in this band counts as a plotted dot; getRGB throws if the
		// chart is smaller than 1000 by 485.
		for (int x = 75; x < 1000; x++) {
			for (int y = 30; y < 485; y++) {
				dotAboveTheAxis |= image.getRGB(x, y) != Color.WHITE.getRGB();
			}
		}
		assertTrue(dotAboveTheAxis);
	}

	/**
	 * Types text into a field as a key release does.
	 */
	private static void type(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			KeyEvent release = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED);
			// Listeners are called directly on the event thread, so the model has changed by the
			// time type returns.
			for (KeyListener listener : field.getKeyListeners()) {
				listener.keyReleased(release);
			}
		});
	}

	/**
	 * Approves a file in the chooser that a Browse button opens, and waits for its path in the field.
	 */
	private static JFileChooser browse(JButton button, File file, JTextField path) throws Exception {
		JFileChooser chooser = chooser(button);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// null keeps until polling while the path has not reached the field yet.
		until(() -> file.getAbsolutePath().equals(path.getText()) ? true : null);
		return chooser;
	}

	/**
	 * Clicks a Browse button and returns the chooser of the modal dialog that it opens.
	 */
	private static JFileChooser chooser(JButton browse) throws Exception {
		// invokeLater, not invokeAndWait: doClick blocks on the modal dialog until it closes, so
		// waiting for it would hang the test.
		SwingUtilities.invokeLater(browse::doClick);
		return (JFileChooser) components(showing(JDialog.class), JFileChooser.class).get(0);
	}

	/**
	 * Waits for a showing window of the given type.
	 */
	private static <T extends Window> T showing(Class<T> type) throws Exception {
		return until(() -> {
			for (Window window : Window.getWindows()) {
				// getWindows still lists hidden and disposed windows, hence the isShowing check.
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			return null;
		});
	}

	/**
	 * Waits up to ten seconds for a value that is not null.
	 */
	private static <T> T until(Supplier<T> value) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		T result;
		while ((result = value.get()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Polling happens on the test thread, not the event thread.
			Thread.sleep(10);
		}
		return result;
	}

	/**
	 * The components of a type inside a container, at any depth.
	 */
	private static List<Component> components(Container container, Class<?> type) {
		List<Component> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(component);
			} else if (component instanceof Container) {
				found.addAll(components((Container) component, type));
			}
		}
		return found;
	}
}
