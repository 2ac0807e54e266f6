/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message;

import com.sysavio.workflow.comm.IDestination;

public class WorkflowMessage {
	public enum MessageType {
		ack, nack, notification
	}

	private IMessageUID messageUID;
	private final IMessageKey key;
	private MessageType type;
	private final WorkflowPayload payload = new WorkflowPayload();
	private IDestination responseDestination;

	public WorkflowMessage(IMessageUID messageUID, IMessageKey key) {
		this(messageUID, key, null);
	}

	public WorkflowMessage(IMessageUID messageUID, IMessageKey key, MessageType type) {
		this.messageUID = messageUID;
		this.key = key;
		this.type = type;
	}

	public IMessageUID getMessageUID() {
		return messageUID;
	}

	public void setMessageUID(IMessageUID messageUID) {
		this.messageUID = messageUID;
	}

	public IMessageKey getKey() {
		return key;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public WorkflowPayload getPayload() {
		return payload;
	}

	public void putValue(String name, Object value) {
		payload.putValue(name, value);
	}

	public Object getParameterValue(String name) {
		return payload.getParameterValue(name);
	}

	public IDestination getResponseDestination() {
		return responseDestination;
	}

	public void setResponseDestination(IDestination responseDestination) {
		this.responseDestination = responseDestination;
	}
}
