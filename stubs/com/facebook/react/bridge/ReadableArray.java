// Stand-in for React Native's ReadableArray: a JavaScript array as native code reads it. The host
// builds one from the values that JavaScript passed (null, booleans, numbers, strings, arrays).
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

public class ReadableArray {
    private final List<Object> values;

    public ReadableArray(Object... values) {
        this.values = Arrays.asList(values);
    }

    public int size() {
        return values.size();
    }

    public ReadableType getType(int index) {
        Object value = values.get(index);
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        // Any other value, a map included, is reported as String here, while React Native's
        // ReadableArray reports maps as Map.
        return ReadableType.String;
    }

    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    public String getString(int index) {
        return (String) values.get(index);
    }

    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }
}
