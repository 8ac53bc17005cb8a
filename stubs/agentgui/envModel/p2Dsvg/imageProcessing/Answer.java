// Stand-in for the host framework: the extra data a moving agent sends with its new position.
package agentgui.envModel.p2Dsvg.imageProcessing;

import agentgui.envModel.p2Dsvg.ontology.Position;

import java.util.ArrayList;

public class Answer {

	private Long speed;
	private ArrayList<Position> wayToDestination;

	public void setSpeed(Long speed) {
		this.speed = speed;
	}

	public void setWayToDestination(ArrayList<Position> wayToDestination) {
		this.wayToDestination = wayToDestination;
	}
}
