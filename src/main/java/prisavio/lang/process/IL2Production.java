package prisavio.lang.process;

import prisavio.lang.StateChart;
import prisavio.lang.state.State;
import prisavio.lang.util.DelayedUpdate;

import java.util.Hashtable;
import java.util.List;

/**
 * Defines the production of IL2 by an IL2 maker state.
 *
 */
public final class IL2Production extends AbstractProcess {
	
	/* Attributes */
	
	/**
	 * The IL2 maker state.
	 */
	private State il2Maker;
	
	/**
	 * The IL2 state.
	 */
	private State il2;
	
	/**
	 * The IL2 production rate.
	 */
	private double rate;
	
	
	/* Constructors */
	
	/**
	 * Creates a new IL2Production.
	 */
	public IL2Production() {
		
	}
	
	/**
	 * Creates a new initialized IL2Production.
	 * @param il2Maker The IL2 maker state
	 * @param il2 The IL2 state
	 * @param rate The IL2 production rate
	 */
	private IL2Production(State il2Maker, State il2, double rate) {
		this.il2Maker = il2Maker;
		this.il2 = il2;
		this.rate = rate;
	}
	
	
	/* Methods */
	
	@Override
	protected void createProcess(StateChart stateChart, Hashtable<String, List<State>> inputsOuputs, Hashtable<String, Double> values) {
		List<State> il2Makers = null;
		List<State> il2s = null;
		double rate = 0;
		// containsKey is checked first because Hashtable.get returns null for a missing key, and
		// an unboxed null rate would throw.
		if (inputsOuputs.containsKey("il2Maker")) {
			il2Makers = inputsOuputs.get("il2Maker");
		} else {
			throw new RuntimeException("Input \"il2Maker\" missed in " + getClass() + " process");
		}
		if (inputsOuputs.containsKey("il2")) {
			il2s = inputsOuputs.get("il2");
		} else {
			throw new RuntimeException("Input \"il2\" missed in " + getClass() + " process");
		}
		if (values.containsKey("rate")) {
			rate = values.get("rate");
		} else {
			throw new RuntimeException("Value \"rate\" missed in " + getClass() + " process");
		}
		// One process is registered per maker and IL2 pair, so 2 makers and 3 IL2 states give 6
		// processes.
		for (State il2Maker : il2Makers) {
			for (State il2 : il2s) {
				stateChart.addProcess(new IL2Production(il2Maker, il2, rate));
			}
		}
	}
	
	@Override
	public void compute(StateChart stateChart) {
		// The amount is the maker's value times the rate, for example 10 times 0.5 gives 5. It is
		// queued as a delayed update so every process reads values from the same step before any
		// is changed.
		double amount = this.il2Maker.getValue() * this.rate;
		stateChart.addDelayedUpdate(new DelayedUpdate(this.il2, DelayedUpdate.Action.ADD, amount));
	}
	
}
