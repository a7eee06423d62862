/*
 * Builds the simulation model and the main window and ties them together with small inner classes.
 * Most of these write a widget's input into the model and also observe the model, copying its
 * value back into the widget. Because the model notifies every observer on any change, each
 * observer refreshes its own widget after every setter call that changes a value. Two buttons only
 * read the model: one starts a simulation, the other opens a display of the CSV path.
 */
package prisavio.mvc.controller;

import prisavio.lang.Simulation;
import prisavio.mvc.model.SimulationModel;
import prisavio.mvc.view.AppView;
import prisavio.mvc.view.DisplayView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class AppController {

	/*###############
	  ##  Fields   ##====================================================
	  ###############*/ 
	 
	private SimulationModel simulationModel;
	private AppView appView;
	
	/*###################
	  ##  Constructor  ##================================================
	  ###################*/
	
	public AppController() {
		
		simulationModel = new SimulationModel();
		appView = new AppView();
		
		UpdateXMLPath updateXMLPath = new UpdateXMLPath();
		simulationModel.addObserver(updateXMLPath);
		appView.browseXMLButton.addActionListener(updateXMLPath);
		
		UpdateDuration updateDuration = new UpdateDuration();
		simulationModel.addObserver(updateDuration);
		appView.durationTextField.addKeyListener(updateDuration);
	
		UpdateIntegralStep updateIntegralStep = new UpdateIntegralStep();
		simulationModel.addObserver(updateIntegralStep);
		appView.integrationTextField.addKeyListener(updateIntegralStep);

		UpdateTimeUnit updateTimeUnit = new UpdateTimeUnit();
		simulationModel.addObserver(updateTimeUnit);
		appView.timeUnitComboBox.addItemListener(updateTimeUnit);
		
		UpdateDriverPath updateDriverPath = new UpdateDriverPath();
		simulationModel.addObserver(updateDriverPath);
		appView.browseDriverButton.addActionListener(updateDriverPath);
		
		DeleteDriverPath deleteDriverPath = new DeleteDriverPath();
		simulationModel.addObserver(deleteDriverPath);
		appView.deleteDriverButton.addActionListener(deleteDriverPath);
		
		ActionSimulate actionSimulate = new ActionSimulate();
		appView.simulate.addActionListener(actionSimulate);
		
		UpdateCSVPath updateCSVPath = new UpdateCSVPath();
		simulationModel.addObserver(updateCSVPath);
		appView.browseCSVButton.addActionListener(updateCSVPath);
		
		ActionDisplay actionDisplay = new ActionDisplay();
		appView.display.addActionListener(actionDisplay);
		
		// Runs last so every observer is already registered; the forced notification fills each
		// widget with the model's starting values.
		simulationModel.init();
	}
	
	/*#######################
	  ##  Private Classes  ##============================================
	  #######################*/ 
	
	private class UpdateXMLPath implements Observer, ActionListener {

		public void actionPerformed(ActionEvent event) {
			
			JFileChooser fileChooser = new JFileChooser(new File(simulationModel.getXMLPath()));
			FileNameExtensionFilter filter = new FileNameExtensionFilter("XML", "xml");
			fileChooser.setFileFilter(filter);
			// A null parent centres the modal dialog on screen; any result but an approved choice,
			// such as cancelling, leaves the model as it was.
			int returnVal = fileChooser.showOpenDialog(null);
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// The setter notifies all observers, and update here then shows the new path;
				// choosing the same path again changes nothing.
				simulationModel.setXMLPath(fileChooser.getSelectedFile().getAbsolutePath());
		    }
		}

		public void update(Observable observable, Object arg) {
			appView.pathXMLTextField.setText(simulationModel.getXMLPath());
		}
	}
	
	private class UpdateDriverPath implements Observer, ActionListener {

		public void actionPerformed(ActionEvent event) {
			
			JFileChooser fileChooser = new JFileChooser(new File(simulationModel.getDriverPath()));
			FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV", "csv");
			fileChooser.setFileFilter(filter);
			int returnVal = fileChooser.showOpenDialog(null);
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				simulationModel.setDriverPath(fileChooser.getSelectedFile().getAbsolutePath());
		    }
		}

		public void update(Observable observable, Object arg) {
			appView.pathDriverTextField.setText(simulationModel.getDriverPath());
		}
	}
	
	private class DeleteDriverPath implements Observer, ActionListener {

		public void actionPerformed(ActionEvent event) {
			simulationModel.setDriverPath("");
		}

		public void update(Observable observable, Object arg) {
			appView.pathDriverTextField.setText(simulationModel.getDriverPath());	
		}
		
	}
	
	private class UpdateDuration implements Observer, KeyListener {

		public void update(Observable o, Object arg) {
			// Runs on every model change, not just duration changes, so the field is rewritten
			// with the model's count each time.
			appView.durationTextField.setText(String.valueOf(simulationModel.getNbrOfTimeSteps()));
		}

		public void keyPressed(KeyEvent event) {
			
		}

		public void keyReleased(KeyEvent event) {
			
			// Text that is not a whole number, such as 12a, falls back to DEFAULT_DURATION, 1. If
			// the model already holds 1 nothing is notified and the field keeps the odd text;
			// otherwise update rewrites it as 1.
			int duration = simulationModel.DEFAULT_DURATION;
			
			try {
				duration = Integer.valueOf(appView.durationTextField.getText());
			} catch (Exception e) {
				
			}
			
			simulationModel.setNbrOfTimeSteps(duration);
		}

		public void keyTyped(KeyEvent event) {
			
		}
		
	}
	
	private class UpdateIntegralStep implements Observer, KeyListener {

		/**
		 * Text that already reads as the model's value is kept as typed, such as "0." on the way
		 * to "0.5"; any other text is replaced by the value.
		 */
		public void update(Observable o, Object arg) {
			try {
				// Text that does not parse lands in the catch and falls through to the rewrite
				// below.
				if (Double.valueOf(appView.integrationTextField.getText()) == SimulationModel.getIntegralStep()) {
					return;
				}
			} catch (NumberFormatException e) {
				
			}
			appView.integrationTextField.setText(String.valueOf(SimulationModel.getIntegralStep()));			
		}

		public void keyPressed(KeyEvent event) {
			
		}

		public void keyReleased(KeyEvent event) {
			
			// Unparsable text sets the step to DEFAULT_INTEGRALSTEP, 1.0. Typing 0. gives 0.0, and
			// update then leaves the 0. in place.
			double integralStep = simulationModel.DEFAULT_INTEGRALSTEP;
			
			try {
				integralStep = Double.valueOf(appView.integrationTextField.getText());
			} catch (Exception e) {
				
			}
			
			simulationModel.setIntegralStep(integralStep);
		}

		public void keyTyped(KeyEvent event) {
			
		}
		
	}
	
	private class UpdateTimeUnit implements Observer, ItemListener {

		public void itemStateChanged(ItemEvent e) {
			// valueOf needs the selected item's text to match a TimeUnit name such as HOUR
			// exactly, or it throws IllegalArgumentException.
			simulationModel.setTimeUnit(SimulationModel.TimeUnit.valueOf(appView.timeUnitComboBox.getSelectedItem().toString()));
		}

		public void update(Observable observable, Object arg) {
			
			// An uneditable combo box only selects objects already in its list, so it is made
			// editable while the model's enum value is set, then locked again. If the selection
			// changes, itemStateChanged passes the same unit back and the setter's equality check
			// stops the loop.
			appView.timeUnitComboBox.setEditable(true);
			appView.timeUnitComboBox.setSelectedItem(simulationModel.getTimeUnit());
			appView.timeUnitComboBox.setEditable(false);
		}
		
	}
	
	private class ActionSimulate implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			int duration = simulationModel.getNbrOfTimeSteps();
			// Only the step count and the XML and driver paths are passed; the time unit and CSV
			// path are not handed over here, and the integral step stays readable through the
			// static getIntegralStep, as DelayedUpdate reads it.
			Simulation simulation = new Simulation(duration, simulationModel.getXMLPath(), simulationModel.getDriverPath());
			simulation.start();
		}
		
	}
	
	private class UpdateCSVPath implements Observer, ActionListener {

		public void actionPerformed(ActionEvent event) {
			
			JFileChooser fileChooser = new JFileChooser(new File(simulationModel.getCSVPath()));
			FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV", "csv");
			fileChooser.setFileFilter(filter);
			int returnVal = fileChooser.showOpenDialog(null);
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				simulationModel.setCSVPath(fileChooser.getSelectedFile().getAbsolutePath());
		    }
		}

		public void update(Observable observable, Object arg) {
			appView.pathCSVTextField.setText(simulationModel.getCSVPath());
		}
	}
	
	private class ActionDisplay implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// Each click builds a new DisplayView on the CSV path as it stands now.
			new DisplayView(simulationModel.getCSVPath());
		}
		
	}
	
}
