// Stand-in for the host framework: a node of a planned route, the top-left corner of the moving
// agent in SVG units; its parent is the node before it, null at the start.
package agentgui.envModel.p2Dsvg.imageProcessing;

public class StepNode {

	private final float x;
	private final float y;
	private final StepNode parent;
	/** the length of the route from the start to this node */
	final double distance;

	StepNode(float x, float y, StepNode parent, double distance) {
		this.x = x;
		this.y = y;
		this.parent = parent;
		this.distance = distance;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public StepNode getParent() {
		return parent;
	}
}
