// Stand-in for the host framework: plans routes through the SVG environment and finds the agents
// whose boxes collide. Every SVG element is a rect; its x and y are its top-left corner.
package agentgui.envModel.p2Dsvg.imageProcessing;

import agentgui.envModel.p2Dsvg.ontology.Position;
import agentgui.envModel.p2Dsvg.ontology.PositionUpdate;
import agentgui.envModel.p2Dsvg.provider.EnvironmentProviderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageHelper {

	private final Document svg;

	public ImageHelper(EnvironmentProviderHelper helper) {
		svg = helper.getSVGDoc();
	}

	public ImageHelper(String id, String target, EnvironmentProviderHelper helper) {
		this(helper);
	}

	/** Plans the route of the element id from where it stands to the element target. */
	public StepNode createPlanImage(String id, String target, int unused, int step) {
		Element self = svg.getElementById(id);
		return plan(new ArrayList<float[]>(), number(self, "x"), number(self, "y"), id, target, step);
	}

	/**
	 * Plans the route of the element id from the centre from (in SVG units divided by 10) to the
	 * element target, also avoiding the given boxes (their top-left corners in SVG units).
	 */
	public StepNode createPlanImage(ArrayList<CombinedNameAndPos> boxes, Position from, String id, String target, int step, long unused) {
		ArrayList<float[]> blocked = new ArrayList<float[]>();
		for (CombinedNameAndPos box : boxes) {
			blocked.add(box(box.getName(), box.getPos().getXPos(), box.getPos().getYPos()));
		}
		float[] start = centredBox(id, from);
		return plan(blocked, start[0], start[1], id, target, step);
	}

	/**
	 * A* on a grid of step SVG units with eight neighbours, from the top-left corner x/y to the place
	 * where the agent's centre is on the target's centre. Rects of agents and the target itself are no
	 * obstacles. Returns the goal node, or a node at -666/-666 when there is no route.
	 */
	private StepNode plan(List<float[]> blocked, float x, float y, String id, String target, int step) {
		Element goal = svg.getElementById(target);
		float[] self = box(id, 0, 0);
		final float goalX = number(goal, "x") + number(goal, "width") / 2 - self[2] / 2;
		final float goalY = number(goal, "y") + number(goal, "height") / 2 - self[3] / 2;
		NodeList rects = svg.getElementsByTagName("rect");
		for (int i = 0; i < rects.getLength(); i++) {
			Element rect = (Element) rects.item(i);
			if (!rect.hasAttribute("maxSpeed") && !rect.getAttribute("id").equals(target)) {
				blocked.add(box(rect.getAttribute("id"), number(rect, "x"), number(rect, "y")));
			}
		}
		float maxX = number(svg.getDocumentElement(), "width") - self[2];
		float maxY = number(svg.getDocumentElement(), "height") - self[3];

		PriorityQueue<StepNode> open = new PriorityQueue<StepNode>(11, new Comparator<StepNode>() {
			public int compare(StepNode a, StepNode b) {
				return Double.compare(a.distance + Math.hypot(goalX - a.getX(), goalY - a.getY()),
						b.distance + Math.hypot(goalX - b.getX(), goalY - b.getY()));
			}
		});
		HashMap<String, Double> shortest = new HashMap<String, Double>();
		shortest.put(x + "," + y, 0.0);
		open.add(new StepNode(x, y, null, 0));
		while (!open.isEmpty()) {
			StepNode node = open.poll();
			if (node.distance > shortest.get(node.getX() + "," + node.getY())) {
				continue; // a shorter way to this place was found after this node was queued
			}
			if (Math.abs(goalX - node.getX()) <= step && Math.abs(goalY - node.getY()) <= step
					&& !hits(blocked, node.getX(), node.getY(), goalX - node.getX(), goalY - node.getY(), self[2], self[3])) {
				return new StepNode(goalX, goalY, node, 0);
			}
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					float nextX = node.getX() + dx * step;
					float nextY = node.getY() + dy * step;
					double distance = node.distance + Math.hypot(dx, dy) * step;
					String key = nextX + "," + nextY;
					if (nextX < 0 || nextY < 0 || nextX > maxX || nextY > maxY || hits(blocked, node.getX(), node.getY(), dx * step, dy * step, self[2], self[3])
							|| (shortest.containsKey(key) && shortest.get(key) <= distance)) {
						continue;
					}
					shortest.put(key, distance);
					open.add(new StepNode(nextX, nextY, node, distance));
				}
			}
		}
		return new StepNode(-666, -666, null, 0);
	}

	/**
	 * For every agent of the map, the other agents whose boxes at their new positions (centres in SVG
	 * units divided by 10) overlap its own box there.
	 */
	public HashMap<String, ArrayList<CombinedNameAndPos>> getDynamicCollision(HashMap<String, PositionUpdate> moves) {
		HashMap<String, ArrayList<CombinedNameAndPos>> collisions = new HashMap<String, ArrayList<CombinedNameAndPos>>();
		for (String name : moves.keySet()) {
			ArrayList<CombinedNameAndPos> hit = new ArrayList<CombinedNameAndPos>();
			float[] own = centredBox(name, moves.get(name).getNewPosition());
			for (String other : moves.keySet()) {
				Position pos = moves.get(other).getNewPosition();
				if (!other.equals(name) && hits(Collections.singletonList(centredBox(other, pos)), own[0], own[1], 0, 0, own[2], own[3])) {
					CombinedNameAndPos combined = new CombinedNameAndPos();
					combined.setName(other);
					combined.setPos(pos);
					hit.add(combined);
				}
			}
			collisions.put(name, hit);
		}
		return collisions;
	}

	private float[] centredBox(String id, Position centre) {
		float[] box = box(id, 0, 0);
		box[0] = centre.getXPos() * 10 - box[2] / 2;
		box[1] = centre.getYPos() * 10 - box[3] / 2;
		return box;
	}

	/** The box x, y, width, height of the element id with its top-left corner at x/y. */
	private float[] box(String id, float x, float y) {
		Element element = svg.getElementById(id);
		return new float[] { x, y, number(element, "width"), number(element, "height") };
	}

	/** Whether a box w x h, its top-left corner moving straight from x/y by dx/dy, overlaps one of the boxes. */
	private static boolean hits(List<float[]> boxes, float x, float y, float dx, float dy, float w, float h) {
		for (float[] box : boxes) {
			double[] alongX = inside(x, dx, box[0] - w, box[0] + box[2]);
			double[] alongY = inside(y, dy, box[1] - h, box[1] + box[3]);
			if (Math.max(alongX[0], alongY[0]) < Math.min(alongX[1], alongY[1])) {
				return true;
			}
		}
		return false;
	}

	/** The part (from, to) of the move, within 0..1, in which start + t * by lies between low and high. */
	private static double[] inside(float start, float by, float low, float high) {
		if (by == 0) {
			return low < start && start < high ? new double[] { 0, 1 } : new double[] { 1, 0 };
		}
		double first = (low - start) / by;
		double second = (high - start) / by;
		return new double[] { Math.max(0, Math.min(first, second)), Math.min(1, Math.max(first, second)) };
	}

	private static float number(Element element, String attribute) {
		return Float.parseFloat(element.getAttribute(attribute));
	}
}
