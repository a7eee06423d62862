package prisavio.lang;

import prisavio.lang.driver.Driver;
import prisavio.lang.entity.Entity;
import prisavio.lang.state.AbstractState;
import prisavio.lang.util.CSVWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The {@link Simulation} tells the simulator how the simulation will perform.
 * It asks to the specified {@link StateChart} to update all its processes and transition for each time step.
 * The simulation is driven by input parameters through a {@link Driver}.
 * 
 * 
 *
 */
public final class Simulation {

	private final StateChart stateChart;
	private final Driver driver;
	
	private final int TIME_MAX;
	/**
	 * 
	 * Creates a new Simulation.
	 *
	 */
	public Simulation(int time_max, String stateChartPath, String driverPath){
		// Number of time steps to simulate; one output row is written per step, after the initial
		// row.
		TIME_MAX = time_max;
		stateChart = new StateChart(stateChartPath);
		driver = new Driver(driverPath, stateChart);
	}
	
	public final void start(){

		CSVWriter csv = null;
		try {
			// The output file is named from the state chart, so charts sharing a name write to the
			// same target.
			csv = new CSVWriter(CSVWriter.SIMULATION, stateChart.getName());
			List<String> datas = new ArrayList<String>();
			List<Entity> entities = stateChart.getEntities();
			 
			// Headers
			for(Entity entity : entities){
				List<AbstractState> states = entity.getStates();
				for(AbstractState state : states){
					// Header order follows entities and then their states; the value rows below
					// use the same loop order so columns line up.
					datas.add(entity.getName() + "-" + entity.getId() + "-" + state.getName() + state.getNumCohort());
				}
			}
			csv.write(datas);
			datas = new ArrayList<String>();
			
			// Initial value
			for(Entity entity : entities){
				List<AbstractState> states = entity.getStates();
				for(AbstractState state : states){
					datas.add(String.valueOf(state.getValue()));
				}
			}
		    csv.write(datas);
			
			// Value during simulation
			for(double time=0.; time < TIME_MAX; time+=1.){
				
				stateChart.update();
				driver.update(time);
				
				datas = new ArrayList<String>();
				
				for(Entity entity : entities){
					List<AbstractState> states = entity.getStates();
					for(AbstractState state : states){
						datas.add(String.valueOf(state.getValue()));
					}
				}
				
			    csv.write(datas);
			}
		    
		    csv.flush();
		        
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new RuntimeException("Failed to write the CSV file");
		} finally {
			// Closed on every path, so a failed write does not keep the file open.
			if (csv != null) {
				try {
					csv.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
