/*
 * Loads the example/ configuration through MessageHandlerFactory and checks what the reader builds
 * from it: the sync and async flags, the response UID, the ordered path parameters, and a new
 * handler on each call. An unknown UID makes the configuration and handler getters throw, while
 * the other getters give false or null. A file that breaks the schema fails with a
 * SAXParseException as its cause.
 */
package com.sysavio.workflow.webservice.common.messagehandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.webservice.common.example.MoveFileHandler;
import com.sysavio.workflow.webservice.common.exception.MessageHandlerConfigurationException;
import com.sysavio.workflow.webservice.common.util.FileExistenceCheckPathParameter;

import java.util.List;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class MessageHandlerFactoryTest {
	private static final String NAMESPACE = "http://www.tandergtv.com/workflow/filesubsystem/messagehandlerconfiguration";

	@Test
	public void readsEachUidOfTheConfiguration() throws Exception {
		MessageHandlerFactory factory = MessageHandlerFactory.getInstance(NAMESPACE, "example/");
		// Instances are cached under the namespace and the folder together, so this second call
		// returns the same factory without reading the file again.
		assertSame(factory, MessageHandlerFactory.getInstance(NAMESPACE, "example/"));

		assertFalse(factory.isMessageAsynchronous("MoveFile"));
		assertTrue(factory.isMessageAsynchronous("MoveFileAsync"));
		assertEquals("MoveFileResponse", factory.getResponseUID("MoveFileAsync"));

		MessageConfiguration config = factory.getMessageConfiguration("MoveFile");
		assertTrue(config.isCheckFileExist());
		List<FileExistenceCheckPathParameter> pathParams = config.getPathParamList();
		// The order follows the configuration file, because the path list keeps insertion order.
		assertEquals(2, pathParams.size());
		assertEquals("sourceFilePath", pathParams.get(0).getName());
		assertFalse(pathParams.get(0).isCheckDirectoryOnly());
		assertEquals("destinationFilePath", pathParams.get(1).getName());
		// Only the destination is checked as a folder, which is why ExampleWebServiceTest sees
		// out/sub reported rather than out/sub/a.mov.
		assertTrue(pathParams.get(1).isCheckDirectoryOnly());

		MessageHandler handler = factory.getMessageHandler("MoveFileAsync");
		assertTrue(handler instanceof MoveFileHandler);
		// Each call creates the handler class again through reflection.
		assertNotSame(handler, factory.getMessageHandler("MoveFileAsync"));
	}

	@Test
	public void unknownUidThrowsButIsNeverAsynchronous() throws Exception {
		MessageHandlerFactory factory = MessageHandlerFactory.getInstance(NAMESPACE, "example/");

		assertThrows(MessageHandlerConfigurationException.class, () -> factory.getMessageConfiguration("Unknown"));
		assertThrows(MessageHandlerConfigurationException.class, () -> factory.getMessageHandler("Unknown"));
		assertFalse(factory.isMessageAsynchronous(null));
		assertNull(factory.getResponseUID("Unknown"));
	}

	@Test
	public void configurationThatBreaksItsSchemaIsRejected() {
		MessageHandlerConfigurationException ex = assertThrows(MessageHandlerConfigurationException.class,
				() -> MessageHandlerFactory.getInstance(NAMESPACE, "invalid/"));
		// invalid/ is never cached, since getInstance stores a factory only after
		// readConfiguration returns.
		assertTrue(ex.getCause() instanceof SAXParseException);
	}
}
