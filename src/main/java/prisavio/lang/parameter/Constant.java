package prisavio.lang.parameter;

import prisavio.lang.state.State;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Defines a value for a transition variable.
 * 
 * A constant allows modeler to define a specific value
 * for a variable declared with the "Parameter" tag
 * if the variable is used by an outgoing transition
 * from a specified state of an entity and/or
 * if the variable is used by an ongoing transition
 * to a specified state of an entity.
 *
 */
public final class Constant {
	
	/* Attributes */
	
	/**
	 * The name of the transition parameter.
	 */
	private final String NAME;
	
	/**
	 * The value assumed by the specified parameter
	 * for the transitions that match with this
	 * Constant (if any).
	 */
	private final double VALUE;
	
	/**
	 * The name of the required source state
	 * (for an outgoing transition) OR "null"
	 * if the name of the source state does
	 * not have to be checked:
	 * source state name is a guard.
	 */
	private final String SOURCE_GUARD;
	
	/**
	 * The number of cohort of the required
	 * source state (for an outgoing transition).
	 * It is a guard value.
	 * Default value is equal to DEFAULT_NUM_COHORT.
	 */
	private final int SOURCE_NUM_COHORT;
	
	/**
	 * The name of the required target state
	 * (for an ongoing transition) OR "null"
	 * if the name of the target does not
	 * have to be checked.
	 */
	private final String TARGET_GUARD;
	
	/**
	 * The number of cohort of the required
	 * target state (for an ongoing transition).
	 * It is a guard value.
	 * Default value is equal to -1.
	 */
	private final int TARGET_NUM_COHORT;
	
	
	/* Static attributes */
	
	/**
	 * Default number of cohort of a source state.
	 */
	public static final int DEFAULT_NUM_COHORT = -1;
	
	
	/* Contructors */
	
	
	/**
	 * Creates a new constant with the specified
	 * name and value and computes the specified
	 * source and target guards.
	 * @param name The name of the parameter
	 * @param value The value of the parameter
	 * @param sourceGuard The name of the required
	 * source state or "null" if the name of the
	 * source state does not have to be checked
	 * @param sourceNumCohort The number of cohort
	 * of the required source state
	 * @param targetGuard The name of the required
	 * target state or "null" if the name of the
	 * target state does not have to be checked
	 * @param targetNumCohort The number of cohort
	 * of the required target state
	 */
	private Constant(String name, double value, String sourceGuard, int sourceNumCohort, String targetGuard, int targetNumCohort) {
		this.NAME = name;
		this.VALUE = value;
		this.SOURCE_GUARD = sourceGuard;
		this.SOURCE_NUM_COHORT = sourceNumCohort;
		this.TARGET_GUARD = targetGuard;
		this.TARGET_NUM_COHORT = targetNumCohort;
	}
	
	
	/* Methods */
	
	/**
	 * Parses the specified XML node and creates
	 * the parsed constant if there is not error.
	 * @param node The constant node to parse
	 * @return The parsed constant
	 */
	public static final Constant parse(Node node) {
		if (node == null) {
			throw new RuntimeException("Node is null");
		} else if (node.getNodeName() != "Constant") {
			throw new RuntimeException("NodeName \"Constant\" was expected, got : " + node.getNodeName());
		}
		
		String name = null;
		double value = 0;
		String sourceGuard = null;
		int sourceNumCohort = Constant.DEFAULT_NUM_COHORT;
		String targetGuard = null;
		// Both cohort guards default to DEFAULT_NUM_COHORT, meaning any cohort.
		int targetNumCohort = Constant.DEFAULT_NUM_COHORT;
		NamedNodeMap nodeMap = node.getAttributes();
		if (nodeMap.getNamedItem("name") ==  null) {
			throw new RuntimeException("\"name\" attribute missed");
		} else {
			name = nodeMap.getNamedItem("name").getTextContent();
			if (nodeMap.getNamedItem("value") ==  null) {
				throw new RuntimeException("\"value\" attribute missed");
			} else if (Double.valueOf(nodeMap.getNamedItem("value").getTextContent()) < 0) {
				throw new RuntimeException("\"value\" is negative in " + node.getNodeName() + " tag");
			} else {
				value = Double.valueOf(nodeMap.getNamedItem("value").getTextContent());
			}
		}
		
		// Unknown child tags, including whitespace text nodes, fall through the switch and are
		// ignored. A repeated guard tag overwrites the earlier one.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node subNode = node.getChildNodes().item(i);
			NamedNodeMap subNodeMap = subNode.getAttributes();
			switch (subNode.getNodeName()) {
			case "sourceGuard":
				if (subNodeMap.getNamedItem("state") ==  null) {
					throw new RuntimeException("\"state\" attribute missed");
				} else {
					sourceGuard = subNodeMap.getNamedItem("state").getTextContent();
					if (subNodeMap.getNamedItem("numCohortGuard") !=  null) {
						// Negative cohort guards are rejected, so -1 can only come from the
						// default and always means unchecked.
						if (Integer.valueOf(subNodeMap.getNamedItem("numCohortGuard").getTextContent()) < 0) {
							throw new RuntimeException("\"numCohortGuard\" is negative in " + subNode.getNodeName() + " tag");
						}
						sourceNumCohort = Integer.valueOf(subNodeMap.getNamedItem("numCohortGuard").getTextContent());
					}
				}
				break;
			case "targetGuard":
				if (subNodeMap.getNamedItem("state") ==  null) {
					throw new RuntimeException("\"state\" attribute missed");
				} else {
					targetGuard = subNodeMap.getNamedItem("state").getTextContent();
					if (subNodeMap.getNamedItem("numCohortGuard") !=  null) {
						if (Integer.valueOf(subNodeMap.getNamedItem("numCohortGuard").getTextContent()) < 0) {
							throw new RuntimeException("\"numCohortGuard\" is negative in " + subNode.getNodeName() + " tag");
						}
						targetNumCohort = Integer.valueOf(subNodeMap.getNamedItem("numCohortGuard").getTextContent());
					}
				}
				break;
			}
		}
		return new Constant(name, value, sourceGuard, sourceNumCohort, targetGuard, targetNumCohort);
	}
	
	/**
	 * Returns either the constant with the specified
	 * name and fitting defined guards (values of "null"
	 * and "DEFAULT_NUM_COHORT" are ignored) or
	 * "null" if there is no such a constant.
	 * @param constantName The name of the constant to get
	 * @param constants The list of constants of the program
	 * @param source The source state (for an outgoing transition)
	 * @param target The target state (for an ongoing transition)
	 * @return The corresponding constant
	 */
	public static Constant getConstant(String constantName, List<Constant> constants, State source, State target) {
		for (Constant constant : constants) {
			// A guard of null means no check on that side; when a name guard is set, a cohort
			// guard of DEFAULT_NUM_COHORT accepts any cohort. The first constant in list order
			// that matches wins. Example: a constant with sourceGuard "A", cohort -1 and no target
			// guard matches any transition leaving a state named "A".
			if ((constant.getSourceGuard() == null || (constant.getSourceGuard().equals(source.getName())
					&& (constant.getSourceNumCohort() == DEFAULT_NUM_COHORT || constant.getSourceNumCohort() == source.getNumCohort())))
					&& (constant.getTargetGuard() == null || (constant.getTargetGuard().equals(target.getName())
							&& (constant.getTargetNumCohort() == DEFAULT_NUM_COHORT || constant.getTargetNumCohort() == target.getNumCohort())))
							&& constant.getName().equals(constantName)) {
				return constant;
			}
		}
		// No matching constant; callers must handle null.
		return null;
	}
	
	
	/* Getters */
	
	public final String getName() {
		return this.NAME;
	}
	
	public final double getValue() {
		return this.VALUE;
	}
	
	public final String getSourceGuard() {
		return this.SOURCE_GUARD;
	}
	
	public final int getSourceNumCohort() {
		return this.SOURCE_NUM_COHORT;
	}
	
	public final String getTargetGuard() {
		return this.TARGET_GUARD;
	}
	
	public final int getTargetNumCohort() {
		return this.TARGET_NUM_COHORT;
	}
	
}
