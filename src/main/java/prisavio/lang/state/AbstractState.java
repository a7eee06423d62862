/*
 * Models an entity's states as a tree. Plain State leaves each hold a number. SequentialState and
 * CompositeState hold child states and report the sum of their children's values. Parsing is
 * recursive, and every state built, nested ones included, is registered with the entity.
 */
package prisavio.lang.state;

import prisavio.lang.entity.Entity;

import org.w3c.dom.Node;

public abstract class AbstractState {

	protected String name;
	
	protected int numCohort;
	
	protected AbstractState followingCohort;
	
	protected AbstractState() {}

	public static final AbstractState parse(final Entity entity, final Node node, final boolean canReceiveInitialValue) {
		
		if(node == null) throw new RuntimeException("Node is null");
		
		switch(node.getNodeName()) {
		
		case "State":
			AbstractState state = new State(node, canReceiveInitialValue);
			// Registration comes after construction, so a container's children are added to the
			// entity before the container itself.
			entity.addState(state);
			return state;
			
		case "SequentialState":
			state = new SequentialState(entity, node, canReceiveInitialValue);
			entity.addState(state);
			return state;
			
		case "CompositeState":
			state = new CompositeState(entity, node, canReceiveInitialValue);
			entity.addState(state);
			return state;
			
		default:
			throw new RuntimeException(node.getNodeName() + " isn't a valid node name");
		
		}
		
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final int getNumCohort() {
		return this.numCohort;
	}
	
	public final void setNumCohort(final int numCohort) {
		this.numCohort = numCohort;
	}
	
	public final AbstractState getFollowingCohort() {
		// A null link resolves to the state itself on first read, and that link is stored so later
		// reads agree.
		if(this.followingCohort == null) this.followingCohort = this;
		return this.followingCohort;
	}
	
	public final void setFollowingCohort(final AbstractState state) {
		this.followingCohort = state;
	}
	
	public abstract double getValue();
	
}
