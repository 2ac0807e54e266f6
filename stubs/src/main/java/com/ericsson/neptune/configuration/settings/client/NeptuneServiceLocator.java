/* Stand-in for the Neptune settings client, which no registry serves: it calls no server. See README.md. */
package com.ericsson.neptune.configuration.settings.client;

import java.util.Properties;

/**
 * Keeps the locator properties. The stand-in dials no server, so nothing reads the base URL.
 */
public final class NeptuneServiceLocator {
	private static Properties prop = new Properties();

	private NeptuneServiceLocator() {
	}

	public static void setProp(Properties properties) {
		prop = properties;
	}
}
