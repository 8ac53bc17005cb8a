// Stand-in for the host framework: an agent of the simulation. Its sensor is plugged in once its
// own setup() has finished; stimuli and notifications then run on the agent's own thread.
package agentgui.simulationService.agents;

import agentgui.simulationService.SimulationService;
import agentgui.simulationService.environment.EnvironmentModel;
import agentgui.simulationService.transaction.EnvironmentNotification;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.OneShotBehaviour;

import java.util.concurrent.CountDownLatch;

public class SimulationAgent extends Agent {

	private static final long serialVersionUID = 1L;

	protected EnvironmentModel myEnvironmentModel;
	private SimulationService simulation;
	private boolean onStimulus = false;

	@Override
	protected void setup() {
		try {
			simulation = (SimulationService) getHelper(SimulationService.NAME);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		addBehaviour(new OneShotBehaviour(this) {
			private static final long serialVersionUID = 1L;

			public void action() {
				simulation.sensorPlugIn(SimulationAgent.this);
			}
		});
	}

	public void onEnvironmentStimulus() {
	}

	protected void onEnvironmentNotification(EnvironmentNotification notification) {
	}

	protected void sensorPlugOut() {
		simulation.sensorPlugOut(this);
	}

	public boolean isOnStimulus() {
		return onStimulus;
	}

	/** Queues a stimulus (null) or a notification; the latch opens once the agent has handled it. */
	public CountDownLatch react(final Object notification) {
		final CountDownLatch handled = new CountDownLatch(1);
		addBehaviour(new OneShotBehaviour(this) {
			private static final long serialVersionUID = 1L;

			public void action() {
				try {
					if (notification == null) {
						onStimulus = true;
						onEnvironmentStimulus();
					} else {
						onEnvironmentNotification(new EnvironmentNotification(notification));
					}
				} finally {
					onStimulus = false;
					handled.countDown();
				}
			}
		});
		return handled;
	}
}
