/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message.util;

public class MarshalException extends Exception {
	private static final long serialVersionUID = 1L;

	public MarshalException(String message) {
		super(message);
	}

	public MarshalException(String message, Throwable cause) {
		super(message, cause);
	}
}
