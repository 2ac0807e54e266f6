/* Stand-in for the Neptune settings client, which no registry serves: it reads files. See README.md. */
package com.ericsson.neptune.configuration.settings.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a setting group from &lt;group&gt;.properties in the folder that the system property
 * neptune.settings.dir names (the working folder when unset), and keeps it for the expire time.
 */
public class CachedNeptuneSettingProvider {
	public static final String SETTINGS_DIR_PROPERTY = "neptune.settings.dir";

	private final Map<String, CachedGroup> cache = new ConcurrentHashMap<>();
	private long expireTimeMillis;

	private static final class CachedGroup {
		private final Map<String, String> settings;
		private final long readAt;

		private CachedGroup(Map<String, String> settings, long readAt) {
			this.settings = settings;
			this.readAt = readAt;
		}
	}

	public void setExpireTimeMillis(long expireTimeMillis) {
		this.expireTimeMillis = expireTimeMillis;
	}

	/**
	 * @return the settings of the group, empty when it has no file.
	 */
	public Map<String, String> getProperties(String group) {
		long now = System.currentTimeMillis();
		CachedGroup cached = cache.get(group);
		if (cached == null || now - cached.readAt >= expireTimeMillis) {
			cached = new CachedGroup(read(group), now);
			cache.put(group, cached);
		}
		return cached.settings;
	}

	private static Map<String, String> read(String group) {
		Map<String, String> settings = new HashMap<>();
		File file = new File(System.getProperty(SETTINGS_DIR_PROPERTY, "."), group + ".properties");
		if (!file.isFile()) {
			return settings;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String name : properties.stringPropertyNames()) {
			settings.put(name, properties.getProperty(name));
		}
		return settings;
	}
}
