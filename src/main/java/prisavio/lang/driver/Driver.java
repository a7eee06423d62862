package prisavio.lang.driver;

import prisavio.lang.StateChart;

import java.util.List;

/**
 * 
 *  The Driver applies the planned update at a given time.
 * 
 *
 */
public class Driver {
	private final List<PlannedUpdate> PLANNED_UPDATES;
	
	/**
	 * 
	 * Creates a new Driver.
	 * 
	 * @param path To a CSV file.
	 * @param stateChart To link
	 *
	 */
	public Driver(String path, StateChart stateChart){
		// May be null if the CSV held an invalid target, in which case update throws.
		PLANNED_UPDATES = PlannedUpdate.parseCSV(path, stateChart);
	}
	
	/**
	 * 
	 * Apply all planned updates for this time step.
	 * 
	 * @param timeStep of the current simulation.
	 *
	 */
	public void update(double timeStep){
		// Every planned update is checked each step and decides itself whether it is due.
		for(PlannedUpdate pUpdate : PLANNED_UPDATES){
			pUpdate.apply(timeStep);
		}
	}
}
