package com.sysavio.workflow.webservice.common.exception;

/**
 * Thrown when a request can not be read as a workflow message.
 */
public class OperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public OperationException(String message) {
		super(message);
	}

	public OperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
