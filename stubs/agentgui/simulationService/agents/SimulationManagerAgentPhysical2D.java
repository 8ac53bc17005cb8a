// Stand-in for the host framework: the simulation manager of a 2D environment. Its subclass steps
// the simulation in doSingleSimulationSequennce() and gets the agents' answers in
// proceedAgentAnswers() once every stimulated agent has answered.
package agentgui.simulationService.agents;

import agentgui.envModel.p2Dsvg.ontology.PositionUpdate;
import agentgui.envModel.p2Dsvg.provider.EnvironmentProviderHelper;
import agentgui.envModel.p2Dsvg.provider.EnvironmentProviderService;
import agentgui.simulationService.SimulationService;
import agentgui.simulationService.environment.EnvironmentModel;

import jade.core.AID;
import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.OneShotBehaviour;

import java.util.HashMap;
import java.util.Hashtable;

public abstract class SimulationManagerAgentPhysical2D extends Agent {

	private static final long serialVersionUID = 1L;

	protected EnvironmentProviderHelper envHelper;
	/** The answers of the agents, kept up to date by the simulation service. */
	protected Hashtable<AID, Object> agentAnswers;
	private SimulationService simulation;

	public abstract void doSingleSimulationSequennce();

	protected abstract void proceedAgentAnswers(Hashtable<AID, Object> agentAnswers);

	@Override
	protected void setup() {
		try {
			envHelper = (EnvironmentProviderHelper) getHelper(EnvironmentProviderService.SERVICE_NAME);
			simulation = (SimulationService) getHelper(SimulationService.NAME);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		agentAnswers = simulation.getEnvironmentInstanceNextParts();
	}

	protected void setEnvironmentModel(EnvironmentModel environmentModel) {
		simulation.setEnvironmentModel(environmentModel);
	}

	protected void addSimulationBehaviour() {
		doNextSimulationStep();
	}

	protected void doNextSimulationStep() {
		addBehaviour(new OneShotBehaviour(this) {
			private static final long serialVersionUID = 1L;

			public void action() {
				doSingleSimulationSequennce();
			}
		});
	}

	protected void resetEnvironmentInstanceNextParts() {
		agentAnswers.clear();
	}

	protected void stepSimulation(int agentsToStep) {
		simulation.stepSimulation(this, agentsToStep);
	}

	/** Called by the simulation service once every stimulated agent has answered. */
	public void onAgentAnswers() {
		addBehaviour(new OneShotBehaviour(this) {
			private static final long serialVersionUID = 1L;

			public void action() {
				proceedAgentAnswers(agentAnswers);
			}
		});
	}

	protected boolean sendAgentNotification(AID aid, Object notification) throws InterruptedException {
		return simulation.sendAgentNotification(aid, notification);
	}

	/** The host moves the objects of its environment model here; no part of this stand-in reads them. */
	protected void updatePhysical2D(Hashtable<AID, Object> agentAnswers) {
	}

	/** The host draws the new positions here; this stand-in has no display. */
	protected void fordwardToVisualation(HashMap<AID, PositionUpdate> positions) {
	}
}
