/*
 * Pairs an agent name with an int direction, both set once by the constructor and read through
 * getters.
 */
package datasrc;

public class AgentWithNameDirection {

	String name;
	int directionToCollision;
	public AgentWithNameDirection(String name, int directionToCollision) {
		super();
		this.name = name;
		this.directionToCollision = directionToCollision;
	}
	public String getName() {
		return name;
	}
	public int getDirectionToCollision() {
		return directionToCollision;
	}
}
