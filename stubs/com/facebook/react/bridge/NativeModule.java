// Stand-in for React Native's NativeModule: a module that the host exposes to JavaScript by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
