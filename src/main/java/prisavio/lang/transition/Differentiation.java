/*
 * A transition that moves a fraction of the source's value to the target on each compute call.
 */
package prisavio.lang.transition;

import prisavio.lang.StateChart;
import prisavio.lang.parameter.Constant;
import prisavio.lang.parameter.Reference;
import prisavio.lang.state.State;
import prisavio.lang.util.DelayedUpdate;

import java.util.List;

public final class Differentiation extends AbstractTransition {

	private Constant differentiationRate;
	
	
	public Differentiation() { }
	
	private Differentiation(final State source, final State target, final Constant differentiationRate) {
		super(source, target);
		this.differentiationRate = differentiationRate;
	}
	
	@Override
	protected void initialize(final StateChart stateChart, final State source, final State target, final List<Constant> constants, final List<Reference> references) {

		// No transition is added for this pair when its differentiationRate constant is missing.
		this.differentiationRate = Constant.getConstant("differentiationRate", constants, source, target);
		
		if(this.differentiationRate == null) return;
		
		final Differentiation transition = new Differentiation(source, target, this.differentiationRate);
		stateChart.addTransition(transition);

	}

	@Override
	public void compute(final StateChart stateChart) {
	
		// Linear in the source: a differentiationRate of 0.05 on a source of 200 gives 10.
		final double rate = this.differentiationRate.getValue() * this.source.getValue();
		
		// The amount is queued on the chart: 10 is subtracted from source and 10 is added to
		// target.
		stateChart.addDelayedUpdate(new DelayedUpdate(this.source, DelayedUpdate.Action.SUBSTRACT, rate));
		stateChart.addDelayedUpdate(new DelayedUpdate(this.target, DelayedUpdate.Action.ADD, rate));
		
	}

}
