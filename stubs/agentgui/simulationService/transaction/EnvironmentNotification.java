// Stand-in for the host framework: a notification that the simulation manager sends to an agent.
package agentgui.simulationService.transaction;

public class EnvironmentNotification {

	private final Object notification;

	public EnvironmentNotification(Object notification) {
		this.notification = notification;
	}

	public Object getNotification() {
		return notification;
	}
}
