// Stand-in for the host framework: the name of an environment object with a position of it.
package agentgui.envModel.p2Dsvg.imageProcessing;

import agentgui.envModel.p2Dsvg.ontology.Position;

public class CombinedNameAndPos {

	private String name;
	private Position pos;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Position getPos() {
		return pos;
	}

	public void setPos(Position pos) {
		this.pos = pos;
	}
}
