/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a workflow message as
 * &lt;WFSMessage uid="..." key="..." type="..."&gt;&lt;ResponseDestination url="..."/&gt;&lt;Param name="..."&gt;value&lt;/Param&gt;&lt;/WFSMessage&gt;,
 * the form that Unmarshaller reads.
 */
public class Marshaller {
	static final String MESSAGE_ELEMENT = "WFSMessage";
	static final String DESTINATION_ELEMENT = "ResponseDestination";
	static final String PARAM_ELEMENT = "Param";

	private Marshaller() {
	}

	public static Marshaller newMarshaller() {
		return new Marshaller();
	}

	public Document marshal(WorkflowMessage message) throws MarshalException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new MarshalException("Failed to create a document for the message.", e);
		}
		Element root = doc.createElement(MESSAGE_ELEMENT);
		root.setAttribute("uid", message.getMessageUID().getUID());
		if (message.getKey() != null) {
			root.setAttribute("key", message.getKey().toString());
		}
		if (message.getType() != null) {
			root.setAttribute("type", message.getType().name());
		}
		if (message.getResponseDestination() instanceof HTTPDevice) {
			Element destination = doc.createElement(DESTINATION_ELEMENT);
			destination.setAttribute("url", ((HTTPDevice) message.getResponseDestination()).getUrl());
			root.appendChild(destination);
		}
		for (String name : message.getPayload().getParameterNames()) {
			Element param = doc.createElement(PARAM_ELEMENT);
			param.setAttribute("name", name);
			String value = message.getPayload().getValue(name);
			if (value != null) {
				param.setTextContent(value);
			}
			root.appendChild(param);
		}
		doc.appendChild(root);
		return doc;
	}
}
