/*
 * Tests both halves of the file existence check. FilePathResolver turns named message parameters
 * into the paths to look for, and FileExistenceHelper reports which of those paths are missing.
 */
package com.sysavio.workflow.webservice.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileExistenceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void resolvesPathsAndFoldersOfTheNamedParameters() {
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl("MoveFile"), null);
		message.putValue("source", " /in/a.mov ");
		message.putValue("destination", "/out/a.mov");
		// A value of only spaces trims to null, so like the absent parameter it adds no path.
		message.putValue("empty", "  ");
		FileExistenceCheckPathParameter destination = new FileExistenceCheckPathParameter("destination");
		destination.setCheckDirectoryOnly(true);

		Set<String> paths = FilePathResolver.resolve(message, Arrays.asList(new FileExistenceCheckPathParameter("source"),
				destination, new FileExistenceCheckPathParameter("empty"), new FileExistenceCheckPathParameter("absent")));

		// " /in/a.mov " is trimmed, and "/out/a.mov" becomes its parent "/out" because
		// checkDirectoryOnly is set. empty and absent add nothing.
		assertEquals(new HashSet<>(Arrays.asList("/in/a.mov", "/out")), paths);
	}

	@Test
	public void checkFileExistenceWithRetryNamesOnlyTheMissingPaths() throws Exception {
		String existing = folder.newFile("a.mov").getPath();
		String missing = new File(folder.getRoot(), "b.mov").getPath();

		// A single path is accepted as well as a set. A path that exists returns without throwing.
		FileExistenceHelper.getInstance().checkFileExistenceWithRetry(existing);
		FileManagementException ex = assertThrows(FileManagementException.class,
				() -> FileExistenceHelper.getInstance().checkFileExistenceWithRetry(new HashSet<>(Arrays.asList(existing, missing))));
		// Only the missing path is named, followed by a full stop.
		assertEquals("The following file paths can not be found: " + missing + ".", ex.getMessage());
	}
}
