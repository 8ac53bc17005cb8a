package agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agentgui.core.application.Application;

import datasrc.AgentWithNameDirection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the simulation on the shipped environment, as the start does. */
public class SimulationTest {

	/**
	 * Filled once in runShippedEnvironment and read by every test of the class.
	 */
	private static String output;

	/** Runs the simulation to its end and gives what it printed. */
	static String simulate(String environmentSvg) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Application.run(environmentSvg);
		} finally {
			// System.out is restored even when the run throws, so later tests print to the console
			// again.
			System.setOut(console);
		}
		return printed.toString("UTF-8");
	}

	@BeforeClass
	public static void runShippedEnvironment() throws Exception {
		output = simulate("src/main/resources/environment.svg");
	}

	/** The positions each agent reported to the manager, step by step, in SVG units. */
	private static HashMap<String, List<float[]>> positions() {
		HashMap<String, List<float[]>> positions = new HashMap<String, List<float[]>>();
		// trim also drops a trailing \r, so output with Windows line ends parses the same.
		for (String line : output.split("\n")) {
			String[] parts = line.trim().split(",");
			// Only three-field lines of the two agents are positions. The factor 10 turns them
			// into SVG units.
			if (parts.length == 3 && (parts[0].equals("MovingAgent") || parts[0].equals("mov2"))) {
				positions.computeIfAbsent(parts[0], name -> new ArrayList<float[]>())
						.add(new float[] { Float.parseFloat(parts[1]) * 10, Float.parseFloat(parts[2]) * 10 });
			}
		}
		return positions;
	}

	static int count(String printed, String text) {
		// text is used as a regular expression. Limit -1 keeps trailing empty pieces, so a match
		// at the very end still counts: "x!" split on "!" gives 2 pieces, so the count is 1.
		return printed.split(text, -1).length - 1;
	}

	@Test
	public void bothAgentsReachTheTargetAndTheManagerEnds() {
		assertTrue(output.contains("Agenten gestartet!"));
		for (List<float[]> steps : positions().values()) {
			assertTrue(steps.size() > 10);
			assertEquals(540, steps.get(steps.size() - 1)[0], 0.01);
			assertEquals(200, steps.get(steps.size() - 1)[1], 0.01);
		}
		assertEquals(2, positions().size());
		assertEquals(2, count(output, "Decrease Agents!"));
		assertTrue(output.contains("L\u00f6sche files!!!"));
	}

	@Test
	public void agentsGoRoundTheObstacle() {
		// the obstacle spans x 250..290 and y 60..340; the agents are 20 x 20, positions are centres
		for (List<float[]> steps : positions().values()) {
			for (float[] centre : steps) {
				// The comparisons are strict, so an edge touching the obstacle passes: centre x
				// 240 gives a right edge of 250, which is not > 250.
				assertFalse(centre[0] + 10 > 250 && centre[0] - 10 < 290 && centre[1] + 10 > 60 && centre[1] - 10 < 340);
			}
		}
	}

	@Test
	public void noStepGoesFurtherThanTheSpeedAllows() {
		// maxSpeed 2 over a step of 50 ms gives 10 SVG units, diagonal moves included
		for (List<float[]> steps : positions().values()) {
			for (int i = 1; i < steps.size(); i++) {
				float[] from = steps.get(i - 1), to = steps.get(i);
				// The 0.01 absorbs float rounding on a full 10-unit step.
				assertTrue(Math.hypot(to[0] - from[0], to[1] - from[1]) < 10.01);
			}
		}
	}

	@Test
	public void collidingAgentsAreGroupedAndEachIsNotified() {
		// one step's group, up to the next step
		int start = output.indexOf("GroupID:0");
		int end = output.indexOf("AgentKey:", start);
		// With no later AgentKey: the group runs to the end of the output.
		String group = output.substring(start, end < 0 ? output.length() : end);
		assertTrue(group.contains("Member:MovingAgent"));
		assertTrue(group.contains("Member:mov2"));
		assertEquals(2, count(group, "Notfication arrived!"));
		assertEquals(2, count(output, "Decrease Agents!"));
	}

	@Test
	public void sortBringsTheCollisionDirectionsOfTheMovingDirectionForward() throws Exception {
		// sort is private and found by name and parameter types, so renaming it or changing its
		// signature breaks this test only at run time.
		Method sort = SimulationManagerAgent.class.getDeclaredMethod("sort", ArrayList.class, int.class);
		sort.setAccessible(true);
		SimulationManagerAgent manager = new SimulationManagerAgent();
		// moving direction, collision direction that goes before the others
		int[][] forward = { { 0, 1 }, { 0, 7 }, { 0, 6 }, { 1, 0 }, { 1, 5 }, { 1, 4 }, { 2, 3 }, { 3, 2 } };
		// Both entries carry the favoured collision direction, and the test expects their order
		// reversed.
		for (int[] rule : forward) {
			ArrayList<AgentWithNameDirection> list = new ArrayList<AgentWithNameDirection>(Arrays.asList(
					new AgentWithNameDirection("first", rule[1]), new AgentWithNameDirection("second", rule[1])));
			sort.invoke(manager, list, rule[0]);
			assertEquals("second", list.get(0).getName());
		}
		// no rule for this moving direction, and none for this collision direction: the order stays
		for (int[] rule : new int[][] { { 4, 3 }, { 2, 1 } }) {
			ArrayList<AgentWithNameDirection> list = new ArrayList<AgentWithNameDirection>(Arrays.asList(
					new AgentWithNameDirection("first", 2), new AgentWithNameDirection("second", rule[1])));
			sort.invoke(manager, list, rule[0]);
			assertEquals("first", list.get(0).getName());
		}
	}
}
