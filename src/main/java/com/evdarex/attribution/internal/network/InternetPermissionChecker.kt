/*
 * Reports whether the running process holds the INTERNET permission by asking the Context about
 * its own pid and uid, and builds the exception carrying a fixed message for when it does not.
 */
package com.evdarex.attribution.internal.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

/**
 * Checks that `android.permission.INTERNET` is granted to the app, without issuing any network
 * requests.
 */
object InternetPermissionChecker {

  const val MISSING_PERMISSION_MESSAGE =
    "Appstack SDK initialization failed because android.permission.INTERNET is missing from " +
      "the application's merged manifest. The SDK has been disabled. " +
      "INTERNET is an install-time permission and must be declared in AndroidManifest.xml."

  fun isGranted(context: Context): Boolean =
    try {
      context.checkPermission(
        Manifest.permission.INTERNET,
        Process.myPid(),
        Process.myUid()
      ) == PackageManager.PERMISSION_GRANTED
    } catch (_: SecurityException) {
      // A SecurityException thrown by the check is treated the same as a denied permission.
      false
    }

  fun missingPermissionError(): IllegalStateException = IllegalStateException(MISSING_PERMISSION_MESSAGE)
}
