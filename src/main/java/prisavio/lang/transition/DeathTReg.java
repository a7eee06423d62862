/*
 * A transition whose flow from source to target is damped by the summed value of the states
 * referenced as "il2".
 */
package prisavio.lang.transition;

import prisavio.lang.StateChart;
import prisavio.lang.parameter.Constant;
import prisavio.lang.parameter.Reference;
import prisavio.lang.state.AbstractState;
import prisavio.lang.state.State;
import prisavio.lang.util.DelayedUpdate;

import java.util.ArrayList;
import java.util.List;

public final class DeathTReg extends AbstractTransition {

	private Constant deathRate, k2;

	private List<AbstractState> il2Producing;


	public DeathTReg() { }
	
	private DeathTReg(final State source, final State target, final Constant deathRate, final Constant k2, final List<AbstractState> il2Producing) {
		super(source, target);
		this.deathRate = deathRate;
		this.k2 = k2;
		this.il2Producing = il2Producing;
	}
	
	@Override
	protected void initialize(final StateChart stateChart, final State source, final State target, final List<Constant> constants, final List<Reference> references) {

		// Constants are looked up by name for this source and target pair. If either constant or
		// every il2 reference is missing, nothing is added and this pair gets no transition.
		this.deathRate = Constant.getConstant("deathRate", constants, source, target);
		this.k2 = Constant.getConstant("k2", constants, source, target);
		
		this.il2Producing = new ArrayList<AbstractState>();
		
		for(final Reference reference : references) {
			
			// Only references named exactly "il2" count; all others are ignored.
			if(reference.getName().equals("il2")) this.il2Producing.add(reference.getState());
			
		}
			
		if(this.deathRate == null || this.k2 == null || this.il2Producing.size() == 0) return;
		
		final DeathTReg transition = new DeathTReg(source, target, this.deathRate, this.k2, this.il2Producing);
		stateChart.addTransition(transition);

	}

	@Override
	public void compute(final StateChart stateChart) {
		
		double il2Value = 0;
		
		for(final AbstractState state : this.il2Producing) {
			il2Value += state.getValue();
		}
		
		// Example: deathRate 0.1, k2 2, source 50 and an il2 total of 3 give 0.1 * 2 * 50 / 5 = 2.
		// A larger il2 total lowers the rate.
		final double rate = this.deathRate.getValue() * this.k2.getValue() * this.source.getValue() / (this.k2.getValue() + il2Value);

		// The amount is queued on the chart rather than applied here, as a subtraction from source
		// and an equal addition to target.
		stateChart.addDelayedUpdate(new DelayedUpdate(this.source, DelayedUpdate.Action.SUBSTRACT, rate));
		stateChart.addDelayedUpdate(new DelayedUpdate(this.target, DelayedUpdate.Action.ADD, rate));
		
	}
	
}
