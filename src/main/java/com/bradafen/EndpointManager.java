/*
 * Turns a React Native ReadableArray into plain Java lists. It walks the array index by index,
 * switches on each element's type, and recurses into nested arrays.
 */
package com.bradafen;

import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;
import java.util.List;

public final class EndpointManager
{
    private EndpointManager() {}

    // The array as a List; nested arrays become nested lists, numbers Doubles.
    public static List<Object> recursivelyDeconstructReadableArray(ReadableArray array)
    {
        // Presized to the array's length; each element keeps its index while it is converted.
        List<Object> list = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    list.add(null);
                    break;
                case Boolean:
                    list.add(array.getBoolean(i));
                    break;
                case Number:
                    // Every Number is read as a double, so 3 comes back as 3.0.
                    list.add(array.getDouble(i));
                    break;
                case String:
                    list.add(array.getString(i));
                    break;
                case Array:
                    // For example, [1,[true]] becomes [1.0, [true]].
                    list.add(recursivelyDeconstructReadableArray(array.getArray(i)));
                    break;
            }
        }
        return list;
    }
}
