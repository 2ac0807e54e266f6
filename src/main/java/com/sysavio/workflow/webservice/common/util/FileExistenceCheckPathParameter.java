package com.sysavio.workflow.webservice.common.util;

/**
 * A message parameter that holds a path to check before the message is handled. With
 * checkDirectoryOnly, only the folder of the path is checked.
 */
public class FileExistenceCheckPathParameter {
	private final String name;
	private boolean checkDirectoryOnly;

	public FileExistenceCheckPathParameter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isCheckDirectoryOnly() {
		return checkDirectoryOnly;
	}

	public void setCheckDirectoryOnly(boolean checkDirectoryOnly) {
		this.checkDirectoryOnly = checkDirectoryOnly;
	}
}
