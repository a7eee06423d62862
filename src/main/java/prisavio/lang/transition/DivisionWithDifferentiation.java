/*
 * A transition in which source value leaves at rate times probability and arrives in the target
 * doubled.
 */
package prisavio.lang.transition;

import prisavio.lang.StateChart;
import prisavio.lang.parameter.Constant;
import prisavio.lang.parameter.Reference;
import prisavio.lang.state.State;
import prisavio.lang.util.DelayedUpdate;

import java.util.List;

public final class DivisionWithDifferentiation extends AbstractTransition {

	private Constant rate, probability;
	
	
	public DivisionWithDifferentiation() { }
	
	private DivisionWithDifferentiation(final State source, final State target, final Constant rate, final Constant probability) {
		super(source, target);
		this.rate = rate;
		this.probability = probability;
	}
	
	@Override
	protected void initialize(final StateChart stateChart, final State source, final State target, final List<Constant> constants, final List<Reference> references) {

		this.rate = Constant.getConstant("rate", constants, source, target);
		this.probability = Constant.getConstant("probability", constants, source, target);
		
		// Both rate and probability must be found for this pair; otherwise nothing is added to the
		// chart.
		if(this.rate == null || this.probability == null) return;
		
		final DivisionWithDifferentiation transition = new DivisionWithDifferentiation(source, target, this.rate, this.probability);
		stateChart.addTransition(transition);

	}

	@Override
	public void compute(final StateChart stateChart) {

		// The local rate shadows the field, and this.rate is the constant. Example: rate 0.2,
		// probability 0.5 and source 100 give 10.
		final double rate = this.rate.getValue() * this.probability.getValue() * this.source.getValue();
		
		stateChart.addDelayedUpdate(new DelayedUpdate(this.source, DelayedUpdate.Action.SUBSTRACT, rate));
		// The target gains twice what the source loses, 20 for the 10 above, so the combined total
		// grows by the amount moved.
		stateChart.addDelayedUpdate(new DelayedUpdate(this.target, DelayedUpdate.Action.ADD, 2 * rate));
		
	}
	
}
