package prisavio.lang;

import prisavio.lang.entity.Entity;
import prisavio.lang.process.AbstractProcess;
import prisavio.lang.transition.AbstractTransition;
import prisavio.lang.util.DelayedUpdate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * The {@link StateChart} class is the container of entities, processes, transitions and delayed updates.
 * 
 * 
 *
 */
public final class StateChart {
	
	private final String NAME;
	private final List<Entity> ENTITIES = new ArrayList<Entity>();
	private final List<AbstractProcess> PROCESSES = new ArrayList<AbstractProcess>();
	private final List<AbstractTransition> TRANSITIONS = new ArrayList<AbstractTransition>();
	private final List<DelayedUpdate> DELAYED_UPDATES = new ArrayList<DelayedUpdate>();
	
	/**
	 * 
	 * Creates a new StateChart.
	 * 
	 * @param path To a XML file 
	 *
	 */
	public StateChart(String path){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		// Validation needs a DTD in the document; parsing errors stop construction with a
		// RuntimeException.
		factory.setValidating(true);
		factory.setIgnoringElementContentWhitespace(true);
		Document xml;
		try {
			// The DTD is still loaded for validation, from a file only; external entities are not
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "file");
			xml = factory.newDocumentBuilder().parse(path);
			NAME = xml.getDocumentElement().getAttribute("name");

			// Entities are parsed first because processes and transitions look them up on this
			// chart while being parsed.
			NodeList entityNodes = xml.getElementsByTagName("Entity");
			for(int i=0; i<entityNodes.getLength(); i++){
				ENTITIES.addAll(Entity.parse(entityNodes.item(i)));
			}

			NodeList processNodes = xml.getElementsByTagName("Process");
			for(int i=0; i<processNodes.getLength(); i++){
				// Parsing registers each process on this chart through addProcess rather than
				// returning it.
				AbstractProcess.parse(processNodes.item(i), this);
			}

			NodeList transitionNodes = xml.getElementsByTagName("Transition");
			for(int i=0; i<transitionNodes.getLength(); i++){
				AbstractTransition.parse(transitionNodes.item(i), this);
			}
		} catch (SAXException | IOException | ParserConfigurationException e) {
			e.printStackTrace();
			throw new RuntimeException("Failed to parse the XML file");
		}
	}
	
	/**
	 * 
	 * Compute all {@link AbstractProcess} and {@link AbstractTransition}, then apply all {@link DelayedUpdate}.
	 * 
	 */
	public final void update(){
		// Processes, then transitions, then delayed updates: queued changes are applied only after
		// every compute has run, so all computes see the same state.
		for(AbstractProcess process : PROCESSES){
			process.compute(this);
		}
		
		for(AbstractTransition transition: TRANSITIONS){
			transition.compute(this);
		}
		
		for(DelayedUpdate delayedUpdate : DELAYED_UPDATES){
			delayedUpdate.apply();
		}
		// Delayed updates last one step; new ones must be queued again on each update.
		DELAYED_UPDATES.clear();
	}
	
	/**
	 * 
	 * @return The StateChart's name.
	 */
	public final String getName(){
		return NAME;
	}
	
	/**
	 * 
	 * @param name of the entities targeted
	 * @return List of the entities with that name.
	 *
	 */
	public final List<Entity> getEntitiesByName(String name){
		// Returns a new list; an unknown name gives an empty list rather than null.
		List<Entity> entities = new ArrayList<Entity>();
		for(Entity entity : ENTITIES){
			if(entity.getName().equals(name)){
				entities.add(entity);
			}
		}

		return entities;
	}
	
	/**
	 * 
	 * @return List of entities
	 */
	public final List<Entity> getEntities(){
		// The live list is returned, so changes by callers change the chart.
		return ENTITIES;
	}
	
	/**
	 * 
	 * @param process to add to the list
	 * @see {@link AbstractProcess}
	 *
	 */
	public final void addProcess(AbstractProcess process){
		PROCESSES.add(process);
	}
	
	/**
	 * 
	 * @param transition to add to the list
	 * @see {@link AbstractTransition}
	 *
	 */
	public final void addTransition(AbstractTransition transition){
		TRANSITIONS.add(transition);
	}

	/**
	 * 
	 * @param delayedUpdate to add to the list
	 * @see {@link DelayedUpdate}
	 *
	 */
	public final void addDelayedUpdate (DelayedUpdate delayedUpdate){
		DELAYED_UPDATES.add(delayedUpdate);
	}
}
