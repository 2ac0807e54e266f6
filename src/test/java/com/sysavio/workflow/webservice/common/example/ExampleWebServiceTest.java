/*
 * Runs ExampleWebService end to end. setUp builds an AxisServer from the classpath WSDD with
 * FailingService added, and a loopback HttpServer that records each form posted to /done. Each
 * test loads a sample envelope, points its folder and callback address at the temporary folder and
 * the listener's port, and invokes it over LocalTransport. Synchronous UIDs are checked on the
 * SOAP reply alone. Asynchronous ones are also checked by polling the callbacks queue, which the
 * /done handler fills from the server's thread.
 */
package com.sysavio.workflow.webservice.common.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.webservice.common.messagehandler.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.axis.Message;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the example service in an in-process Axis server on the same WSDD as the README's run,
 * with the sample envelopes pointed at a temporary folder.
 */
public class ExampleWebServiceTest {
	/**
	 * The example service on failing/, where MoveFileAsync goes to ThrowingHandler.
	 */
	public static class FailingService extends ExampleWebService {
		@Override
		protected void setConfigDir() {
			// Only the configuration folder differs, so the same namespace and UIDs resolve
			// through a different configuration file.
			configDir = "failing/";
		}
	}

	/**
	 * Throws instead of returning a response, to show that an asynchronous request whose handler
	 * fails still produces a nack.
	 */
	public static class ThrowingHandler implements MessageHandler {
		@Override
		public WorkflowMessage handleMessage(WorkflowMessage message) {
			throw new IllegalStateException("The handler failed.");
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AxisServer server;
	private HttpServer listener;
	/**
	 * Filled by the listener thread and drained with a timed poll, so each test waits for an
	 * asynchronous result instead of racing it.
	 */
	private final BlockingQueue<Map<String, String>> callbacks = new LinkedBlockingQueue<>();
	private File in;
	private File out;

	@Before
	public void setUp() throws Exception {
		// The README's deployment, and FailingService beside it.
		String wsdd = IOUtils.toString(getClass().getClassLoader().getResourceAsStream("server-config.wsdd"), StandardCharsets.UTF_8)
				.replace("</deployment>", "<service name=\"FailingService\" provider=\"java:MSG\" style=\"message\">"
						+ "<parameter name=\"className\" value=\"" + FailingService.class.getName() + "\"/>"
						+ "<parameter name=\"allowedMethods\" value=\"process\"/></service></deployment>");
		// The WSDD is read from memory, so the added service needs no file on disk.
		server = new AxisServer(new FileProvider(new ByteArrayInputStream(wsdd.getBytes(StandardCharsets.UTF_8))));
		in = folder.newFolder("in");
		// in and out stand in for the folders that the sample envelopes name, once sample has
		// rewritten them.
		out = folder.newFolder("out");
		// Port 0 lets the system pick a free port. sample reads it back through getAddress to
		// rewrite the callback URL.
		listener = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		listener.createContext("/done", exchange -> {
			Map<String, String> form = new HashMap<>();
			// Decodes an application/x-www-form-urlencoded body. A split limit of 2 keeps any '='
			// inside a value.
			for (String pair : IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
			callbacks.add(form);
			// A length of -1 sends the 200 status with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		listener.start();
	}

	@After
	public void tearDown() {
		listener.stop(0);
	}

	private String sample(String uid) throws Exception {
		try (InputStream stream = getClass().getClassLoader().getResourceAsStream("example/" + uid + "-request.xml")) {
			// The sample files name /tmp/example and localhost:9000. Both are replaced so that
			// moved files land in the temporary folder and callbacks reach this listener.
			return IOUtils.toString(stream, StandardCharsets.UTF_8)
					.replace("/tmp/example", folder.getRoot().getPath())
					.replace("http://localhost:9000", "http://127.0.0.1:" + listener.getAddress().getPort());
		}
	}

	/**
	 * Posts the envelope as a client does; a SOAP fault would throw here.
	 */
	private WorkflowMessage post(String envelope) throws Exception {
		return post("ExampleService", envelope);
	}

	private WorkflowMessage post(String service, String envelope) throws Exception {
		// LocalTransport hands the message to the in-process server under the given service name,
		// with no network connection.
		Call call = (Call) new Service().createCall();
		LocalTransport transport = new LocalTransport(server);
		transport.setRemoteService(service);
		call.setTransport(transport);
		SOAPEnvelope response = call.invoke(new Message(envelope));
		// The reply body is read back as a WorkflowMessage, so acks and nacks are checked in the
		// same way.
		return Unmarshaller.unmarshal(response.getFirstBody().getAsDocument());
	}

	@Test
	public void syncRequestAnswersTheHandlersResultOrANack() throws Exception {
		Files.write(new File(in, "a.mov").toPath(), "abc".getBytes(StandardCharsets.UTF_8));

		WorkflowMessage ack = post(sample("MoveFile"));
		assertEquals(WorkflowMessage.MessageType.ack, ack.getType());
		assertEquals("MoveFile", ack.getMessageUID().getUID());
		assertEquals("wo-17", ack.getKey().toString());
		assertFalse(new File(in, "a.mov").exists());
		assertTrue(new File(out, "a.mov").exists());
		String file = (String) ack.getParameterValue(MoveFileHandler.FILE);
		assertTrue(file, file.contains(new File(out, "a.mov").getPath()));
		// A size of 3 is the length of "abc", the bytes written above.
		assertTrue(file, file.replaceAll("\\s", "").contains("<voidproperty=\"size\"><long>3</long></void>"));

		// Changing only the UID keeps the envelope valid but leaves the UID with no configuration,
		// so the factory's error message comes back in a nack.
		WorkflowMessage unknown = post(sample("MoveFile").replace("uid=\"MoveFile\"", "uid=\"Unknown\""));
		assertEquals(WorkflowMessage.MessageType.nack, unknown.getType());
		assertEquals("Unknown", unknown.getMessageUID().getUID());
		assertEquals("No message handler is configured for the UID: Unknown", unknown.getParameterValue("error-message"));
		assertNotNull(unknown.getParameterValue("error-stack"));

		// Renaming the WFSMessage element leaves no workflow message to read, so the nack carries
		// the placeholder UID "Unknown UID".
		WorkflowMessage noMessage = post(sample("MoveFile").replace("WFSMessage", "Other"));
		assertEquals(WorkflowMessage.MessageType.nack, noMessage.getType());
		assertEquals("Unknown UID", noMessage.getMessageUID().getUID());
		assertEquals("Failed to find the Workflow Message in the SOAP request, unable to process request.",
				noMessage.getParameterValue("error-message"));
	}

	@Test
	public void asyncRequestAcksAtOnceAndSendsItsResultUnderTheResponseUid() throws Exception {
		Files.write(new File(in, "b.mov").toPath(), "b".getBytes(StandardCharsets.UTF_8));

		WorkflowMessage ack = post(sample("MoveFileAsync"));
		assertEquals(WorkflowMessage.MessageType.ack, ack.getType());
		assertEquals("MoveFileAsync", ack.getMessageUID().getUID());
		// The ack returns before the move is done. The result arrives later as a form post under
		// the response UID, with the type notification.
		Map<String, String> notification = callbacks.poll(10, TimeUnit.SECONDS);
		assertNotNull(notification);
		assertEquals("MoveFileResponse", notification.get("uid"));
		assertEquals("wo-18", notification.get("key"));
		assertEquals("notification", notification.get("type"));
		assertTrue(notification.get(MoveFileHandler.FILE).contains(new File(out, "b.mov").getPath()));

		// The source is gone now: the nack goes to the SOAP reply and to the destination.
		WorkflowMessage nack = post(sample("MoveFileAsync"));
		assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
		assertEquals("MoveFileAsync", nack.getMessageUID().getUID());
		Map<String, String> sentNack = callbacks.poll(10, TimeUnit.SECONDS);
		assertNotNull(sentNack);
		assertEquals("MoveFileResponse", sentNack.get("uid"));
		assertEquals("nack", sentNack.get("type"));
		assertEquals(nack.getParameterValue("error-message"), sentNack.get("error-message"));

		// A handler that throws on its thread still sends a nack.
		assertEquals(WorkflowMessage.MessageType.ack, post("FailingService", sample("MoveFileAsync")).getType());
		Map<String, String> failed = callbacks.poll(10, TimeUnit.SECONDS);
		assertNotNull(failed);
		assertEquals("MoveFileResponse", failed.get("uid"));
		assertEquals("nack", failed.get("type"));
		assertEquals("The handler failed.", failed.get("error-message"));
	}

	@Test
	public void fileCheckNacksTheMissingPathsBeforeTheHandlerRuns() throws Exception {
		File destinationFolder = new File(out, "sub");
		// The destination folder out/sub does not exist and a.mov was never written to in, so two
		// paths are missing.
		WorkflowMessage nack = post(sample("MoveFile").replace("/out/a.mov", "/out/sub/a.mov"));

		assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
		String error = (String) nack.getParameterValue("error-message");
		assertTrue(error, error.startsWith("The following file paths can not be found: "));
		assertTrue(error, error.contains(new File(in, "a.mov").getPath()));
		assertTrue(error, error.contains(destinationFolder.getPath()));
		// destinationFilePath is checked with checkDirectoryOnly, so its folder is reported rather
		// than the full file path.
		assertFalse(error, error.contains(new File(destinationFolder, "a.mov").getPath()));
	}
}
