/*
 * Fills a java.util.Properties table from an Android raw resource and reads keys from it as
 * strings, booleans or ints. Call loadRawResource first, since every getter reads this one shared
 * table.
 */
package util.ui;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 属性工具   Properties */
public final class PropertiesLoader {
    public final Properties properties = new Properties();

    public final String getPropertyValue(String key) {
        return this.properties.getProperty(key);
    }

    public final String getPropertyValueOrDefault(String key, String defaultValue) {
        return this.properties.getProperty(key, defaultValue);
    }

    public final boolean getBooleanProperty(String key) {
        // A missing key gives null, which Boolean.valueOf turns into false; only "true", in any
        // case, gives true.
        return Boolean.valueOf(this.properties.getProperty(key));
    }

    public final int getIntProperty(String key) {
        // A missing key or a non-numeric value makes Integer.valueOf throw NumberFormatException.
        Integer int_ = Integer.valueOf(this.properties.getProperty(key));
        return int_;
    }

    public final void loadRawResource(Context context, int resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
            this.properties.load(inputStream);
        } catch (Exception error) {
            // Load failures are logged and swallowed, so the table may be left empty or partly
            // loaded.
            Logger.INSTANCE.logError(UiConstants.PROPERTY_TAG, error.getMessage(), error);
        } finally {
            // Still null if openRawResource threw before the stream was assigned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
