/*
 * Thin read-only view over Properties with trimmed, defaulted reads.
 */
package com.game.usdk.model;

import java.util.Properties;

/**
 * SDK 配置参数
 */
public class GameUParams {

    private final Properties properties;

    public GameUParams(Properties properties) {
        this.properties = properties;
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public String getString(String key) {
        // Absent keys read as "" and values are trimmed, so " 42 " becomes "42".
        return properties.getProperty(key, "").trim();
    }

    public int getInt(String key) {
        try {
            // Non-numeric or missing values give 0, e.g. "abc" or "" both return 0.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
