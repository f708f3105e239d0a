/*
 * Reads ml_developer_config.properties from assets into one static Properties object that the
 * getters read later. The getters return null for a key until initProperties has loaded it.
 */
package com.melredor.sdk.utils;

import android.content.Context;

import com.melredor.sdk.log.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Loads the SDK settings file from assets. Every load fills the same Properties object.
 */
public class MLPropertiesUtils {
    private static final String CONFIG_FILE = "ml_developer_config.properties";
    private static final Properties properties = new Properties();

    public static Properties initProperties(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // load adds and overwrites keys without clearing the object, so a value a caller set
            // earlier survives a reload unless the file defines that key too.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            LogUtil.e("cannot read " + CONFIG_FILE + ": " + e);
        }
        return properties;
    }

    public static String getMainServiceUrl() {
        return properties.getProperty("ML_URL");
    }

    public static String getMainChannel() {
        return properties.getProperty("ML_CHANNEL");
    }
}
