package prisavio.lang.driver;

import prisavio.lang.StateChart;
import prisavio.lang.entity.Entity;
import prisavio.lang.state.AbstractState;
import prisavio.lang.state.State;
import prisavio.lang.util.Configuration;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * PlannedUpdate defines changes on {@link State} for a specific time or period of time.
 * It comes from a CSV file filled like the following :
 * 
 * START_TIME (double),ENTITY_NAME (string),STATE_NAME (string),STATE_COHORT (int),ACTION (one of "ADD", "RESET" or "SUBSTRACT"),VALUE (double),LOOP_ACTION (ie is it repeated or not, boolean),TOTAL_ITERATION(int),DELAY(double),COEFFICIENT(double)
 * 
 */
public class PlannedUpdate {
	private enum Action {
		ADD, RESET, SUBSTRACT;
	}

	public static final Action ADD = Action.ADD;
	public static final Action RESET = Action.RESET;
	public static final Action SUBSTRACT = Action.SUBSTRACT;

	private final int DEFAULT_NUM_COHORT = -1;
	private final boolean DEFAULT_LOOP = false;
	private final int DEFAULT_MAX_ITERATION = -1;
	private final double DEFAULT_DELAY = 1.;
	private final double DEFAULT_COEFFICIENT = 1.;

	private final double START_TIME;
	private final State TARGET;
	private final Action ACTION;
	private final boolean LOOP;
	private final int MAX_ITERATION;
	private final double DELAY;
	private final double COEFFICIENT;

	private double lastValue;
	private int currentIteration;

	private PlannedUpdate(double startTime, State target, Action action, double value, boolean loop, int maxIteration,
			double delay, double coeff) {
		START_TIME = startTime;
		TARGET = target;
		ACTION = action;

		LOOP = loop;

		// -1 means no limit
		MAX_ITERATION = maxIteration == -1 ? -1 : maxIteration+1;
		DELAY = delay;
		COEFFICIENT = coeff;

		// Changed by COEFFICIENT after each application, so repeats scale geometrically: value 10
		// with coefficient 0.5 gives 10, 5, 2.5.
		lastValue = value;

		currentIteration = 0;
	}

	/**
	 * Parse the given file to generate a {@link List}<{@link PlannedUpdate}>.
	 * 
	 * @param path  To the CSV file.
	 * @param stateChart
	 * @return The list of {@link PlannedUpdate}
	 *
	 */
	public static List<PlannedUpdate> parseCSV(String path, StateChart stateChart) {
		List<PlannedUpdate> plannedUpdates = new ArrayList<PlannedUpdate>();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(path));
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Plain comma split with no quoting; lines need all ten fields or indexing fails.
				String[] values = line.split(String.valueOf(Configuration.CSV_SEPARATOR));
				// A line starting with # is skipped, as is one whose first field is empty.
				if(!values[0].equals("") && !values[0].substring(0,1).equals("#")){ // To escape comments and empty lines
					double startTime = Double.valueOf(values[0]);
					List<Entity> entities = stateChart.getEntitiesByName(values[1]);
					String targetName = values[2];
					int numCohort = Integer.valueOf(values[3]);

					Action action = Action.valueOf(values[4]);
					double value = Double.valueOf(values[5]);

					boolean loop = Boolean.valueOf(values[6]);
					int maxIteration = Integer.valueOf(values[7]);
					double delay = Double.valueOf(values[8]);
					double coeff = Double.valueOf(values[9]);
					
					for(Entity e : entities){
						List<AbstractState> targets = e.getStatesByName(targetName);
						for(AbstractState t :targets){
							if(t instanceof State){
								// A row matches only states with this exact cohort, and may create
								// several updates when many entities share the name.
								if(numCohort == t.getNumCohort()){
									plannedUpdates.add(new PlannedUpdate(startTime, (State)t, action, value, loop, maxIteration, delay, coeff));
								}
								
							}else{
								throw new Exception("Invalid Target, PlannedTransition must target a \"State\", got : "+t.getClass());
							}
						}
					}

				}
			}
			return plannedUpdates;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}catch (Exception e) {
			e.printStackTrace();
			// Any other failure, including a bad number, action or target, returns null.
			return null;
		} finally {
			// Closed here on every path, including the invalid target.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return plannedUpdates;
	}

	/**
	 * Verify the given time step (rectify if there is a small error) to apply the update if we have to.
	 * If the action is applied, we count the iteration and change the value with the coefficient.
	 * 
	 * @param timeStep of the current simulation.
	 *
	 */
	public void apply(double timeStep) {
		final double PRECISION = 1E-5;

		// An exact start-time match always applies, even beyond the limit. Repeats need LOOP, a
		// remaining count, and the time to be a multiple of DELAY within PRECISION; with start 2
		// and delay 3 it fires at 2, 5, 8.
		if(timeStep == START_TIME || ( timeStep >= START_TIME && LOOP && ( MAX_ITERATION == -1 || currentIteration < MAX_ITERATION ) && Math.abs(Math.IEEEremainder(timeStep-START_TIME, DELAY)) < PRECISION)){
			switch (ACTION) {
			case ADD:
				TARGET.add(lastValue);
				break;
			case RESET:
				TARGET.reset();
				break;
			case SUBSTRACT:
				TARGET.substract(lastValue);
				break;
			default:
				throw new RuntimeException(ACTION.toString()+" is an invalid action");
			}
			// Counted for every application, including the first at START_TIME.
			currentIteration++;
			lastValue *= COEFFICIENT;
		}
	}
}
