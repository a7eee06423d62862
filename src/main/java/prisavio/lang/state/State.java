/*
 * A leaf state holding one non-negative amount that transitions raise, lower or clear.
 */
package prisavio.lang.state;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class State extends AbstractState {

	private double value;
	
	
	protected State(final Node node, final boolean canReceiveInitialValue) {
		
		if(node == null) throw new RuntimeException("Node is null");
		
		final NamedNodeMap nodeMap = node.getAttributes();
		
		if(nodeMap.getNamedItem("name") == null) throw new RuntimeException("\"name\" attribute missed");
		
		this.name = nodeMap.getNamedItem("name").getTextContent();
		
		if(nodeMap.getNamedItem("value") != null && canReceiveInitialValue) {
			
			// Writing the test as a negated >= also rejects NaN. Without the flag or the
			// attribute, the value stays 0.
			if(!(Double.valueOf(nodeMap.getNamedItem("value").getTextContent()) >= 0)) throw new RuntimeException("\"value\" is negative in " + node.getNodeName() + " tag");
			
			this.value = Double.valueOf(nodeMap.getNamedItem("value").getTextContent());
			
		}

	}
	
	@Override
	public final double getValue() {
		return this.value;
	}
	
	public final void add(final double rate) {
		this.value += rate;
	}
	
	public final void substract(final double rate) {

		this.value -= rate;
		
		// Clamps at zero: a value of 2 minus 5 gives 0, not -3. add has no such bound.
		if(this.value < 0) this.value = 0;

	}
	
	public final void reset() {
		this.value = 0;
	}
	
}
