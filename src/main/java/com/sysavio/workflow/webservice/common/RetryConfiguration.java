/*
 * Shared holder of the retry settings. Each getter call re-reads the settings group and falls back
 * to 3 attempts and a 3-second wait when a value is absent.
 */
package com.sysavio.workflow.webservice.common;

import com.sysavio.workflow.webservice.common.util.NeptuneSettingUtils;

import java.util.Map;

public class RetryConfiguration
{
	private static final String SETTINGS_PATH = "com.ericsson.cms.filemanager.retry";
	private static final int DEFAULT_NUMBER_OF_RETRY = 3;
	private static RetryConfiguration instance = new RetryConfiguration();
	private int numberOfRetry = DEFAULT_NUMBER_OF_RETRY;
	private int waitTime = 3;

	private RetryConfiguration()
	{
	}

	public static RetryConfiguration getInstance()
	{
		return instance;
	}

	public int getNumberOfRetryAttempts()
	{
		Map<String, String> retrySettings = NeptuneSettingUtils.getNeptuneSettings(SETTINGS_PATH);
		
		if ((retrySettings != null) && (retrySettings.get("numberOfRetryAttempts") != null))
		{
			// A value read is stored in the field, so a setting that is later removed keeps
			// returning the last value read rather than the default. A non-numeric value throws
			// NumberFormatException to the caller.
			this.numberOfRetry = Integer.parseInt(retrySettings.get("numberOfRetryAttempts"));

		}

		return this.numberOfRetry;
	}

	public int getWaitTimeBeforeRetry()
	{
		Map<String, String> retrySettings = NeptuneSettingUtils.getNeptuneSettings(SETTINGS_PATH);

		if ((retrySettings != null) && (retrySettings.get("waitTimeBeforeRetry") != null))
		{
			this.waitTime = Integer.parseInt(retrySettings
					.get("waitTimeBeforeRetry"));
		}

		return this.waitTime;
	}
}
