// Stand-in for the host framework: the 2D environment, held as the SVG document it was loaded from.
package agentgui.envModel.p2Dsvg.ontology;

import org.w3c.dom.Document;

public class Physical2DEnvironment {

	private final Document svg;

	public Physical2DEnvironment(Document svg) {
		this.svg = svg;
	}

	public Document getSVGDoc() {
		return svg;
	}
}
