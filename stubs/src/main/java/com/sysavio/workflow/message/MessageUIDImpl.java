/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message;

public class MessageUIDImpl implements IMessageUID {
	private final String uid;

	public MessageUIDImpl(String uid) {
		this.uid = uid;
	}

	public String getUID() {
		return uid;
	}

	@Override
	public String toString() {
		return uid;
	}
}
