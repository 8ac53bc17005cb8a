// Stand-in for the host framework: a JADE service that loads the environment SVG once, from the
// path given in the container's profile under SERVICE_NAME, and hands it to every agent. A DOM is
// not safe to read from several threads, so each caller gets a document of its own.
package agentgui.envModel.p2Dsvg.provider;

import agentgui.envModel.p2Dsvg.ontology.Physical2DEnvironment;

import jade.core.Agent;
import jade.core.AgentContainer;
import jade.core.BaseService;
import jade.core.Profile;
import jade.core.ProfileException;
import jade.core.ServiceHelper;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EnvironmentProviderService extends BaseService implements EnvironmentProviderHelper {

	public static final String SERVICE_NAME = EnvironmentProviderService.class.getName();

	private byte[] svg;

	@Override
	public void init(AgentContainer container, Profile profile) throws ProfileException {
		super.init(container, profile);
		String path = profile.getParameter(SERVICE_NAME, null);
		try {
			svg = Files.readAllBytes(Paths.get(path));
			parse();
		} catch (Exception e) {
			throw new ProfileException("Cannot load the environment " + path, e);
		}
	}

	private Document parse() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(svg));
		// the ids of the rects are made known to the DOM, so getElementById finds them
		NodeList rects = document.getElementsByTagName("rect");
		for (int i = 0; i < rects.getLength(); i++) {
			((Element) rects.item(i)).setIdAttribute("id", true);
		}
		return document;
	}

	public String getName() {
		return SERVICE_NAME;
	}

	@Override
	public ServiceHelper getHelper(Agent agent) {
		return this;
	}

	public void init(Agent agent) {
	}

	public Physical2DEnvironment getEnvironment() {
		return new Physical2DEnvironment(getSVGDoc());
	}

	public Document getSVGDoc() {
		try {
			return parse();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
