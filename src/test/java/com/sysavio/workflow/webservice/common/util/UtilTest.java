/*
 * Covers the static helpers of Util: trimmed and typed reads of message parameters, the validators
 * and their exact messages, writing and moving files, and splitting paths. Each test builds its
 * messages with the message helper, and disk work goes into a temporary folder.
 */
package com.sysavio.workflow.webservice.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Expects alternating names and values, so an even number of arguments. The message is built
	 * with a null key.
	 */
	private static WorkflowMessage message(String... namesAndValues) {
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl("Test"), null);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			message.putValue(namesAndValues[i], namesAndValues[i + 1]);
		}
		return message;
	}

	@Test
	public void gettersTrimAndConvertParameterValues() {
		WorkflowMessage message = message("name", "  a.mov ", "blank", "   ", "size", " 42 ", "flag", "TRUE", "other", "yes");

		assertEquals("a.mov", Util.getStringValueTrimmed(message, "name"));
		// A value of only spaces reads as null, not as an empty string.
		assertNull(Util.getStringValueTrimmed(message, "blank"));
		// " 42 " is trimmed before it is parsed.
		assertEquals(Long.valueOf(42), Util.getLongValue(message, "size"));
		assertNull(Util.getLongValue(message, "absent"));
		assertTrue(Util.getBooleanValue(message, "flag"));
		// TRUE is accepted in any case, while yes reads as false.
		assertFalse(Util.getBooleanValue(message, "other"));
	}

	@Test
	public void validatorsThrowWithTheirMessages() throws Exception {
		WorkflowMessage message = message("source", "/in/a.mov", "blank", " ", "relative", "in/a.mov");

		Util.validateRequired(message, "source");
		// Names only blank, the first parameter that fails, even though absent fails too.
		assertEquals("Parameter blank is not found or does not have value", assertThrows(FileManagementException.class,
				() -> Util.validateRequired(message, "source", "blank", "absent")).getMessage());

		Util.validateContentFilePath(message, "source");
		assertEquals("File path in/a.mov is invalid, it should start with /", assertThrows(FileManagementException.class,
				() -> Util.validateContentFilePath(message, "relative")).getMessage());

		// One non-blank value is enough to pass. A null and a blank together fail.
		Util.validatePrivateKeyPathAndPassword(" ", "secret");
		assertEquals("Parameter PrivateKeyPath and Password cannot both be empty", assertThrows(FileManagementException.class,
				() -> Util.validatePrivateKeyPathAndPassword(null, " ")).getMessage());
	}

	@Test
	public void writesAndMovesFiles() throws Exception {
		File source = new File(folder.getRoot(), "a.txt");
		File destination = new File(folder.newFolder("out"), "b.txt");

		// Written and then read back as UTF-8, which the é checks.
		Util.writeStringToFile(source.getPath(), "caf\u00e9");
		Util.moveFile(source, destination, "move failed");

		assertFalse(source.exists());
		assertEquals("caf\u00e9", new String(Files.readAllBytes(destination.toPath()), StandardCharsets.UTF_8));
		// Moving again fails because the source is gone. The given message is used as it is, and
		// the IOException is kept as the cause.
		FileManagementException ex = assertThrows(FileManagementException.class, () -> Util.moveFile(source, destination, "move failed"));
		assertEquals("move failed", ex.getMessage());
		assertTrue(ex.getCause() instanceof IOException);
	}

	@Test
	public void validateDirectoryRefusesAFile() throws Exception {
		Util.validateDirectory(folder.getRoot().getPath());
		String file = folder.newFile("a.txt").getPath();
		// An existing plain file fails the check, and its path appears in the message.
		assertEquals("File path " + file + " is not a directory.",
				assertThrows(FileManagementException.class, () -> Util.validateDirectory(file)).getMessage());
	}

	@Test
	public void breakApartPathListsTheNormalizedPrefixesLongestFirst() throws Exception {
		// "/a/./b/../c/d" normalizes to a/c/d. The prefixes drop the leading slash and are listed
		// from the longest to the shortest.
		assertEquals(Arrays.asList("a/c/d", "a/c", "a"), Util.breakApartPath("/a/./b/../c/d"));
	}
}
