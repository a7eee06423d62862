package prisavio.lang.entity;

import prisavio.lang.state.AbstractState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Defines an Entity.
 * 
 * An entity is a concrete instantiation of a CompositeState:
 * all entities own a separate set of states and children states
 * (including composite and sequential states).
 * 
 */
public class Entity {
	
	/* Static attributes */
	
	private static final int DEFAULT_NUMBER_OF_INSTANCE = 1;
	
	private static final int DEFAULT_ID_LENGTH = 5;
	
	
	/* Attributes */
	
	/**
	 * The name of the entity.
	 */
	private final String NAME;
	
	/**
	 * A unique ID for this entity.
	 */
	private final String ID;
	
	/**
	 * The states that compose this entity.
	 */
	private final List<AbstractState> STATES;
	
	
	/* Constructors */
	
	/**
	 * Creates a new entity.
	 * @param name The name of the entity
	 * @param id A unique ID of the entity
	 */
	private Entity(String name, String id) {
		this.NAME = name;
		this.ID = id;
		this.STATES = new ArrayList<>();
	}
	
	
	/* Methods */
	
	/**
	 * Parses the specified XML node and creates
	 * the parsed entities if there is not errors.
	 * @param node The entity node to parse
	 * @return The parsed entities
	 */
	public static List<Entity> parse(Node node) {
		if (node == null) {
			throw new RuntimeException("Node is null");
		} else if (node.getNodeName() != "Entity") {
			throw new RuntimeException("NodeName \"Entity\" was expected, got : " + node.getNodeName());
		} else if (!node.hasChildNodes()) {
			throw new RuntimeException("An entity node must contains others nodes (CompositeState, SequentialState and/or State)");
		}
		
		String name;
		int numberOfInstances;
		int idLength;
		NamedNodeMap nodeMap = node.getAttributes();
		if (nodeMap.getNamedItem("name") ==  null) {
			throw new RuntimeException("\"name\" attribute missed");
		} else {
			name = nodeMap.getNamedItem("name").getTextContent();
			numberOfInstances = Entity.DEFAULT_NUMBER_OF_INSTANCE;
			idLength = DEFAULT_ID_LENGTH;
			if (nodeMap.getNamedItem("numberOfInstances") != null) {
				// Only negative values are rejected; a non-numeric value throws
				// NumberFormatException.
				if (Integer.valueOf(nodeMap.getNamedItem("numberOfInstances").getTextContent()) < 0) {
					throw new RuntimeException("\"numberOfInstances\" is negative in " + node.getNodeName() + " tag");
				}
				numberOfInstances = Integer.valueOf(nodeMap.getNamedItem("numberOfInstances").getTextContent());
			}
			if (nodeMap.getNamedItem("idLength") != null) {
				// An idLength of 0 yields an empty ID, so only one instance can be made.
				if (Integer.valueOf(nodeMap.getNamedItem("idLength").getTextContent()) < 0) {
					throw new RuntimeException("\"idLength\" is negative in " + node.getNodeName() + " tag");
				}
				idLength = Integer.valueOf(nodeMap.getNamedItem("idLength").getTextContent());
			}
			if (numberOfInstances > Math.pow(2, idLength)) {
				throw new RuntimeException("\"numberOfInstances\" is greater than 2^idLength in " + node.getNodeName() + " tag");
			}
		}
		
		// The generator is seeded with 0, so every call to parse yields the same ID sequence, and
		// entities of different names can share IDs.
		Random random = new Random(0);
		List<String> ids = new ArrayList<>();
		List<Entity> entities = new ArrayList<>();
		// A numberOfInstances of 0 is accepted and returns an empty list.
		for (int numInstance = 0; numInstance < numberOfInstances; numInstance++) {
			StringBuilder id;
			// IDs are binary strings of idLength digits, so only 2^idLength distinct IDs exist;
			// with the default length of 5, at most 32 instances can be made.
			do {
				id = new StringBuilder();
				for (int i = 0; i < idLength; i++) {
					id.append(random.nextInt(2));
				}
			}
			while (ids.contains(id.toString()));
			
			// Creates a new instance of the Entity.
			ids.add(id.toString());
			Entity entity = new Entity(name, id.toString());
			// Every child node is passed to AbstractState.parse, including text nodes, and each
			// instance re-parses the same children so that it owns its own state objects.
			for (int numState = 0; numState < node.getChildNodes().getLength(); numState++) {
				AbstractState.parse(entity, node.getChildNodes().item(numState), true);
			}
			entities.add(entity);
		}
		return entities;
	}
	
	/* Getters */
	
	public final String getName() {
		return this.NAME;
	}
	
	public final String getId() {
		return this.ID;
	}
	
	/**
	 * Gets the states of this entity.
	 * @return The list of the states of the entity
	 */
	public final List<AbstractState> getStates() {
		// Returns the live list, so callers can change this entity's states.
		return this.STATES;
	}
	
	/**
	 * Gets the child states of this entity
	 * with the specified name.
	 * @param name The name of the states to retrieve
	 * @return A list of the found states
	 */
	public final List<AbstractState> getStatesByName(String name) {
		List<AbstractState> results = new ArrayList<>();
		// Matches only the entity's direct states list, comparing names with equals; an empty list
		// is returned when nothing matches.
		for (AbstractState state : this.STATES) {
			if (state.getName().equals(name)) {
				results.add(state);
			}
		}
		return results;
	}
	
	
	/* Setters */
	
	public final void addState(AbstractState state) {
		this.STATES.add(state);
	}
	
}
