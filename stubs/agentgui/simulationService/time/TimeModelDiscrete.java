// Stand-in for the host framework: a time model of equal steps, their length in milliseconds.
package agentgui.simulationService.time;

public class TimeModelDiscrete {

	private final Long step;

	public TimeModelDiscrete(Long step) {
		this.step = step;
	}

	public Long getStep() {
		return step;
	}
}
