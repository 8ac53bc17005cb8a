// Stand-in for the host framework: an agent's new position with its own extra data.
package agentgui.envModel.p2Dsvg.ontology;

public class PositionUpdate {

	private Position newPosition;
	private Object customizedParameter;

	public Position getNewPosition() {
		return newPosition;
	}

	public void setNewPosition(Position newPosition) {
		this.newPosition = newPosition;
	}

	public void setCustomizedParameter(Object customizedParameter) {
		this.customizedParameter = customizedParameter;
	}
}
