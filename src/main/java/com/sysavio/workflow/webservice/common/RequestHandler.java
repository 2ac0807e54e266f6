/*
 * Parses incoming SOAP requests into WorkflowMessage objects through one lazily created shared
 * instance. parseRequest takes the SOAP message from the current Axis message context, finds the
 * first body child named WFSMessage, copies it into a new DOM document and hands that document to
 * Unmarshaller. Every failure is reported as an OperationException, with the original cause
 * attached where there is one.
 */
package com.sysavio.workflow.webservice.common;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.webservice.common.exception.OperationException;

import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.MessageContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class RequestHandler {
	private static final String WORKFLOW_MESSAGE_ELEMENT = "WFSMessage";

	private static RequestHandler instance = null;

	private DocumentBuilder docBuilder = null;

	private RequestHandler() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		this.docBuilder = factory.newDocumentBuilder();
	}

	/**
	 * Synchronized so that concurrent first calls create just one instance. A parser configuration
	 * failure leaves instance null, and the next call tries again.
	 */
	public static synchronized RequestHandler getInstance() throws ParserConfigurationException
	{
		if (instance == null)
		{
			instance = new RequestHandler();
		}

		return instance;
	}

	public WorkflowMessage parseRequest(SOAPEnvelope request)
			throws OperationException
	{
		try
		{
			// The request argument is not read; the body comes from the Axis message context of
			// the request being served on this thread.
			SOAPMessage soapMessage = MessageContext.getCurrentContext().getMessage();

			SOAPBody body = soapMessage.getSOAPBody();

			Element workflowMessageElement = null;

			Iterator<?> iterator = body.getChildElements();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();

				// getNodeName returns the qualified name, so an element written with a namespace
				// prefix does not match. A child that is not an Element fails the cast above and
				// ends in the generic catch.
				if (element.getNodeName().equals(WORKFLOW_MESSAGE_ELEMENT))
				{
					workflowMessageElement = element;
					break;
				}
			}

			if (workflowMessageElement == null) {
				String error = "Failed to find the Workflow Message in the SOAP request, unable to process request.";

				throw new OperationException(error);
			}
			
			Document workflowMessageDocument;
			// A DocumentBuilder is not thread-safe, and this one is shared by concurrent requests.
			synchronized (this.docBuilder) {
				workflowMessageDocument = this.docBuilder.newDocument();
			}
			// A deep import copies the element with its whole subtree, so the new document stands
			// alone apart from the SOAP body.
			Node messageNode = workflowMessageDocument.importNode(workflowMessageElement, true);

			workflowMessageDocument.appendChild(messageNode);

			return Unmarshaller.unmarshal(workflowMessageDocument);
		} catch (OperationException oe) {
			throw oe;
		} catch (SOAPException se) {
			String msg = "Failed to read the SOAP Envelope for the File Subsystem request.";
			throw new OperationException(msg, se);
		} catch (DOMException de) {
			String msg = "Failed to import the Workflow Message element into a new XML Document.";
			throw new OperationException(msg, de);
		} catch (MarshalException me) {
			String msg = "Failed to unmarshal the Workflow Message element in the File Subsystem request.";
			throw new OperationException(msg, me);
		} catch (Exception ex) {
			String msg = "Unexpected error when parsing the SOAP Envelope containing the File Subsystem request.";
			throw new OperationException(msg, ex);
		}
	}
}
