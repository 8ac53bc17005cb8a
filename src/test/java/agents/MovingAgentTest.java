package agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import agentgui.core.application.Application;
import agentgui.envModel.p2Dsvg.imageProcessing.CombinedNameAndPos;
import agentgui.envModel.p2Dsvg.ontology.Position;
import agentgui.envModel.p2Dsvg.ontology.PositionUpdate;

import datasrc.CollissionAnswer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MovingAgentTest {

	/**
	 * Position takes SVG units divided by 10, so position(15, 20) is the centre 150/200 named in
	 * the comments below.
	 */
	private static Position position(float x, float y) {
		Position position = new Position();
		position.setXPos(x);
		position.setYPos(y);
		return position;
	}

	@Test
	public void anUnreachableTargetEndsTheAgent() throws Exception {
		// Each of the two agents must print that it got no route and be taken off the count, so
		// both lines appear twice.
		String output = SimulationTest.simulate("src/test/resources/unreachable.svg");
		assertEquals(2, SimulationTest.count(output, "hat seltsamerweise keinen Weg bekommen"));
		assertEquals(2, SimulationTest.count(output, "Decrease Agents!"));
	}

	/**
	 * The timeout fails the test should the two agents keep blocking each other and the run never
	 * end.
	 */
	@Test(timeout = 30000)
	public void agentsThatStartTogetherOneStepFromTheTargetBothFinish() throws Exception {
		// both plan a route of the target alone, and collide in the first step
		String output = SimulationTest.simulate("src/test/resources/together.svg");
		assertEquals(1, SimulationTest.count(output, "GroupID:0"));
		assertEquals(2, SimulationTest.count(output, "Decrease Agents!"));
	}

	@Test
	public void theAgentResendsAPositionUpdateAndReplansRoundACollision() throws Exception {
		// Only the platform is booted; the probe manager stands in for the simulation manager that
		// a full run would start.
		Application.boot("src/main/resources/environment.svg");
		Application.JadePlatform.jadeAgentStart("probe", ProbeManager.class.getName(), null);
		// Waits until the probe has finished its one step. After 30 seconds poll gives null, and
		// the test fails on the next call.
		ProbeManager probe = ProbeManager.stepped.poll(30, TimeUnit.SECONDS);

		// the agent (20 x 20) stands with its centre at 150/200, on the target's row
		PositionUpdate update = new PositionUpdate();
		update.setNewPosition(position(15, 20));
		// The agent must answer with the very update it was notified with, not a copy.
		assertSame(update, probe.answerTo(update));

		// mov2 (20 x 20) collides right ahead, with its centre at 180/200
		CombinedNameAndPos collision = new CombinedNameAndPos();
		collision.setName("mov2");
		collision.setPos(position(18, 20));
		CollissionAnswer answer = new CollissionAnswer();
		answer.setCombinedName(new ArrayList<CombinedNameAndPos>());
		answer.getCombinedName().add(collision);
		Position next = ((PositionUpdate) probe.answerTo(answer)).getNewPosition();
		// one grid step (30 SVG units) away from where it stood, and off mov2's box
		assertEquals(3, Math.max(Math.abs(next.getXPos() - 15), Math.abs(next.getYPos() - 20)), 0.01);
		// The boxes are 20 x 20, so centres closer than 2 units (20 SVG units) on both axes would
		// overlap.
		assertFalse(Math.abs(next.getXPos() - 18) < 2 && Math.abs(next.getYPos() - 20) < 2);
	}
}
