// Stand-in for Expo's AppContext (Expo's module runtime is npm source that needs React Native):
// what the host gives each module, here only the application's context.
package expo.modules.kotlin

import android.content.Context

class AppContext(val reactContext: Context?)
