package com.evdarex.attribution.internal.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.evdarex.attribution.internal.core.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Checks network connectivity and registers for changes.
 *
 * This utility lets the SDK check connectivity before making API calls
 * instead of waiting for network timeouts when no network is available.
 *
 * Thread-safe and efficient - caches the current network state and updates it
 * via ConnectivityManager callbacks.
 */
internal open class NetworkConnectivityChecker(context: Context) {

  companion object {
    private const val TAG = "NetworkConnectivity"
  }

  private val connectivityManager: ConnectivityManager? =
    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

  /**
   * Starts false, but the init check overwrites it before the constructor returns.
   */
  private val isNetworkAvailable = AtomicBoolean(false)

  /**
   * Must stay below connectivityManager's initializer, or checkConnectivityNow would see it null
   * and report connected.
   */
  init {
    // Initial check
    isNetworkAvailable.set(checkConnectivityNow())

    // Register callback for network changes on a background thread
    Thread {
        // Registration runs off the constructing thread. Until a callback fires, isConnected
        // returns the init check.
        registerNetworkCallback()
      }
      .apply {
        // Daemon, so this thread never keeps the process alive.
        isDaemon = true
        name = "NetworkConnectivityChecker-init"
      }
      .start()
  }

  /**
   * Returns true if network is currently available.
   *
   * This is a cached value updated via ConnectivityManager callbacks, so it's
   * instantaneous - no blocking network checks.
   */
  open fun isConnected(): Boolean = isNetworkAvailable.get()

  /**
   * Performs a fresh connectivity check right now. Use sparingly - prefer isConnected() for quick
   * checks.
   */
  fun checkConnectivityNow(): Boolean {
    return try {
      // Without a ConnectivityManager the check fails open and reports connected.
      val cm =
        connectivityManager
          ?: return true // Assume connected if we can't check

      // Modern API (API 23+)
      val network = cm.activeNetwork
      if (network == null) {
        return false
      }

      val caps = cm.getNetworkCapabilities(network)
      if (caps == null) {
        return false
      }

      // Check if network has Internet capability AND is validated (can actually reach Internet)
      val hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
      // VALIDATED means the system has confirmed Internet reachability, not just a link. Both
      // flags are required.
      val isValidated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

      hasInternet && isValidated
    } catch (e: SecurityException) {
      Logger.w(TAG, "Cannot check connectivity - permission denied, assuming connected")
      // Fail open - assume connected and let network requests handle it
      true
    } catch (e: Exception) {
      Logger.w(TAG, "Connectivity check failed: ${e.message}, assuming connected")
      // Fail open - assume connected
      true
    }
  }

  private fun registerNetworkCallback() {
    // With no manager no callback is registered, so the cached value keeps the init result.
    val cm = connectivityManager ?: return

    try {
      val request =
        NetworkRequest.Builder()
          .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
          .build()

      cm.registerNetworkCallback(
        request,
        object : ConnectivityManager.NetworkCallback() {
          override fun onAvailable(network: Network) {
            handleAvailable()
          }

          override fun onLost(network: Network) {
            handleLost()
          }

          override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
          ) {
            // Same rule as checkConnectivityNow: INTERNET and VALIDATED are both required.
            val hasInternet =
              networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            handleCapabilitiesChanged(hasInternet)
          }
        }
      )

      Logger.d(TAG, "Registered network connectivity callback")
    } catch (e: SecurityException) {
      Logger.w(TAG, "Cannot register network callback - permission denied")
    } catch (e: Exception) {
      Logger.w(TAG, "Failed to register network callback: ${e.message}")
    }
  }

  // Internal handlers visible for testing
  internal fun handleAvailable() {
    // getAndSet lets only a false-to-true change be logged.
    val previous = isNetworkAvailable.getAndSet(true)
    if (!previous) {
      Logger.d(TAG, "Network connectivity restored")
    }
  }

  internal fun handleLost() {
    // Double-check before marking as lost (system might report false positive).
    val stillLost = !checkConnectivityNow()
    if (stillLost) {
      val previous = isNetworkAvailable.getAndSet(false)
      if (previous) {
        Logger.d(TAG, "Network connectivity lost")
      }
    }
  }

  internal fun handleCapabilitiesChanged(hasInternet: Boolean) {
    // Only mark as unavailable if both callback and direct check agree (avoid false negatives)
    val finalValue = hasInternet || checkConnectivityNow()

    val previous = isNetworkAvailable.getAndSet(finalValue)
    if (previous != finalValue) {
      Logger.d(TAG, "Network capability changed: hasInternet=$finalValue")
    }
  }
}
