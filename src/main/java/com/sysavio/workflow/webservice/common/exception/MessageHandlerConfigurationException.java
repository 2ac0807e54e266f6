package com.sysavio.workflow.webservice.common.exception;

/**
 * Thrown when the message handler configuration can not be read or has no handler for a UID.
 */
public class MessageHandlerConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageHandlerConfigurationException(String message) {
		super(message);
	}

	public MessageHandlerConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
