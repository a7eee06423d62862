package prisavio.lang.parameter;

import prisavio.lang.StateChart;
import prisavio.lang.entity.Entity;
import prisavio.lang.state.AbstractState;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Defines a reference to a cell state to use in the
 * guard of one or many transitions.
 * 
 * A reference is linked to one (and only one) State
 * among entities of the model and to a guard name but
 * may be used in many transitions. Transitions may define
 * a parameter with the same guard name : value of the
 * cell state is then used in guard calculation and
 * if a reference with the same name of that parameter
 * is found, transitions use a referenced cell state.
 *
 */
public final class Reference {
	
	/* Attributes */
	
	/**
	 * The name of the linked transition parameter (guard).
	 */
	private final String NAME;
	
	/**
	 * The referenced state.
	 */
	private final AbstractState STATE;
	
	
	/* Constructors */
	
	/**
	 * Creates a new reference.
	 * @param name The name of the parameter linked with the reference
	 * @param state The state linked with the reference
	 */
	private Reference(String name, AbstractState state) {
		this.NAME = name;
		this.STATE = state;
	}
	
	
	/* Methods */
	
	/**
	 * Parses the specified XML node and creates
	 * the parsed references if there is not error.
	 * @param node The reference node to parse
	 * @param stateChart The state-chart
	 * @return The parsed references
	 */
	public static final List<Reference> parse(Node node, StateChart stateChart) {
		if (node == null) {
			throw new RuntimeException("Node is null");
		} else if (node.getNodeName() != "Reference") {
			throw new RuntimeException("NodeName \"Reference\" was expected, got : " + node.getNodeName());
		}
		
		List<Reference> references = new ArrayList<>();
		String name;
		String stateName;
		String entityName;
		NamedNodeMap nodeMap = node.getAttributes();
		if (nodeMap.getNamedItem("name") ==  null) {
			throw new RuntimeException("\"name\" attribute missed");
		} else {
			name = nodeMap.getNamedItem("name").getTextContent();
			if (nodeMap.getNamedItem("entity") ==  null) {
				throw new RuntimeException("\"entity\" attribute missed");
			} else {
				entityName = nodeMap.getNamedItem("entity").getTextContent();
				// One reference is created per matching state in every instance of the named
				// entity, so a single Reference tag can yield many objects sharing the same name.
				List<Entity> entities = stateChart.getEntitiesByName(entityName);
				if (nodeMap.getNamedItem("state") ==  null) {
					throw new RuntimeException("\"state\" attribute missed");
				} else {
					stateName = nodeMap.getNamedItem("state").getTextContent();
					// When no entity or state matches, an empty list is returned without error.
					for (Entity entity : entities) {
						for (AbstractState state : entity.getStatesByName(stateName)) {
							references.add(new Reference(name, state));
						}
					}
				}
			}
		}
		return references;
	}
	
	
	/* Getters */
	
	public final String getName() {
		return this.NAME;
	}
	
	public final AbstractState getState() {
		return this.STATE;
	}
	
}
