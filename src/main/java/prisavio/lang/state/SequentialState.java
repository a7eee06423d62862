/*
 * Builds a fixed-length chain of cohorts, each a separate copy parsed from the element's first
 * child. Every cohort is linked to the next one through its following-cohort field. Only cohort 0
 * may take an initial value, and the chain's value is the sum over all cohorts.
 */
package prisavio.lang.state;

import prisavio.lang.entity.Entity;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class SequentialState extends AbstractState {

	private final int MAX_COHORT;
	
	private final AbstractState[] COHORTS;
	
	private final boolean finiteDivision;

	
	protected SequentialState(final Entity entity, final Node node, final boolean canReceiveInitialValue) {

		if(node == null) throw new RuntimeException("Node is null");
		if(!node.hasChildNodes()) throw new RuntimeException("A SequentialState must one (and only one) child !");

		final NamedNodeMap NODE_MAP = node.getAttributes();
		
		if(NODE_MAP.getNamedItem("name") == null) throw new RuntimeException("\"name\" attribute missed");
		if(NODE_MAP.getNamedItem("maxCohort") == null) throw new RuntimeException("\"maxCohort\" attribute missed");
		// A non-numeric maxCohort throws NumberFormatException. A value of 0 passes and leaves the
		// chain empty, so getValue returns 0.
		if(Integer.valueOf(NODE_MAP.getNamedItem("maxCohort").getTextContent()) < 0) throw new RuntimeException("\"maxCohort\" is negative in " + node.getNodeName() + " tag");
		if(NODE_MAP.getNamedItem("finiteDivision") == null) throw new RuntimeException("\"finiteDivision\" attribute missed");
		
		this.name = NODE_MAP.getNamedItem("name").getTextContent();
		this.MAX_COHORT = Integer.valueOf(NODE_MAP.getNamedItem("maxCohort").getTextContent());
		// Boolean.valueOf gives true only for "true" in any letter case; any other text means
		// false.
		this.finiteDivision = Boolean.valueOf(NODE_MAP.getNamedItem("finiteDivision").getTextContent());
		
		this.COHORTS = new AbstractState[this.MAX_COHORT];

		// Only the first child is used as the template; any later children are ignored.
		final Node NODE_MODEL = node.getChildNodes().item(0);
		
		
		/*
		 * This loop runs backwards so that the following
		 * cohort of each cohort already exists when it is linked.
		 */
		
		for(int i = this.MAX_COHORT - 1; i >= 0; i--) {
			
			final AbstractState cohort;
			
			if(i == 0 && canReceiveInitialValue) {
				// Each parse call builds and registers its own copy, so the entity ends up holding
				// maxCohort states with the template's name.
				cohort = AbstractState.parse(entity, NODE_MODEL, true);
			}
			else {
				cohort = AbstractState.parse(entity, NODE_MODEL, false);
			}
			
			cohort.setNumCohort(i);
			
			// Example with maxCohort 3: cohorts are built in the order 2, 1, 0. Cohort 2 links to
			// itself, or to null when finiteDivision is true; cohort 1 links to 2 and cohort 0
			// links to 1.
			if(i == this.MAX_COHORT - 1) {
				
				if(!this.finiteDivision) {
					cohort.setFollowingCohort(cohort);
				}
				else {
					cohort.setFollowingCohort(null);
				}
				
			}
			else {
				cohort.setFollowingCohort(this.COHORTS[i + 1]);
			}
			
			this.COHORTS[i] = cohort;
		
		}
		
	}
	
	@Override
	public double getValue() {
		
		double value = 0;
		
		for(int i = 0; i < this.MAX_COHORT; i++) {
			
			value += this.COHORTS[i].getValue();
			
		}
		
		return value;
		
	}
	
	public final AbstractState[] getCohorts() {
		return this.COHORTS;
	}
	
}
