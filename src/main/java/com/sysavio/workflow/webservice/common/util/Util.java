package com.sysavio.workflow.webservice.common.util;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * This is class containing general utilities
 * 
 */
public class Util {
	private static final String ZERO = "0";
	private static final String SEPARATOR = "/";

	private Util() {

	}

	/**
	 * 
	 * @param message the workflowMessage
	 * @param paramName the parameter name
	 * @return String string value of parameter
	 * Returns the String value of the passed in parameter in the input workflow message
	 */
	public static String getStringValueTrimmed(WorkflowMessage message, String paramName) {
		// A null payload, a missing parameter and a blank value all give null, so callers treat ""
		// and "   " as absent.
		String value = (message.getPayload() != null) ? message.getPayload().getValue(paramName) : null;
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.length() == 0) {
            return null;
        }
        return value;
	}

	/**
	 * Gets the Long value of a parameter in a workflow message.
	 * 
	 * @param message the workflow message containing the parameter
	 * @param paramName the parameter of interest
	 * @return the value of the parameter as a Long instance or null if the parameter is not found or if it is empty
	 */
	public static Long getLongValue(WorkflowMessage message, String paramName) {
		String value = getStringValueTrimmed(message, paramName);
		// The value is trimmed, so " 42 " gives 42. A non-numeric value like "12a" throws
		// NumberFormatException.
		return (value != null) ? Long.valueOf(value) : null;
	}

	/**
	 * Gets the boolean value of a parameter in a workflow message.
	 * 
	 * @param message the workflow message containing the parameter
	 * @param paramName the parameter of interest
	 * @return the value of the parameter as a boolean, or false if the parameter is not found or if it is empty
	 */
	public static boolean getBooleanValue(WorkflowMessage message, String paramName) {
		String value = getStringValueTrimmed(message, paramName);
		// True only for "true", ignoring case. Any other value gives false.
		return (value != null) && Boolean.parseBoolean(value);
	}

	/**
	 * Converts a Long instance to null if it is less than 1.
	 * 
	 * @param l the Long instance to check
	 * @return the original Long instance or null if it is null or less than 1.
	 */
	public static Long convertZeroOrLessToNull(Long l) {
		// Example: 7 stays 7, while 0 and -5 become null.
		return (l != null && l >= 1) ? l : null;
	}
	
	/**
	 * Converts a null Long instance to zero.
	 * 
	 * @param l the Long instance to check
	 * @return the value of the given object, or 0 if its value is null.
	 */
	public static String convertNullToZero(Long l) {
		return (l == null) ? ZERO : String.valueOf(l);
	}

	/**
	 * Validates that the parameters exist in the given workflow message.
	 * 
	 * @param message the workflow message.
	 * @param paramNames the list of parameter names to look for in the workflow message.
	 * @throws FileManagementException if one or more of the parameters is missing in the workflow message.
	 */
	public static void validateRequired(WorkflowMessage message, String... paramNames) throws FileManagementException {
		// A null varargs array checks nothing. The first missing parameter throws and the rest are
		// not checked.
		if (paramNames != null) {
			for (String paramName : paramNames) {
				if (Util.getStringValueTrimmed(message, paramName) == null) {
					throw new FileManagementException(
							"Parameter " + paramName + " is not found or does not have value");
				}
			}
		}
	}

	/**
	 * Returns a comma separated String that contains the results of calling toString on all objects in the given collection. The objects are separated by comma + space
	 * 
	 * @param collection the collection to iterate through and create a comma separated string for
	 * @return a comma separated string that contains the results of calling toString on all objects in the collection
	 */
	public static String getCommaSeparatedList(Collection<?> collection) {
		StringBuilder sb = new StringBuilder();

		if (collection != null) {
			boolean firstTime = true;
			for (Object object : collection) {
				if (firstTime) {
					firstTime = false;
				} else {
					sb.append(", ");
				}
				// A null element throws NullPointerException.
				sb.append(object.toString());
			}
		}

		return sb.toString();
	}
	
	/**
	 * Intermediate paths (including the path itself) of the given path, without leading separators,
	 * sorted in descending order:
	 *   /a/b/c===>  a/b/c  a/b  a
	 * 
	 * @param path The path to be processed.
	 * @return the intermediate paths.
	 * @throws FileManagementException if the path is invalid
	 */
	public static List<String> breakApartPath(String path) throws FileManagementException {

		List<String> pathList = new ArrayList<>();
		Path normorlizedSubPath = null;
		try {
			// normalize resolves "." and "..", e.g. "/a/./b/../c" becomes "/a/c".
			// InvalidPathException and the NullPointerException from a null path are both wrapped.
			normorlizedSubPath = Paths.get(path).normalize();
		} catch (Exception e) {
			throw new FileManagementException(
					"SubPath:" + path + " is a invalid path!", e);
		}

		String normorlizedSubPathStr = normorlizedSubPath.toString();
		while (normorlizedSubPathStr.startsWith(File.separator)) {
			normorlizedSubPathStr = normorlizedSubPathStr.substring(1,
					normorlizedSubPathStr.length());
		}
		// Quoted because the separator is a regex metacharacter on Windows.
		String[] folderLevels = normorlizedSubPathStr.split(Pattern.quote(File.separator));
		// Builds the prefixes longest first, e.g. a/b/c, then a/b, then a. Empty segments are
		// skipped.
		for (int i = folderLevels.length - 1; i >= 0; i--) {
			StringBuilder pathElementBuilder = new StringBuilder();
			for (int j = 0; j <= i; j++) {
				if (!folderLevels[j].isEmpty()) {
					pathElementBuilder.append(folderLevels[j]).append(SEPARATOR);
				}
			}

			// split drops the trailing empty segment, so "a/b/" becomes "a/b". An empty or
			// root-only path gives a single "" entry.
			pathList.add(StringUtils.join(pathElementBuilder.toString().split(SEPARATOR), SEPARATOR));
		}
		// Descending order puts a longer path before its own prefix, because a prefix sorts before
		// its extension.
		pathList.sort((s1, s2) -> s2.compareTo(s1));

		return pathList;
	}
	
	/**
	 * Move the file to a different directory.
	 * 
	 * @param srcFile the src file.
	 * @param destFile the destination file.
	 * @param failureMsg the error message to add to the resulting exception.
	 * @throws FileManagementException if the move fails.
	 */
	public static void moveFile(File srcFile, File destFile, String failureMsg) throws FileManagementException {
		try {
			// An existing destination file is overwritten. Between file stores the move is a copy
			// followed by a delete.
			Files.move(srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new FileManagementException(failureMsg, e);
		}
	}
	
	/**
	 * check if string is null or empty.
	 * 
	 * @param str the string to check
	 * @return  the result if string is null or empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || "".equals(str.trim());
	}
	
	/**
	 * Validates contentFilePath.
	 * 
	 * @param message the workflow message.
	 * @param paramName the filePath parameter name
	 * @throws FileManagementException if the file path is missing or does not start with the separator
	 */
	public static void validateContentFilePath(WorkflowMessage message, String paramName) throws FileManagementException {
		String value = Util.getStringValueTrimmed(message, paramName);
		// A missing value is reported as "null" in the message.
		if (value == null || !value.startsWith(SEPARATOR)) {
			throw new FileManagementException(
					"File path " + value + " is invalid, it should start with " + SEPARATOR);
		}
	}

	/**
	 * Writes string content to a file.
	 * 
	 * @param filePath the path of the file to write
	 * @param content the content to write to the file
	 * @throws FileManagementException if the the file can not be written
	 */
	public static void writeStringToFile(String filePath, String content) throws FileManagementException {
		try {
			// Always UTF-8. An existing file is overwritten.
			FileUtils.writeStringToFile(new File(filePath), content, Charset.forName("UTF-8"));
		} catch (IOException e) {
			throw new FileManagementException("Failed to write file " + filePath + " .", e);
		}
	}
	
	/**
	 * Checks if a directory path is valid.
	 * 
	 * @param directoryPath the directory file path
	 * @throws FileManagementException if the the directory path is invalid
	 */
	public static void validateDirectory(String directoryPath) throws FileManagementException {
		File f = new File(directoryPath);
		// A path to a regular file fails as well as a missing one.
		if (!(f.exists() && f.isDirectory())) {
			throw new FileManagementException(
					"File path " + directoryPath + " is not a directory.");
		}
	}
	
	/**
	 * Validates PK fields(path/password) are not both empty.
	 * 
	 * @param privateKeyPath the private key path
	 * @param password the private key password
	 * @throws FileManagementException if the path and password are both empty
	 */
	public static void validatePrivateKeyPathAndPassword(String privateKeyPath, String password) throws FileManagementException {
		// Whitespace-only counts as blank. Either value alone is enough to pass.
		if (StringUtils.isBlank(privateKeyPath) && StringUtils.isBlank(password)) {
			throw new FileManagementException("Parameter PrivateKeyPath and Password cannot both be empty");
		}
	}
}
