package com.melredor.sdk;

import java.util.Properties;

/**
 * The SDK settings read from the settings file in assets.
 */
public class MLSDKParams {
    private final Properties properties;

    public MLSDKParams(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }
}
