/*
 * Wraps a NetworkClient that clientFactory builds on the first postEvent or fetchRemoteConfig
 * call, then reuses for later calls. getDelegate reads the volatile delegate without locking and
 * takes the mutex only while it is null, so concurrent first callers build a single client.
 */
package com.evdarex.attribution.internal.network

import com.evdarex.attribution.internal.core.Logger
import com.evdarex.attribution.internal.model.EventServerLogRequest
import com.evdarex.attribution.internal.model.RemoteConfig
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Defers creation of the underlying [NetworkClient] until the first invocation
 * of [postEvent] or [fetchRemoteConfig].
 */
internal class LazyNetworkClient(
  private val baseUrl: String,
  private val apiKey: String,
  private val clientFactory: () -> NetworkClient = { RetrofitClient(baseUrl, apiKey) }
) : NetworkClient {

  @Volatile
  private var delegate: NetworkClient? = null
  private val initLock = Mutex()

  private suspend fun getDelegate(): NetworkClient {
    val existing = delegate
    if (existing != null) {
      return existing
    }
    return initLock.withLock {
      // Rechecked under the lock because another coroutine may have set delegate while this one
      // waited.
      val doubleChecked = delegate
      if (doubleChecked != null) {
        doubleChecked
      } else {
        val start = System.currentTimeMillis()
        val client = clientFactory()
        val elapsed = System.currentTimeMillis() - start
        Logger.d(TAG, "Network client initialized lazily in ${elapsed}ms")
        // Set only after the factory returns; if it throws, delegate stays null and the next call
        // tries again.
        delegate = client
        client
      }
    }
  }

  override suspend fun postEvent(event: EventServerLogRequest) {
    getDelegate().postEvent(event)
  }

  override suspend fun fetchRemoteConfig(): RemoteConfig = getDelegate().fetchRemoteConfig()

  private companion object {
    private const val TAG = "LazyNetworkClient"
  }
}
