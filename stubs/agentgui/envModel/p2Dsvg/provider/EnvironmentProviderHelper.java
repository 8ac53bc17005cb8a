// Stand-in for the host framework: what an agent gets from the environment provider service.
package agentgui.envModel.p2Dsvg.provider;

import agentgui.envModel.p2Dsvg.ontology.Physical2DEnvironment;

import jade.core.ServiceHelper;

import org.w3c.dom.Document;

public interface EnvironmentProviderHelper extends ServiceHelper {

	Physical2DEnvironment getEnvironment();

	Document getSVGDoc();
}
