/*
 * Holds the settings of one message UID: the handler class to instantiate, the UID under which an
 * asynchronous result is sent, and the file existence check. MessageHandlerFactory keys these
 * objects by UID and reads them back on each request. Every field but the UID and the path list is
 * mutable, so the reader can fill them in element by element.
 */
package com.sysavio.workflow.webservice.common.messagehandler;

import com.sysavio.workflow.webservice.common.util.FileExistenceCheckPathParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of one message UID, as MessageHandlerConfigReader reads it. A message is
 * synchronous until an Async element says otherwise.
 */
public class MessageConfiguration {
	private final String messageUID;
	private String handlerClassName;
	private String responseUID;
	private boolean synchronous = true;
	private boolean checkFileExist;
	/**
	 * Kept in the order the parameters are added. getPathParamList returns this list itself, not a
	 * copy, so every caller sees and shares the same list.
	 */
	private final List<FileExistenceCheckPathParameter> pathParamList = new ArrayList<>();

	public MessageConfiguration(String messageUID) {
		this.messageUID = messageUID;
	}

	public String getMessageUID() {
		return messageUID;
	}

	public String getHandlerClassName() {
		return handlerClassName;
	}

	public void setHandlerClassName(String handlerClassName) {
		this.handlerClassName = handlerClassName;
	}

	public String getResponseUID() {
		return responseUID;
	}

	public void setResponseUID(String responseUID) {
		this.responseUID = responseUID;
	}

	public boolean isSynchronous() {
		return synchronous;
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	public boolean isCheckFileExist() {
		return checkFileExist;
	}

	public void setCheckFileExist(boolean checkFileExist) {
		this.checkFileExist = checkFileExist;
	}

	public List<FileExistenceCheckPathParameter> getPathParamList() {
		return pathParamList;
	}

	public void addPathParam(FileExistenceCheckPathParameter pathParam) {
		pathParamList.add(pathParam);
	}
}
