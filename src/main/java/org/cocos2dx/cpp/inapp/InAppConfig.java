/*
 * Public static map of store keys, null until init assigns a fresh empty HashMap.
 */
package org.cocos2dx.cpp.inapp;

import java.util.HashMap;
import java.util.Map;

public final class InAppConfig {
    
    public static Map<String, String> STORE_KEYS_MAP;

    private InAppConfig() {
    }

    public static void init() {
        STORE_KEYS_MAP = new HashMap<String, String>();
    }
}
