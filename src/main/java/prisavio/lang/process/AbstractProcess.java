/*
 * Reads a Process XML element into two tables, then uses them to build the concrete processes.
 * Input and output children become lists of States under a name, and value children become
 * non-negative numbers under a name. The class attribute picks a subclass, which is created by
 * reflection and handed the tables through createProcess; that subclass then builds its own
 * instances and registers them on the state chart. States are found through the state chart's
 * entities at parse time, so the entities must already be on the state chart, or the lists come
 * out empty.
 */
package prisavio.lang.process;

import prisavio.lang.StateChart;
import prisavio.lang.entity.Entity;
import prisavio.lang.state.AbstractState;
import prisavio.lang.state.State;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Defines a process of the model.
 *
 */
public abstract class AbstractProcess {
	
	/* Constructors */
	
	/**
	 * Creates a new Process.
	 */
	protected AbstractProcess() {
		
	}
	
	
	/* Methods */
	
	/**
	 * Parses the specified XML node and creates
	 * the parsed process if there is not error.
	 * @param node The process node to parse
	 * @param stateChart The state-chart
	 */
	public static final void parse(Node node, StateChart stateChart) {
		if (node == null) {
			throw new RuntimeException("\"node\" is null");
		} else if (node.getNodeName() != "Process") {
			throw new RuntimeException("NodeName \"Process\" was expected, got : " + node.getNodeName());
		} else if (!node.hasChildNodes()) {
			throw new RuntimeException("A Process node must contains others nodes (parameters, etc.)");
		}
		
		// Holds only the simple class name; the package prefix is added when the class is loaded.
		String clazz;
		// Input and output lists share this one table, so an output with the same name as an input
		// replaces it.
		Hashtable<String, List<State>> inputsOuputs = new Hashtable<>();
		Hashtable<String, Double> values = new Hashtable<>();
		String name;
		String entityName;
		String stateName;
		double valueRate;
		NamedNodeMap nodeMap = node.getAttributes();
		if (nodeMap.getNamedItem("class") ==  null) {
			throw new RuntimeException("\"class\" attribute missed");
		} else {
			clazz = nodeMap.getNamedItem("class").getTextContent();
		}
		
		// Each child node must be input, output or value, text nodes included. Anything else
		// reaches the default branch and aborts the whole parse.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node subNode = node.getChildNodes().item(i);
			NamedNodeMap subNodeMap = subNode.getAttributes();
			switch (subNode.getNodeName()) {
			case "input":
				// Defaults give a range of 0 to unbounded, where -1 as the maximum means no upper
				// limit; the attributes can only narrow it.
				int minCohortGuard = 0;
				int maxCohortGuard = -1;
				if (subNodeMap.getNamedItem("name") ==  null) {
					throw new RuntimeException("\"name\" attribute missed in " + subNode.getNodeName() + " tag");
				} else {
					name = subNodeMap.getNamedItem("name").getTextContent();
					
					if (subNodeMap.getNamedItem("entity") ==  null) {
						throw new RuntimeException("\"entity\" attribute missed in " + subNode.getNodeName() + " tag");
					} else {
						entityName = subNodeMap.getNamedItem("entity").getTextContent();
						if (subNodeMap.getNamedItem("state") ==  null) {
							throw new RuntimeException("\"state\" attribute missed in " + subNode.getNodeName() + " tag");
						} else {
							stateName = subNodeMap.getNamedItem("state").getTextContent();
							
							if (subNodeMap.getNamedItem("minCohortGuard") !=  null) {
								// Integer.valueOf throws NumberFormatException on non-numeric
								// text, so bad attributes also fail the parse, just with a
								// different exception.
								if (Integer.valueOf(subNodeMap.getNamedItem("minCohortGuard").getTextContent()) < 0) {
									throw new RuntimeException("minCohortGuard is negative in " + subNode.getNodeName() + " tag");
								}
								minCohortGuard = Integer.valueOf(subNodeMap.getNamedItem("minCohortGuard").getTextContent());
							}
							if (subNodeMap.getNamedItem("maxCohortGuard") !=  null) {
								if (Integer.valueOf(subNodeMap.getNamedItem("maxCohortGuard").getTextContent()) < 0) {
									throw new RuntimeException("maxCohortGuard is negative in " + subNode.getNodeName() + " tag");
								}
								maxCohortGuard = Integer.valueOf(subNodeMap.getNamedItem("maxCohortGuard").getTextContent());
							}
							// Only checked when a maximum is given. For example, min 3 with max 1
							// throws, while min 3 with no max keeps every cohort from 3 upward.
							if (maxCohortGuard != -1 && minCohortGuard > maxCohortGuard) {
								throw new RuntimeException("minCohortGuard is greater than maxCohortGuard");
							}
							
							List<State> subInputsOutputs = new ArrayList<>();
							// All instances of the named entity are searched. With three instances
							// that each have one matching state in range, the list gets three
							// States.
							List<Entity> entities = stateChart.getEntitiesByName(entityName);
							for (Entity entity : entities) {
								for (AbstractState state : entity.getStatesByName(stateName)) {
									// A state with cohort 2 passes for min 0 and max 2 but fails
									// for min 3. With max -1 only the lower bound applies.
									if (state.getNumCohort() >= minCohortGuard
											&& (maxCohortGuard == -1 || state.getNumCohort() <= maxCohortGuard)) {
										// Only plain States are kept. A matching composite or
										// sequential state fails the parse rather than being
										// skipped.
										if (state instanceof State) {
											subInputsOutputs.add((State)state);
										} else {
											throw new RuntimeException("Process inputs must be instance of \"State\"");
										}
									}
								}
							}
							// An empty list is stored as is when nothing matches. Whether that is
							// an error is left to the subclass.
							inputsOuputs.put(name, subInputsOutputs);
						}
					}
				}
				break;
			case "output":
				// These locals are declared in the input case and share the switch scope, but they
				// are not initialised when control jumps here, so they must be set again.
				minCohortGuard = 0;
				maxCohortGuard = -1;
				if (subNodeMap.getNamedItem("name") ==  null) {
					throw new RuntimeException("\"name\" attribute missed in " + subNode.getNodeName() + " tag");
				} else {
					name = subNodeMap.getNamedItem("name").getTextContent();
					
					if (subNodeMap.getNamedItem("entity") ==  null) {
						throw new RuntimeException("\"entity\" attribute missed in " + subNode.getNodeName() + " tag");
					} else {
						entityName = subNodeMap.getNamedItem("entity").getTextContent();
						if (subNodeMap.getNamedItem("state") ==  null) {
							throw new RuntimeException("\"state\" attribute missed in " + subNode.getNodeName() + " tag");
						} else {
							stateName = subNodeMap.getNamedItem("state").getTextContent();
							
							if (subNodeMap.getNamedItem("minCohortGuard") !=  null) {
								if (Integer.valueOf(subNodeMap.getNamedItem("minCohortGuard").getTextContent()) < 0) {
									throw new RuntimeException("minCohortGuard is negative in " + subNode.getNodeName() + " tag");
								}
								minCohortGuard = Integer.valueOf(subNodeMap.getNamedItem("minCohortGuard").getTextContent());
							}
							if (subNodeMap.getNamedItem("maxCohortGuard") !=  null) {
								if (Integer.valueOf(subNodeMap.getNamedItem("maxCohortGuard").getTextContent()) < 0) {
									throw new RuntimeException("maxCohortGuard is negative in " + subNode.getNodeName() + " tag");
								}
								maxCohortGuard = Integer.valueOf(subNodeMap.getNamedItem("maxCohortGuard").getTextContent());
							}
							if (maxCohortGuard != -1 && minCohortGuard > maxCohortGuard) {
								throw new RuntimeException("minCohortGuard is greater than maxCohortGuard");
							}
							
							List<State> subInputsOutputs = new ArrayList<>();
							List<Entity> entities = stateChart.getEntitiesByName(entityName);
							for (Entity entity : entities) {
								for (AbstractState state : entity.getStatesByName(stateName)) {
									if (state.getNumCohort() >= minCohortGuard
											&& (maxCohortGuard == -1 || state.getNumCohort() <= maxCohortGuard)) {
										if (state instanceof State) {
											subInputsOutputs.add((State)state);
										} else {
											throw new RuntimeException("Process inputs must be instance of \"State\"");
										}
									}
								}
							}
							inputsOuputs.put(name, subInputsOutputs);
						}
					}
				}
				break;
			case "value":
				if (subNodeMap.getNamedItem("name") ==  null) {
					throw new RuntimeException("\"name\" attribute missed in " + subNode.getNodeName() + " tag");
				} else {
					name = subNodeMap.getNamedItem("name").getTextContent();
					if (subNodeMap.getNamedItem("value") ==  null) {
						throw new RuntimeException("\"value\" attribute missed in " + subNode.getNodeName() + " tag");
					} else if (Double.valueOf(subNodeMap.getNamedItem("value").getTextContent()) < 0) {
						throw new RuntimeException("\"value\" attribute is negative in " + subNode.getNodeName() + " tag");
					} else {
						// A repeated value name keeps only the last number read.
						valueRate = Double.valueOf(subNodeMap.getNamedItem("value").getTextContent());
						values.put(name, valueRate);
					}
				}
				break;
			default:
				throw new RuntimeException("Invalid node tag : " + subNode.getNodeName());
			}
		}
		// Class.forName, newInstance and the cast fail unless the named class exists in this
		// package, is concrete, extends AbstractProcess and has an accessible no-argument
		// constructor.
		try {
			// The class attribute names a class in prisavio.lang.process; it needs a public
			// no-argument constructor. The prototype instance is only used to register the real
			// processes.
			AbstractProcess process = ((AbstractProcess)(Class.forName("prisavio.lang.process." + clazz)).newInstance());
			process.createProcess(stateChart, inputsOuputs, values);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			e.printStackTrace();
			// All reflection failures end up as this one exception after the stack trace is
			// printed. A ClassCastException from the cast is not caught here.
			throw new RuntimeException("Failed to create the transition !");
		}
	}
	
	/**
	 * Implementations look up the names they need in both tables and register their own instances
	 * on the state chart. IL2Production, for example, requires il2Maker, il2 and rate, and adds
	 * one process for each maker and il2 pair, so two makers and three il2 states give six
	 * processes.
	 */
	protected abstract void createProcess(StateChart stateChart, Hashtable<String, List<State>> inputsOuputs, Hashtable<String, Double> values);
	
	
	/**
	 * Computes the process amount value for this
	 * process.
	 * @param stateChart The state-chart
	 */
	public abstract void compute(StateChart stateChart);
	
}
