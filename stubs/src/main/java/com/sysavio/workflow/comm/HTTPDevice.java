/* Stand-in for the workflow communication library, which no registry serves. See README.md. */
package com.sysavio.workflow.comm;

public class HTTPDevice implements IDestination {
	private final String url;

	public HTTPDevice(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return url;
	}
}
