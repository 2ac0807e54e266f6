package com.sysavio.workflow.webservice.common.util;

import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves the paths that the file existence check of a message looks for.
 */
public final class FilePathResolver {
	private FilePathResolver() {
	}

	/**
	 * @return each named parameter's trimmed path, or the folder of that path where
	 *         checkDirectoryOnly is set. A parameter with no value adds nothing.
	 */
	public static Set<String> resolve(WorkflowMessage message, List<FileExistenceCheckPathParameter> pathParams) {
		Set<String> filePaths = new HashSet<>();
		for (FileExistenceCheckPathParameter pathParam : pathParams) {
			String path = Util.getStringValueTrimmed(message, pathParam.getName());
			if (path != null) {
				filePaths.add(pathParam.isCheckDirectoryOnly() ? new File(path).getParent() : path);
			}
		}
		return filePaths;
	}
}
