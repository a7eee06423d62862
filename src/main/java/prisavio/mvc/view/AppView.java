/*
 * Builds and immediately shows the main window: a fixed-size column of rows holding the XML and
 * driver path fields with their buttons, the step count, integration interval and time-unit
 * choice, a Simulate button, and the CSV path with a Display button. The inner panel assigns the
 * outer class's public component fields while it is being constructed, so every field is set once
 * the AppView constructor returns. The view registers no listeners itself, so any behaviour must
 * be attached to these fields from outside.
 */
package prisavio.mvc.view;

import prisavio.mvc.model.SimulationModel;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Main window of the application.
 */
public class AppView extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Public so code outside the view can read the inputs and attach listeners; each field stays
	 * null until MainPanel's constructor assigns it.
	 */
	public JTextField pathXMLTextField;
	public JButton browseXMLButton;
	public JTextField pathDriverTextField;
	public JButton browseDriverButton;
	public JButton deleteDriverButton;
	public JTextField durationTextField;
	public JTextField integrationTextField;
	public JComboBox<String> timeUnitComboBox;
	public JButton simulate;
	public JTextField pathCSVTextField;
	public JButton browseCSVButton;
	public JButton display;

	/**
	 * The content is built through MainPanel before pack(), so the window takes the panel's fixed
	 * 700x393 size; closing it exits the whole JVM.
	 */
	public AppView() {
		super();
		setTitle("Prisavio");
		setLayout(new FlowLayout());
		add(new MainPanel());
		pack();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	// Main panel
	private class MainPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * Preferred, minimum and maximum sizes are all set to these values, so the stacked rows
		 * cannot grow or shrink the panel.
		 */
		public static final int WIDTH = 700;
		public static final int HEIGHT = 393;

		private static final String pathXMLString = "Path of the XML file : ";
		private static final String pathDriverString = "Path of the driver file : ";
		private static final String browseString = "Browse...";
		private static final String deleteString = "Delete";
		private static final String stepsNumberString = "Number of time steps of the simulation : ";
		private static final String integrationInterval = "Integration time interval";
		private static final String simulateString = "Simulate";
		private static final String pathCSVString = "Path of the CSV file : ";
		private static final String displayString = "Display...";

		/**
		 * A non-static inner class, so it can assign AppView's fields directly; the page-axis
		 * BoxLayout stacks the rows top to bottom.
		 */
		public MainPanel() {
			super();
			Dimension size = new Dimension(WIDTH, HEIGHT);
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

			JLabel pathXMLLabel = new JLabel(pathXMLString);
			pathXMLTextField = new JTextField(30);
			pathXMLLabel.setLabelFor(pathXMLTextField);
			// Disabled, so the user cannot type a path here; the text has to be set with setText,
			// which still works on a disabled field.
			pathXMLTextField.setEnabled(false);
			browseXMLButton = new JButton(browseString);
			// Created with the XML row but placed in the driver row below, next to the driver's
			// Browse button.
			deleteDriverButton = new JButton(deleteString);
			JPanel xmlPathPanel = new JPanel();
			xmlPathPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			xmlPathPanel.add(pathXMLLabel);
			xmlPathPanel.add(pathXMLTextField);
			xmlPathPanel.add(browseXMLButton);

			JLabel pathDriverLabel = new JLabel(pathDriverString);
			pathDriverTextField = new JTextField(30);
			pathDriverLabel.setLabelFor(pathDriverTextField);
			pathDriverTextField.setEnabled(false);
			browseDriverButton = new JButton(browseString);
			JPanel driverPathPanel = new JPanel();
			driverPathPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			driverPathPanel.add(pathDriverLabel);
			driverPathPanel.add(pathDriverTextField);
			driverPathPanel.add(browseDriverButton);
			driverPathPanel.add(deleteDriverButton);

			add(xmlPathPanel);

			JLabel durationLabel = new JLabel(stepsNumberString);
			durationTextField = new JTextField(10);
			durationLabel.setLabelFor(durationTextField);
			JLabel integrationLabel = new JLabel(integrationInterval);
			integrationTextField = new JTextField(10);
			integrationLabel.setLabelFor(integrationTextField);

			// Filled with the toString of each TimeUnit constant in declaration order, so the
			// selected item is a String, not the enum constant.
			timeUnitComboBox = new JComboBox<>();
			for (SimulationModel.TimeUnit tu : SimulationModel.TimeUnit.values())
				timeUnitComboBox.addItem(tu.toString());

			JPanel simulationConfigPanel = new JPanel();
			simulationConfigPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			simulationConfigPanel.add(durationLabel);
			simulationConfigPanel.add(durationTextField);
			simulationConfigPanel.add(integrationLabel);
			simulationConfigPanel.add(integrationTextField);
			simulationConfigPanel.add(timeUnitComboBox);

			simulate = new JButton(simulateString);
			JPanel simulatePanel = new JPanel();
			simulatePanel.add(simulate);

			JLabel pathCSVLabel = new JLabel(pathCSVString);
			pathCSVTextField = new JTextField(30);
			pathCSVLabel.setLabelFor(pathCSVTextField);
			pathCSVTextField.setEnabled(false);
			browseCSVButton = new JButton(browseString);
			JPanel csvPathPanel = new JPanel();
			csvPathPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			csvPathPanel.add(pathCSVLabel);
			csvPathPanel.add(pathCSVTextField);
			csvPathPanel.add(browseCSVButton);

			display = new JButton(displayString);
			JPanel displayPanel = new JPanel();
			displayPanel.add(display);

			add(xmlPathPanel);

			// Resulting top-to-bottom order: XML path, driver path, simulation settings, Simulate,
			// CSV path, Display.
			add(driverPathPanel);

			add(simulationConfigPanel);

			add(simulatePanel);

			add(csvPathPanel);

			add(displayPanel);
		}
	}

}
