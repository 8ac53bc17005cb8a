// Stand-in for the host framework: an object of the environment that moves by itself (an agent).
package agentgui.envModel.p2Dsvg.ontology;

public class ActiveObject {

	private final String id;
	private final float maxSpeed;

	public ActiveObject(String id, float maxSpeed) {
		this.id = id;
		this.maxSpeed = maxSpeed;
	}

	public String getId() {
		return id;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}
}
