/* Stand-in for the SAN manager's file DTO, which no registry serves. See README.md. */
package com.sysavio.workflow.sanmanager.dto;

public class SANFile {
	private String path;
	private long size;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
