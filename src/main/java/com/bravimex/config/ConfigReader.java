package com.bravimex.config;

import android.content.Context;
import android.util.Xml;

import com.bravimex.device.DeviceInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads a flat XML settings file shipped inside the app (a Java resource such as
 * /etc/NewFileManagerConfigs.xml): each element's text is the value of the setting named by the
 * element. Arrays are comma-separated. A missing file leaves every setting at its default.
 */
public class ConfigReader extends DeviceInfo {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public ConfigReader(Context context, String resourcePath) {
        InputStream in = ConfigReader.class.getResourceAsStream(resourcePath);
        if (in == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 1 is the root element, so only its children become settings. A repeated
                // name keeps the last value.
                if (event == XmlPullParser.START_TAG && parser.getDepth() > 1) {
                    String name = parser.getName();
                    // nextText throws on an element with children; the catch below then keeps the
                    // settings read so far.
                    values.put(name, parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public String getString(String key, String def) {
        String value = values.get(key);
        return value != null ? value : def;
    }

    public boolean getBoolean(String key, boolean def) {
        String value = values.get(key);
        // Any value but true, in any case, reads as false.
        return value != null ? "true".equalsIgnoreCase(value) : def;
    }

    /** The comma-separated values of key, or null when it is not set. */
    public String[] getStringArray(String key) {
        String value = values.get(key);
        // An empty value is null too. Parts are not trimmed, so "mp3, wav" gives "mp3" and " wav".
        return value == null || value.isEmpty() ? null : value.split(",");
    }

    private String getPlatform() {
        // Upper-cased in the English locale, so "qualcomm" still matches.
        return getString("platform", "").toUpperCase(Locale.ENGLISH);
    }

    public boolean isQualcomm() {
        return "QUALCOMM".equals(getPlatform());
    }

    public boolean isMtk() {
        return "MTK".equals(getPlatform());
    }
}
