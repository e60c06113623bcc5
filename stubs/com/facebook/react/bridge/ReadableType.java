// Stand-in for React Native's ReadableType: the kind of a value that JavaScript passed.
package com.facebook.react.bridge;

/**
 * Has no Map, unlike React Native's ReadableType.
 */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Array
}
