/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the form that Marshaller writes.
 */
public class Unmarshaller {
	private Unmarshaller() {
	}

	public static WorkflowMessage unmarshal(Document doc) throws MarshalException {
		Element root = doc.getDocumentElement();
		if (root == null || !Marshaller.MESSAGE_ELEMENT.equals(root.getNodeName())) {
			throw new MarshalException("The document is not a " + Marshaller.MESSAGE_ELEMENT + " message.");
		}
		String uid = root.getAttribute("uid");
		if (uid.isEmpty()) {
			throw new MarshalException("The message has no uid.");
		}
		String key = root.getAttribute("key");
		String type = root.getAttribute("type");
		WorkflowMessage message;
		try {
			message = new WorkflowMessage(new MessageUIDImpl(uid), key.isEmpty() ? null : new MessageKeyImpl(key),
					type.isEmpty() ? null : WorkflowMessage.MessageType.valueOf(type));
		} catch (IllegalArgumentException e) {
			throw new MarshalException("Unknown message type " + type + ".", e);
		}
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) node;
			if (Marshaller.DESTINATION_ELEMENT.equals(element.getNodeName())) {
				message.setResponseDestination(new HTTPDevice(element.getAttribute("url")));
			} else if (Marshaller.PARAM_ELEMENT.equals(element.getNodeName())) {
				message.putValue(element.getAttribute("name"), element.getTextContent());
			}
		}
		return message;
	}
}
