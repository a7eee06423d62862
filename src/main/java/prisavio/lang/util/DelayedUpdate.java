/*
 * Records an addition or subtraction on a State and carries it out later, when apply is called.
 */
package prisavio.lang.util;

import prisavio.lang.state.State;
import prisavio.mvc.model.SimulationModel;

public class DelayedUpdate {

	private final State STATE;
	private final Action ACTION;
	private final double VALUE;
	
	public DelayedUpdate(State state, Action action, double value) {
		this.STATE = state;
		this.ACTION = action;
		this.VALUE = value;
	}
	
	public void apply() {
		
		switch(ACTION) {
		
			// The step is read when apply runs, not at construction; value 3 with step 0.5 adds
			// 1.5.
			case ADD : STATE.add(VALUE * SimulationModel.getIntegralStep());
				break;
				
			case SUBSTRACT : STATE.substract(VALUE * SimulationModel.getIntegralStep());
				break;
				
			default: throw new RuntimeException("Unhandled action : " + ACTION);
	}
		
	}
	
	public enum Action {
		ADD,
		SUBSTRACT;
	}
	
}
