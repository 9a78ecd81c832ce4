package com.fensavio.app.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public final class PropertyParser {

    public static String parseProperty(final String propertyString) {
        String property = "";
        try {
            Properties props = new Properties();
            props.load(new StringReader("key=" + propertyString));
            // The lookup uses the same temporary key that was prepended to the input.
            property = (String) props.get("key");
        } catch (IOException ignored) {

        }
        return property;
    }
}
