/*
 * Groups the child states parsed from the element's children and reports their total as its own
 * value.
 */
package prisavio.lang.state;

import prisavio.lang.entity.Entity;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class CompositeState extends AbstractState {

	private final List<AbstractState> STATES;	

	
	protected CompositeState(final Entity entity, final Node node, final boolean canReceiveInitialValue) {
		
		if(node == null) throw new RuntimeException("Node is null");
		if(!node.hasChildNodes()) throw new RuntimeException("A CompositeState must have children !");

		final NamedNodeMap nodeMap = node.getAttributes();
		
		if(nodeMap.getNamedItem("name") == null) throw new RuntimeException("\"name\" attribute missed");

		this.name = nodeMap.getNamedItem("name").getTextContent();
		
		this.STATES = new ArrayList<AbstractState>();
		
		// Each child must be a State, SequentialState or CompositeState element, or parse throws.
		// Children get the initial-value flag unchanged.
		for(int i = 0; i < node.getChildNodes().getLength(); i++) {

			this.STATES.add(AbstractState.parse(entity, node.getChildNodes().item(i), canReceiveInitialValue));
		
		}
		
	}
	
	@Override
	public final double getValue() {
		
		// Example: children holding 3 and 4.5 give 7.5.
		double value = 0;
		
		for(final AbstractState state : this.STATES) {
		
			value += state.getValue();
		
		}
		
		return value;
		
	}
	
	/**
	 * Returns the live list itself, so changes made through it change this state's sum.
	 */
	public final List<AbstractState> getStates() {
		return this.STATES;
	}
	
}
