// Stand-in for the host framework: starts a JADE main container with the simulation service and
// the environment provider service, then the simulation manager agents.SimulationManagerAgent, and
// ends once that agent has deleted itself. Start: Application <path of the environment SVG>.
package agentgui.core.application;

import agents.SimulationManagerAgent;
import agentgui.envModel.p2Dsvg.provider.EnvironmentProviderService;
import agentgui.simulationService.SimulationService;

import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.wrapper.AgentController;
import jade.wrapper.ContainerController;
import jade.wrapper.StaleProxyException;

import java.net.ServerSocket;

public class Application {

	private static ContainerController container;

	public static class JadePlatform {

		public static void jadeAgentStart(String name, String className, Object[] args) {
			try {
				container.createNewAgent(name, className, args).start();
			} catch (StaleProxyException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		run(args[0]);
		System.exit(0);
	}

	/** Boots the platform on this machine, runs the simulation in the given environment to its end. */
	public static void run(String environmentSvg) throws Exception {
		boot(environmentSvg);
		AgentController manager = container.createNewAgent("SimulationManagerAgent", SimulationManagerAgent.class.getName(), null);
		manager.start();
		try {
			while (true) {
				manager.getState();
				Thread.sleep(100);
			}
		} catch (StaleProxyException deleted) {
			container.kill();
		}
	}

	/** Boots a JADE main container on 127.0.0.1, on a free port and without MTP. */
	public static void boot(String environmentSvg) throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		ProfileImpl profile = new ProfileImpl("127.0.0.1", port, null, true);
		profile.setParameter(Profile.LOCAL_HOST, "127.0.0.1");
		profile.setParameter(Profile.LOCAL_PORT, String.valueOf(port));
		profile.setParameter(Profile.NO_MTP, "true");
		profile.setParameter(Profile.SERVICES, SimulationService.NAME + ";" + EnvironmentProviderService.SERVICE_NAME);
		profile.setParameter(EnvironmentProviderService.SERVICE_NAME, environmentSvg);
		container = Runtime.instance().createMainContainer(profile);
	}
}
