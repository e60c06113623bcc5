/*
 * Lets a React Native host create the OfflineManager native module: the host passes its context to
 * createNativeModules and gets back a list holding one module.
 */
package com.bradafen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

// Registers OfflineManager with the React Native host.
public class OfflineManagerPackage implements ReactPackage
{
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext)
    {
        // A new module bound to the given context is made on each call; the singleton list cannot
        // be changed.
        return Collections.<NativeModule>singletonList(new OfflineManager(reactContext));
    }
}
