// Stand-in for React Native's ReactPackage (its Android artifacts are not served): the host asks
// a package for the native modules it creates.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Lacks createViewManagers, which React Native's ReactPackage declares.
 */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
