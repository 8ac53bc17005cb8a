// Stand-in for the host framework: reads the objects of a 2D environment. Every SVG rect with a
// maxSpeed attribute is an agent.
package agentgui.envModel.p2Dsvg.utils;

import agentgui.envModel.p2Dsvg.ontology.ActiveObject;
import agentgui.envModel.p2Dsvg.ontology.Physical2DEnvironment;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EnvironmentWrapper {

	private final Physical2DEnvironment environment;

	public EnvironmentWrapper(Physical2DEnvironment environment) {
		this.environment = environment;
	}

	public Vector<ActiveObject> getAgents() {
		Vector<ActiveObject> agents = new Vector<ActiveObject>();
		NodeList rects = environment.getSVGDoc().getElementsByTagName("rect");
		for (int i = 0; i < rects.getLength(); i++) {
			Element rect = (Element) rects.item(i);
			if (rect.hasAttribute("maxSpeed")) {
				agents.add(new ActiveObject(rect.getAttribute("id"), Float.parseFloat(rect.getAttribute("maxSpeed"))));
			}
		}
		return agents;
	}
}
