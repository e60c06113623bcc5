package com.evdarex.attribution.internal.network

import com.evdarex.attribution.internal.model.EventServerLogRequest
import com.evdarex.attribution.internal.model.RemoteConfig

/** Abstraction over the HTTP client used by the SDK. */
internal interface NetworkClient {
  /** Sends an event to the server. */
  suspend fun postEvent(event: EventServerLogRequest)

  /** Fetches the remote config from the server. */
  suspend fun fetchRemoteConfig(): RemoteConfig
}
