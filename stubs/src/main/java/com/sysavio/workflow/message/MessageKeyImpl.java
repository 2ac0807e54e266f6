/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message;

public class MessageKeyImpl implements IMessageKey {
	private final String key;

	public MessageKeyImpl(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
