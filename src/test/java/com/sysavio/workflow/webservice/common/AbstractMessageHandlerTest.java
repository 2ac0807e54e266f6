/*
 * Checks the retry and reply rules of AbstractMessageHandler through FailingHandler, a subclass
 * whose performOperation throws a set number of times before it writes a result. The tests count
 * calls to tell a retried failure from one that is answered at once. A FileManagementException
 * caused by an IOException is retried; any other one nacks after a single call. The last two tests
 * use the same subclass only to reach the protected serializing and parameter helpers.
 */
package com.sysavio.workflow.webservice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.sanmanager.dto.SANFile;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;

import java.io.IOException;

import org.junit.Test;

public class AbstractMessageHandlerTest {
	/**
	 * Fails its first failures calls with failure, then answers done.
	 */
	private static class FailingHandler extends AbstractMessageHandler {
		private final int failures;
		private final Exception failure;
		private int calls;

		FailingHandler(int failures, Exception failure) {
			this.failures = failures;
			this.failure = failure;
		}

		@Override
		protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
			calls++;
			// With failures at Integer.MAX_VALUE this never stops throwing, so only the handler's
			// own retry limit can end the attempts.
			if (calls <= failures) {
				throw failure;
			}
			response.putValue("done", "yes");
		}
	}

	/**
	 * Shared by all the tests. The handler is expected to carry its UID over into the response, as
	 * the "Move" check shows.
	 */
	private static final WorkflowMessage MESSAGE = new WorkflowMessage(new MessageUIDImpl("Move"), new MessageKeyImpl("wo-1"));

	private static FileManagementException ioFailure() {
		return new FileManagementException("disk busy", new IOException("busy"));
	}

	@Test
	public void retriesAnIoFailureAndAcks() {
		FailingHandler handler = new FailingHandler(1, ioFailure());

		WorkflowMessage response = handler.handleMessage(MESSAGE);

		assertEquals(WorkflowMessage.MessageType.ack, response.getType());
		assertEquals("yes", response.getParameterValue("done"));
		assertEquals("Move", response.getMessageUID().getUID());
		// One failing call followed by one successful retry.
		assertEquals(2, handler.calls);
	}

	@Test
	public void nacksAnIoFailureAfterTheConfiguredAttempts() {
		FailingHandler handler = new FailingHandler(Integer.MAX_VALUE, ioFailure());

		WorkflowMessage response = handler.handleMessage(MESSAGE);

		assertEquals(WorkflowMessage.MessageType.nack, response.getType());
		assertEquals("disk busy", response.getParameterValue("error-message"));
		// The first attempt plus each configured retry. With the 3 retries that SettingsTest
		// expects from the test settings, that makes 4 calls.
		assertEquals(RetryConfiguration.getInstance().getNumberOfRetryAttempts() + 1, handler.calls);
	}

	@Test
	public void nacksAnyOtherFailureWithoutRetry() {
		FailingHandler handler = new FailingHandler(1, new FileManagementException("bad path"));

		WorkflowMessage response = handler.handleMessage(MESSAGE);

		assertEquals(WorkflowMessage.MessageType.nack, response.getType());
		assertEquals("bad path", response.getParameterValue("error-message"));
		// A FileManagementException with no IOException as its cause is answered at once, with no
		// retry.
		assertEquals(1, handler.calls);
	}

	@Test
	public void serializeObjectWritesEveryPropertyOfASanFile() {
		SANFile file = new SANFile();
		file.setPath("/out/café.mov");

		// The null failure is never thrown because failures is 0.
		String xml = new FailingHandler(0, null).serializeObject(file);

		assertTrue(xml, xml.contains("<object class=\"com.sysavio.workflow.sanmanager.dto.SANFile\">"));
		assertTrue(xml, xml.contains("<string>/out/café.mov</string>"));
		// Whitespace is stripped before matching because the encoder indents its output. The size
		// property is expected even though it is still at its default of 0.
		assertTrue(xml, xml.replaceAll("\\s", "").contains("<voidproperty=\"size\"><long>0</long></void>"));
	}

	@Test
	public void parameterValuesReadOnlyNonEmptyStrings() {
		FailingHandler handler = new FailingHandler(0, null);
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl("Move"), null);

		handler.setParameterValue(message, "name", "a.mov");
		handler.setParameterValue(message, "cleared", null);
		message.putValue("count", 7);

		assertEquals("a.mov", handler.getParameterValue(message, "name"));
		// Setting null stores an empty string. getParameterValue then reads that as null, as it
		// does a non-string value such as 7.
		assertEquals("", message.getParameterValue("cleared"));
		assertNull(handler.getParameterValue(message, "cleared"));
		assertNull(handler.getParameterValue(message, "count"));
	}
}
