/*
 * Validates both path parameters and moves the file. It then writes a serialized SANFile
 * describing the destination into the response under FILE. The example configuration and
 * ExampleWebServiceTest drive it through AbstractMessageHandler, which turns a thrown exception
 * into a nack.
 */
package com.sysavio.workflow.webservice.common.example;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.sanmanager.dto.SANFile;
import com.sysavio.workflow.webservice.common.AbstractMessageHandler;
import com.sysavio.workflow.webservice.common.util.Util;

import java.io.File;

/**
 * The example handler: moves sourceFilePath to destinationFilePath and answers with the moved file.
 */
public class MoveFileHandler extends AbstractMessageHandler {
	static final String SOURCE = "sourceFilePath";
	static final String DESTINATION = "destinationFilePath";
	static final String FILE = "file";

	@Override
	protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		Util.validateRequired(message, SOURCE, DESTINATION);
		File source = new File(Util.getStringValueTrimmed(message, SOURCE));
		File destination = new File(Util.getStringValueTrimmed(message, DESTINATION));
		Util.moveFile(source, destination, "Failed to move " + source + " to " + destination + ".");

		SANFile file = new SANFile();
		file.setPath(destination.getPath());
		// Read after the move, so the size is that of the file in its new place.
		// ExampleWebServiceTest expects 3 for a three-byte file.
		file.setSize(destination.length());
		setParameterValue(response, FILE, serializeObject(file));
	}
}
