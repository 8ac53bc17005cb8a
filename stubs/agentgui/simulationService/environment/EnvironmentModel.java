// Stand-in for the host framework: the environment model that the simulation manager shares with
// the agents (the time model, and the environment itself for the logic and for display).
package agentgui.simulationService.environment;

import agentgui.envModel.p2Dsvg.ontology.Physical2DEnvironment;
import agentgui.simulationService.time.TimeModelDiscrete;

public class EnvironmentModel {

	private TimeModelDiscrete timeModel;
	private Physical2DEnvironment abstractEnvironment;
	private Physical2DEnvironment displayEnvironment;

	public TimeModelDiscrete getTimeModel() {
		return timeModel;
	}

	public void setTimeModel(TimeModelDiscrete timeModel) {
		this.timeModel = timeModel;
	}

	public void setAbstractEnvironment(Physical2DEnvironment abstractEnvironment) {
		this.abstractEnvironment = abstractEnvironment;
	}

	public void setDisplayEnvironment(Physical2DEnvironment displayEnvironment) {
		this.displayEnvironment = displayEnvironment;
	}
}
