/*
 * Base for message handlers that run one operation per workflow message and answer with an ack or
 * nack reply. handleMessage builds a reply that carries the request's UID and key.
 * performOperationWithRetry then calls the subclass's performOperation, repeating it while this
 * handler's RetryFileOperation accepts the FileManagementException thrown. Any other exception, or
 * one the retry object refuses, ends in a nack whose payload holds the error message. The retry
 * object is built once, in the constructor, so its counter is shared by every message this handler
 * instance processes. Subclasses also get helpers to serialize objects as XML and to read and
 * write string parameters.
 */
package com.sysavio.workflow.webservice.common;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.sanmanager.dto.SANFile;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;
import com.sysavio.workflow.webservice.common.messagehandler.MessageHandler;
import com.sysavio.workflow.webservice.common.util.FullPersistenceDelegate;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public abstract class AbstractMessageHandler implements MessageHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMessageHandler.class));

	private RetryFileOperation retryOperation;

	/**
	 * initRetryFileOperation is overridable and runs from this constructor, so an override
	 * executes before any subclass field initializers have run.
	 */
	public AbstractMessageHandler() {
		initRetryFileOperation();
	}

	protected void initRetryFileOperation() {
		this.retryOperation = new RetryFileOperation();
	}

	public WorkflowMessage handleMessage(WorkflowMessage message) {
		WorkflowMessage response = createEmptyResponseMessage(message);

		try {
			performOperationWithRetry(message, response);
		} catch (Exception ex) {
			response.setType(WorkflowMessage.MessageType.nack);
			handleOperationException(ex, response);
		}

		return response;
	}

	/**
	 * The same response object is passed to every attempt. A FileManagementException with an
	 * IOException cause is retried after the configured wait until the retry budget is used up. On
	 * a fresh handler with 3 attempts configured, performOperation can run up to four times: the
	 * first try plus retries at counter values 0, 1 and 2.
	 */
	private WorkflowMessage performOperationWithRetry(WorkflowMessage message, WorkflowMessage response) throws Exception {
		while (true) {
			 try {
				 performOperation(message, response);
				 response.setType(WorkflowMessage.MessageType.ack);
				 this.retryOperation.printRetryInfo(true);
				 return response;
			} catch (FileManagementException ex) {
				if (this.retryOperation.isValidException(ex)) {
					this.retryOperation.waitBeforeRetry();
					logger.debug("Out of sleep, retrying now..");
				} else {
					throw ex;
				}
			}
		}
	}

	protected abstract void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception;

	protected void handleOperationException(Throwable ex, WorkflowMessage response) {
		writeErrorProperties(response, ex);
		logger.error("Failed to perform File Subsystem Operation: " + ex.getMessage(), ex);
	}

	protected WorkflowMessage createEmptyResponseMessage(WorkflowMessage message) {
		IMessageUID messageUID = message.getMessageUID();
		WorkflowMessage response = new WorkflowMessage(messageUID, message.getKey());
		return response;
	}

	protected void writeErrorProperties(WorkflowMessage response, Throwable ex) {
		WorkflowPayload payload = response.getPayload();
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));

		payload.putValue("error-message", ex.getMessage());
	}

	protected String serializeObject(Object obj) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		BufferedOutputStream bufStream = new BufferedOutputStream(outStream);

		XMLEncoder encoder = new XMLEncoder(bufStream);
		// SANFile instances are written through FullPersistenceDelegate instead of the encoder's
		// default delegate; other types keep the default.
		encoder.setPersistenceDelegate(SANFile.class, new FullPersistenceDelegate());
		encoder.writeObject(obj);
		// close() flushes the buffered stream, so the bytes must be read after it. XMLEncoder
		// writes UTF-8, so they are decoded as UTF-8.
		encoder.close();

		return new String(outStream.toByteArray(), StandardCharsets.UTF_8);
	}

	protected String getParameterValue(WorkflowMessage message, String name) {
		Object valueObject = message.getParameterValue(name);

		// Non-string values and empty strings both come back as null, so callers need only a null
		// check.
		String value = (valueObject instanceof String) ? (String) valueObject : null;
		value = ((value == null) || (value.isEmpty())) ? null : value;

		return value;
	}

	/**
	 * A null value is stored as an empty string, which getParameterValue in turn reports as null.
	 */
	protected void setParameterValue(WorkflowMessage message, String name, String value) {
		message.putValue(name, (value == null) ? "" : value);
	}
}
