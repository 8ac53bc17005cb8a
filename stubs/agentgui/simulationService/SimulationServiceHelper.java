// Stand-in for the host framework: what an agent gets from the simulation service.
package agentgui.simulationService;

import agentgui.simulationService.environment.EnvironmentModel;

import jade.core.AID;
import jade.core.ServiceException;
import jade.core.ServiceHelper;

public interface SimulationServiceHelper extends ServiceHelper {

	EnvironmentModel getEnvironmentModel();

	/** Hands in this agent's part of the environment for the next simulation step. */
	void setEnvironmentInstanceNextPart(AID aid, Object nextPart) throws ServiceException;
}
