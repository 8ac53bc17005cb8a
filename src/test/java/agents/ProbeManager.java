/*
 * Starts MovingAgent under a manager that steps it once, then hands itself to the test through a
 * queue; the test then sends notifications with answerTo and reads the agent's replies.
 */
package agents;

import agentgui.core.application.Application;
import agentgui.simulationService.agents.SimulationManagerAgentPhysical2D;
import agentgui.simulationService.environment.EnvironmentModel;
import agentgui.simulationService.time.TimeModelDiscrete;

import jade.core.AID;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

/** A simulation manager for tests: starts MovingAgent alone and steps it once. */
public class ProbeManager extends SimulationManagerAgentPhysical2D {

	private static final long serialVersionUID = 1L;

	/**
	 * Gets this manager once the agent has answered its stimulus, so tests can wait for that.
	 */
	static final LinkedBlockingQueue<ProbeManager> stepped = new LinkedBlockingQueue<ProbeManager>();

	@Override
	protected void setup() {
		super.setup();
		EnvironmentModel model = new EnvironmentModel();
		model.setTimeModel(new TimeModelDiscrete(50L));
		setEnvironmentModel(model);
		Application.JadePlatform.jadeAgentStart("MovingAgent", MovingAgent.class.getName(), new String[] { "MovingAgent", "target" });
		addSimulationBehaviour();
	}

	public void doSingleSimulationSequennce() {
		resetEnvironmentInstanceNextParts();
		// The service holds the stimulus until one sensor is plugged in, so the agent may still be
		// in setup here.
		stepSimulation(1);
	}

	protected void proceedAgentAnswers(Hashtable<AID, Object> agentAnswers) {
		// No next step is queued, so the agent is stepped only once.
		stepped.add(this);
	}

	/** Notifies the agent and gives what it answered; null when the notification was not delivered. */
	Object answerTo(Object notification) throws InterruptedException {
		AID aid = agentAnswers.keys().nextElement();
		// Cleared first, so the get below sees only what the agent handed in while handling this
		// notification; sendAgentNotification waits until it has.
		agentAnswers.clear();
		return sendAgentNotification(aid, notification) ? agentAnswers.get(aid) : null;
	}
}
