// Stand-in for the host framework: a JADE service that steps a discrete simulation. It stimulates
// every agent whose sensor is plugged in, collects their answers (the parts of the environment for
// the next step) and tells the simulation manager once each stimulated agent has answered.
package agentgui.simulationService;

import agentgui.simulationService.agents.SimulationAgent;
import agentgui.simulationService.agents.SimulationManagerAgentPhysical2D;
import agentgui.simulationService.environment.EnvironmentModel;

import jade.core.AID;
import jade.core.Agent;
import jade.core.BaseService;
import jade.core.ServiceHelper;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SimulationService extends BaseService implements SimulationServiceHelper {

	public static final String NAME = SimulationService.class.getName();

	private final Hashtable<AID, Object> nextParts = new Hashtable<AID, Object>();
	private final Map<String, SimulationAgent> agents = new ConcurrentHashMap<String, SimulationAgent>();
	private final Set<String> sensors = new HashSet<String>();
	private final Set<String> stimulated = new HashSet<String>();
	private EnvironmentModel environmentModel;
	private SimulationManagerAgentPhysical2D manager;
	private int agentsToStep = -1;

	public String getName() {
		return NAME;
	}

	@Override
	public ServiceHelper getHelper(Agent agent) {
		return this;
	}

	public void init(Agent agent) {
	}

	public EnvironmentModel getEnvironmentModel() {
		return environmentModel;
	}

	public void setEnvironmentModel(EnvironmentModel environmentModel) {
		this.environmentModel = environmentModel;
	}

	public Hashtable<AID, Object> getEnvironmentInstanceNextParts() {
		return nextParts;
	}

	/** A part counts for the step only when the agent sends it while it handles its stimulus. */
	public synchronized void setEnvironmentInstanceNextPart(AID aid, Object nextPart) {
		nextParts.put(aid, nextPart);
		SimulationAgent agent = agents.get(aid.getLocalName());
		if (agent != null && agent.isOnStimulus() && stimulated.remove(aid.getLocalName()) && stimulated.isEmpty()) {
			manager.onAgentAnswers();
		}
	}

	public synchronized void sensorPlugIn(SimulationAgent agent) {
		agents.put(agent.getLocalName(), agent);
		sensors.add(agent.getLocalName());
		stimulateWhenReady();
	}

	public synchronized void sensorPlugOut(SimulationAgent agent) {
		sensors.remove(agent.getLocalName());
	}

	/** The step starts once the given number of sensors is plugged in. */
	public synchronized void stepSimulation(SimulationManagerAgentPhysical2D manager, int agentsToStep) {
		this.manager = manager;
		this.agentsToStep = agentsToStep;
		stimulateWhenReady();
	}

	private void stimulateWhenReady() {
		if (agentsToStep < 0 || sensors.size() < agentsToStep) {
			return;
		}
		agentsToStep = -1;
		stimulated.addAll(sensors);
		for (String name : sensors) {
			agents.get(name).react(null);
		}
	}

	/** Runs the agent's onEnvironmentNotification and tells whether the agent got it. */
	public boolean sendAgentNotification(AID aid, Object notification) throws InterruptedException {
		SimulationAgent agent = agents.get(aid.getLocalName());
		if (agent == null) {
			return false;
		}
		agent.react(notification).await();
		return true;
	}
}
