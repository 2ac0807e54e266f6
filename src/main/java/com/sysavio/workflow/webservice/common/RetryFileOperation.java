/*
 * Counts retries of file operations that failed with an IOException cause and sleeps between them,
 * using the attempt count and wait time read from RetryConfiguration when the object is built.
 * isValidException both decides whether to retry and counts the retry, and waitBeforeRetry then
 * sleeps, in that order. The counter is only reset at construction, so it accumulates over every
 * operation an instance serves.
 */
package com.sysavio.workflow.webservice.common;

import com.mediakind.neptune.common.log.TitleWoContextLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class RetryFileOperation
{
  static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RetryFileOperation.class));

  private int numberOfAttempts;

  private int waitTime;

  private int retryCounter;

  public RetryFileOperation()
  {
    initialize();
  }

  public boolean shouldRetry()
  {
    if (this.retryCounter < this.numberOfAttempts)
    {
      logger.debug("Retry attempt no:" + (this.retryCounter + 1));
      return true;
    }

    printRetryInfo(false);
    return false;
  }

  public void printRetryInfo(boolean isSuccess)
  {
    // Nothing is logged when retries are disabled or none happened. The total wait is the counter
    // times the wait, so 3 retries of 3 seconds log 9.
    if ((this.numberOfAttempts == 0) || (this.retryCounter < 1)) {
      return;
    }
    logger.info("Task completed:" + isSuccess);
    logger.info("Total number of retry:" + this.retryCounter);
    logger.info("Total wait time in seconds:" + this.retryCounter * this.waitTime);
  }

  public boolean isValidException(Exception ex) {
    // Because of the short-circuit, shouldRetry runs only for IOException causes, and it logs the
    // failure summary itself once the budget is spent.
    if (((ex.getCause() instanceof IOException)) && (shouldRetry()))
    {
      logger.error("Failed to perform File Subsystem Operation: " + ex.getMessage(), ex);

      this.retryCounter += 1;

      if ((this.numberOfAttempts != 0) && (this.retryCounter == 1)) {
        logger.warn("IO Exception in file operation. Retrying it " + this.numberOfAttempts + " times.");
      }

      return true;
    }

    return false;
  }

  public void waitBeforeRetry()
  {
    try
    {
      logger.info("Waiting for " + getWaitTime() + " seconds before retry.");
      TimeUnit.SECONDS.sleep(getWaitTime());
    }
    catch (InterruptedException ignored)
    {
      // An interrupt cuts the wait short and the caller retries at once. The flag is kept, so the
      // thread's owner still sees the interrupt.
      logger.debug("InterruptedException while waiting");
      Thread.currentThread().interrupt();
    }
  }

  private void initialize()
  {
    this.retryCounter = 0;
    RetryConfiguration retryConfig = RetryConfiguration.getInstance();
    this.numberOfAttempts = retryConfig.getNumberOfRetryAttempts();
    this.waitTime = retryConfig.getWaitTimeBeforeRetry();
  }

  private int getWaitTime()
  {
    return this.waitTime;
  }
}
