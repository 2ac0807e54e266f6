/*
 * Checks that a set of file paths exist on disk, rechecking after a sleep until all are found or
 * the attempt budget runs out, then throws FileManagementException listing the paths still absent.
 * The public overloads take the wait time and attempt count either from RetryConfiguration or from
 * the caller, and all of them funnel into the private loop. A single eagerly created instance is
 * shared, and it keeps no state between calls.
 */
package com.sysavio.workflow.webservice.common.util;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.webservice.common.RetryConfiguration;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Helper class used to check if files exist,
 * retrying with a wait between attempts before failing.
 *
 */
public final class FileExistenceHelper {
    
    private static final FileExistenceHelper INSTANCE = new FileExistenceHelper();
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(FileExistenceHelper.class));
    private static final String ERROR_MSG = "The following file paths can not be found: %s.";

    private FileExistenceHelper() {
        // singleton
    }
    
    /**
     * Seconds, since waitForRetry sleeps with TimeUnit.SECONDS.
     */
    protected int getWaitTime() {
        return RetryConfiguration.getInstance().getWaitTimeBeforeRetry();
    }
    
    protected int getMaxNumberOfAttempts() {
        return RetryConfiguration.getInstance().getNumberOfRetryAttempts();
    }
    
    /**
     * Joins the paths with ", " into ERROR_MSG, in HashSet iteration order, so the listed order is
     * not stable.
     */
    private String buildErrorMsg(Set<String> inexistentFilePathSet) {
        StringBuilder inexistentFilePaths = new StringBuilder();
        String separator = "";
        for (String filePath : inexistentFilePathSet) {
            inexistentFilePaths.append(separator).append(filePath);
            separator = ", ";  
        }
        return String.format(ERROR_MSG, inexistentFilePaths.toString());
    }
    
    private void throwFileManagementException(Set<String> inexistentFilePathSet) throws FileManagementException {
        String errorMessage = buildErrorMsg(inexistentFilePathSet);
        LOGGER.warn(errorMessage);
        throw new FileManagementException(errorMessage);
    }
    
    /**
     * The interrupt flag is restored, so any later sleep in the same loop throws at once and the
     * remaining retries run with no wait.
     */
    private void waitForRetry(int waitTimeInSeconds) {
        try {
            TimeUnit.SECONDS.sleep(waitTimeInSeconds);
        } catch (InterruptedException e) {
            LOGGER.error("Exception occurs in Thread#sleep.", e);
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Works on a copy, so the caller's set is not modified; each pass drops the paths that now
     * exist. For example, with maxNumberOfAttempts=2 there are checks at counter 0, 1 and 2, with
     * waits after the first two, then the exception. Zero or a negative value gives one check and
     * no wait.
     */
    private void checkFileExistenceWithRetry(Set<String> filePaths, int waitTime, int maxNumberOfAttempts) throws FileManagementException {
        // Starts at -1 so the first failing pass brings it to 0, counting as the initial check
        // rather than a retry and skipping the log.
        int currentNumberOfAttempts = -1;
        Set<String> inexistentFilePathSet = new HashSet<>(filePaths);
        do {
            inexistentFilePathSet.removeIf(filePath -> {
                File file = new File(filePath);
                return file.exists();
            });
            if (inexistentFilePathSet.isEmpty()) {
                break;
            }
            if (++currentNumberOfAttempts > 0) {
                LOGGER.info(new StringBuilder("Current attempts are ").append(currentNumberOfAttempts).append(". ")
                        .append(buildErrorMsg(inexistentFilePathSet)).toString());
            }
            // No sleep after the final check, since the loop exits right after it.
            if (currentNumberOfAttempts < maxNumberOfAttempts) {
                waitForRetry(waitTime);
            }
        } while (!inexistentFilePathSet.isEmpty() && currentNumberOfAttempts < maxNumberOfAttempts);
        if (!inexistentFilePathSet.isEmpty()) {
            throwFileManagementException(inexistentFilePathSet);
        }
    }
    
    public void checkFileExistenceWithRetry(Set<String> filePaths) throws FileManagementException {
        final int waitTime = getWaitTime();
        final int maxNumberOfAttempts = getMaxNumberOfAttempts();
        checkFileExistenceWithRetry(filePaths, waitTime, maxNumberOfAttempts);
    }
    
    /**
     * Wraps the single path in a set and uses the configured retry values.
     */
    public void checkFileExistenceWithRetry(String filePath) throws FileManagementException {
        checkFileExistenceWithRetry(new HashSet<>(Arrays.asList(filePath)));
    }
    
    public void checkFileExistenceWithRetry(String filePath, int waitTime, int maxNumberOfAttempts) throws FileManagementException {
        checkFileExistenceWithRetry(new HashSet<>(Arrays.asList(filePath)), waitTime, maxNumberOfAttempts);
    }

    public static FileExistenceHelper getInstance() {
        return INSTANCE;
    }
}
