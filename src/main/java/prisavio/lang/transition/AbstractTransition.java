/*
 * Turns one Transition element into transition objects added to the state chart. parse reads the
 * class name, the source and target descriptors with optional cohort guards, and the Constant and
 * Reference children. For every entity with the source's entity name, it then picks the named
 * source and target states that pass the guards. For each kept pair, a prototype of the named
 * subclass is created by reflection, and createAtomicTransition breaks container states down to
 * pairs of plain States. The subclass's initialize then adds the working transition to the chart,
 * and compute later runs on those added instances.
 */
package prisavio.lang.transition;

import prisavio.lang.StateChart;
import prisavio.lang.entity.Entity;
import prisavio.lang.parameter.Constant;
import prisavio.lang.parameter.Reference;
import prisavio.lang.state.AbstractState;
import prisavio.lang.state.CompositeState;
import prisavio.lang.state.SequentialState;
import prisavio.lang.state.State;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class AbstractTransition {

	/**
	 * Set by the subclasses' private constructors; prototypes made with the no-argument
	 * constructor keep them null.
	 */
	protected State source, target;
	
	
	protected AbstractTransition() { }
	
	protected AbstractTransition(final State source, final State target) {
		this.source = source;
		this.target = target;
	}
	
	public static final void parse(final Node node, final StateChart stateChart) {

		if(node == null) throw new RuntimeException("\"node\" is null");
		if(!"Transition".equals(node.getNodeName())) throw new RuntimeException("NodeName \"Transition\" was expected, got : " +  node.getNodeName());
		if(!node.hasChildNodes()) throw new RuntimeException("A Transition node must contains others nodes (parameters, etc.)");

		// Guard defaults: a minimum of 0 admits every cohort, and a maximum of -1 means no upper
		// bound. An explicit negative maximum is rejected below, so -1 only arises when the
		// attribute is absent.
		String sourceEntityName = null;
		String sourceStateName = null;
		int sourceMinCohortGuard = 0;
		int sourceMaxCohortGuard = -1;
		
		String targetEntityName = null;
		String targetStateName = null;
		int targetMinCohortGuard = 0;
		int targetMaxCohortGuard = -1;
		
		final List<Constant> constants = new ArrayList<Constant>();
		final List<Reference> references = new ArrayList<Reference>();
		
		final NamedNodeMap nodeMap = node.getAttributes();

		if(nodeMap.getNamedItem("class") == null) throw new RuntimeException("\"class\" attribute missed");
		
		
		final String clazz = nodeMap.getNamedItem("class").getTextContent();
		
		
		// Every child must be named source, target, Constant or Reference; any other name, DOM
		// text nodes included, throws. A repeated source or target tag overwrites the names and
		// only the guard attributes it carries.
		for(int i = 0; i < node.getChildNodes().getLength(); i++) {
			
			final Node subNode = node.getChildNodes().item(i);
			final NamedNodeMap subNodeMap = subNode.getAttributes();
			
			switch(subNode.getNodeName()) {
			
			case "source":
				if(subNodeMap.getNamedItem("entity") == null) throw new RuntimeException("\"entity\" attribute missed in \"source\" tag");
				sourceEntityName = subNodeMap.getNamedItem("entity").getTextContent();
				if(subNodeMap.getNamedItem("state") == null) throw new RuntimeException("\"state\" attribute missed in \"source\" tag");
				sourceStateName = subNodeMap.getNamedItem("state").getTextContent();
				if(subNodeMap.getNamedItem("minCohortGuard") != null) {
					if(Integer.valueOf(subNodeMap.getNamedItem("minCohortGuard").getTextContent()) < 0) throw new RuntimeException("minCohortGuard is negative in " + subNode.getNodeName() + " tag");
					sourceMinCohortGuard = Integer.valueOf(subNodeMap.getNamedItem("minCohortGuard").getTextContent());
				}
				if(subNodeMap.getNamedItem("maxCohortGuard") != null) {
					if(Integer.valueOf(subNodeMap.getNamedItem("maxCohortGuard").getTextContent()) < 0) throw new RuntimeException("maxCohortGuard is negative in " + subNode.getNodeName() + " tag");
					sourceMaxCohortGuard = Integer.valueOf(subNodeMap.getNamedItem("maxCohortGuard").getTextContent());
				}
				// Checked after both guards are read, so attribute order does not matter. For
				// example, min 3 with max 2 throws, while min 3 with no max passes.
				if(sourceMaxCohortGuard != -1 && sourceMinCohortGuard > sourceMaxCohortGuard) throw new RuntimeException("sourceMinCohortGuard is greater than sourceMaxCohortGuard");
				break;
			
			case "target":
				if(subNodeMap.getNamedItem("entity") == null) throw new RuntimeException("\"entity\" attribute missed in \"target\" tag");
				targetEntityName = subNodeMap.getNamedItem("entity").getTextContent();
				if(subNodeMap.getNamedItem("state") == null) throw new RuntimeException("\"state\" attribute missed in \"target\" tag");
				targetStateName = subNodeMap.getNamedItem("state").getTextContent();
				if(subNodeMap.getNamedItem("minCohortGuard") != null) {
					if(Integer.valueOf(subNodeMap.getNamedItem("minCohortGuard").getTextContent()) < 0) throw new RuntimeException("minCohortGuard is negative in " + subNode.getNodeName() + " tag");
					targetMinCohortGuard = Integer.valueOf(subNodeMap.getNamedItem("minCohortGuard").getTextContent());
				}
				if(subNodeMap.getNamedItem("maxCohortGuard") != null) {
					if(Integer.valueOf(subNodeMap.getNamedItem("maxCohortGuard").getTextContent()) < 0) throw new RuntimeException("maxCohortGuard is negative in " + subNode.getNodeName() + " tag");
					targetMaxCohortGuard = Integer.valueOf(subNodeMap.getNamedItem("maxCohortGuard").getTextContent());
				}
				if(targetMaxCohortGuard != -1 && targetMinCohortGuard > targetMaxCohortGuard) throw new RuntimeException("targetMinCohortGuard is greater than targetMaxCohortGuard");
				break;
				
			case "Constant":
				constants.add(Constant.parse(subNode));
				break;
				
			case "Reference":
				// One Reference element may yield several references, and all of them are
				// appended.
				references.addAll(Reference.parse(subNode, stateChart));
				break;
				
			default:
				throw new RuntimeException("Invalid node tag : " + subNode.getNodeName());
			
			}
			
		}

		
		// Source and target must name the same entity, so each pair built below lies inside one
		// entity instance.
		if(!sourceEntityName.equals(targetEntityName)) throw new RuntimeException("Source state and target state must be the same");
	
		
		// Several entities may share a name; everything below repeats for each of them.
		final List<Entity> entities = stateChart.getEntitiesByName(sourceEntityName);
		
		
		for(final Entity sourceEntity : entities) {
			
			final List<AbstractState> sourceStates = sourceEntity.getStatesByName(sourceStateName);
			final List<AbstractState> targetStates = sourceEntity.getStatesByName(targetStateName);
			
			// The same state name means self-transitions: each state is paired only with itself,
			// never with its namesakes, and only the source guards apply.
			if(sourceStateName.equals(targetStateName)) {
				
				for(final AbstractState source : sourceStates) {

					try {
						
						// A new prototype is made per source. forName with newInstance needs a
						// public no-argument constructor, and a class that is not an
						// AbstractTransition fails with an uncaught ClassCastException.
						final AbstractTransition transition = (AbstractTransition)Class.forName("prisavio.lang.transition." + clazz).newInstance();
						
						// Guard example: min 1 and max 2 keep cohorts 1 and 2, and skip cohorts 0
						// and 3.
						if(source.getNumCohort() < sourceMinCohortGuard) continue;
						if(sourceMaxCohortGuard != -1 && source.getNumCohort() > sourceMaxCohortGuard) continue;
						
						transition.createAtomicTransition(stateChart, source, source, constants, references, sourceMinCohortGuard, sourceMaxCohortGuard, targetMinCohortGuard, targetMaxCohortGuard, true);
											
					} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
						
						// A reflection failure is printed, then replaced by a RuntimeException.
						e.printStackTrace();
						throw new RuntimeException("Failed to create the transition !");
						
					} 
				
				}

			}
			else {

				// Different names: every guarded source is crossed with every guarded target, so 2
				// sources and 3 targets give up to 6 createAtomicTransition calls.
				for(final AbstractState source : sourceStates) {
					
					if(source.getNumCohort() < sourceMinCohortGuard) continue;
					if(sourceMaxCohortGuard != -1 && source.getNumCohort() > sourceMaxCohortGuard) continue;

					for(final AbstractState target : targetStates) {
						
						if(target.getNumCohort() < targetMinCohortGuard) continue;
						if(targetMaxCohortGuard != -1 && target.getNumCohort() > targetMaxCohortGuard) continue;
						
						
						try {
						
							final AbstractTransition transition = (AbstractTransition)Class.forName("prisavio.lang.transition." + clazz).newInstance();										
							transition.createAtomicTransition(stateChart, source, target, constants, references, sourceMinCohortGuard, sourceMaxCohortGuard, targetMinCohortGuard, targetMaxCohortGuard, false);
							
						} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
							
							e.printStackTrace();
							throw new RuntimeException("Failed to create the transition !");
							
						} 

					}
			
				}
			
			}
			
		}

	}

	/**
	 * Recursively expands container states until both ends are plain States, breaking down the
	 * source first and then the target. Example: source CompositeState {A, B} and target
	 * SequentialState with cohorts c0 to c2 lead to A-c0, A-c1, A-c2, B-c0, B-c1 and B-c2, which
	 * is six initialize calls on the same prototype.
	 */
	private final void createAtomicTransition(final StateChart stateChart, final AbstractState source, final AbstractState target, final List<Constant> constants, final List<Reference> references, final int sourceMinCohortGuard, final int sourceMaxCohortGuard, final int targetMinCohortGuard, final int targetMaxCohortGuard, final boolean sourceEqualTarget) {
		
		// Source containers are handled before target containers. In self mode the target is never
		// expanded separately, because each sub-source is passed as its own target.
		if(source instanceof CompositeState) {
			
			for(final AbstractState subSource : ((CompositeState)source).getStates()) {
				
				if(sourceEqualTarget) {
					// sourceEqualTarget == true means target will be equal to subSource
					this.createAtomicTransition(stateChart, subSource, subSource, constants, references, sourceMinCohortGuard, sourceMaxCohortGuard, targetMinCohortGuard, targetMaxCohortGuard, true);
				}
				else {
					this.createAtomicTransition(stateChart, subSource, target, constants, references, sourceMinCohortGuard, sourceMaxCohortGuard, targetMinCohortGuard, targetMaxCohortGuard, false);
				}
				
			}

		}
		else if(source instanceof SequentialState) {
			
			final AbstractState[] cohorts = ((SequentialState) source).getCohorts();
			
			for(int i = 0; i < cohorts.length; i++) {
				
				if(sourceEqualTarget) {
					this.createAtomicTransition(stateChart, cohorts[i], cohorts[i], constants, references, sourceMinCohortGuard, sourceMaxCohortGuard, targetMinCohortGuard, targetMaxCohortGuard, true);
				}
				else {
					this.createAtomicTransition(stateChart, cohorts[i], target, constants, references, sourceMinCohortGuard, sourceMaxCohortGuard, targetMinCohortGuard, targetMaxCohortGuard, false);
				}
				
			}

		}
		else if(target instanceof CompositeState) {
			
			for(final AbstractState subTarget : ((CompositeState)target).getStates()) {
				
				this.createAtomicTransition(stateChart, source, subTarget, constants, references, sourceMinCohortGuard, sourceMaxCohortGuard, targetMinCohortGuard, targetMaxCohortGuard, false);
				
			}

		}
		else if(target instanceof SequentialState) {
			
			final AbstractState[] cohorts = ((SequentialState) target).getCohorts();
			
			for(int i = 0; i < cohorts.length; i++) {
				this.createAtomicTransition(stateChart, source, cohorts[i], constants, references, sourceMinCohortGuard, sourceMaxCohortGuard, targetMinCohortGuard, targetMaxCohortGuard, false);
			}

		}
		else if(source instanceof State && target instanceof State) {
			// The prototype's initialize runs once per leaf pair. The subclasses here build and
			// add a fresh instance on each call, so each added transition keeps its own values
			// even though the prototype's fields are overwritten.
			this.initialize(stateChart, (State)source, (State)target, constants, references);
		}
		else {
			throw new RuntimeException("Invalid source and/or target, got source : " + source.getClass() + ", target : " + target.getClass());
		}
		
	}

	/**
	 * The subclasses here read their constants and references for one leaf pair and add a
	 * configured instance to the chart, or add nothing when a required value is missing.
	 */
	protected abstract void initialize(StateChart stateChart, State source, State target, List<Constant> constants, List<Reference> references);
	
	/**
	 * Called on the instances added to the chart; the subclasses here queue delayed updates rather
	 * than changing states directly.
	 */
	public abstract void compute(StateChart stateChart);
	
}
