// Stand-in for the host framework: a point of the 2D environment (SVG units divided by 10).
package agentgui.envModel.p2Dsvg.ontology;

public class Position {

	private float xPos;
	private float yPos;

	public float getXPos() {
		return xPos;
	}

	public void setXPos(float xPos) {
		this.xPos = xPos;
	}

	public float getYPos() {
		return yPos;
	}

	public void setYPos(float yPos) {
		this.yPos = yPos;
	}
}
