/*
 * Gives static access to settings groups through one shared CachedNeptuneSettingProvider. The
 * provider is built once when the class loads, after the service locator properties have been set.
 */
package com.sysavio.workflow.webservice.common.util;

import com.ericsson.neptune.configuration.settings.client.CachedNeptuneSettingProvider;
import com.ericsson.neptune.configuration.settings.client.NeptuneServiceLocator;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class NeptuneSettingUtils {
    private static final CachedNeptuneSettingProvider SETTINGS_PROVIDER;

    static {
        Properties prop = new Properties();
        prop.setProperty("is_NT_env", "true");
        prop.setProperty("neptune_base_url", "https://app:8443");
        NeptuneServiceLocator.setProp(prop);
        SETTINGS_PROVIDER = new CachedNeptuneSettingProvider();
        // Cached group values expire after one minute.
        SETTINGS_PROVIDER.setExpireTimeMillis(TimeUnit.MINUTES.toMillis(1)); // can be adjusted
    }

    private NeptuneSettingUtils() {
    }

    public static Map<String, String> getNeptuneSettings(String settingGroup) {
        return SETTINGS_PROVIDER.getProperties(settingGroup);
    }

    /**
     * Fetches the whole group and then one key, so a missing key gives null, as Map.get does.
     */
    public static String getNeptuneSettingValue(String settingGroup, String settingKey){
        return SETTINGS_PROVIDER.getProperties(settingGroup).get(settingKey);
    }
}
