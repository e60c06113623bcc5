// Stand-in for React Native's WritableMap: a map that native code fills and hands to JavaScript;
// toHashMap lets the host read back what was written.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Only putInt here; React Native's WritableMap also has putString, putDouble and others.
 */
public interface WritableMap {
    void putInt(String key, int value);

    HashMap<String, Object> toHashMap();
}
