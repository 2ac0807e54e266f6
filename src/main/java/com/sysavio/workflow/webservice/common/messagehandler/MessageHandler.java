package com.sysavio.workflow.webservice.common.messagehandler;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handles the workflow messages of the UIDs it is configured for.
 */
public interface MessageHandler {
	/**
	 * @return the response message, ack or nack.
	 */
	WorkflowMessage handleMessage(WorkflowMessage message);
}
