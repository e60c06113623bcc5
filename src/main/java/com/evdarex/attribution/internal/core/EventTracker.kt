/*
 * Sends analytics events to the backend on background coroutines. trackEvent hands each event to
 * sendEvent on a shared IO scope. sendEvent drops the event early if the shared breaker is open,
 * there is no connectivity, or the appId from the remote config is blank. Otherwise it merges
 * install-referrer data, stored user data, the GAID and revenue into one EventServerLogRequest and
 * posts it. The post result feeds the breaker, so repeated failures can stop later events before
 * any network work.
 */
package com.evdarex.attribution.internal.core

import android.os.Build
import com.evdarex.attribution.AppstackAttributionSdk
import com.evdarex.attribution.AuthenticationException
import com.evdarex.attribution.EventType
import com.evdarex.attribution.internal.model.EventServerLogRequest
import com.evdarex.attribution.internal.model.EventUserData
import com.evdarex.attribution.internal.model.RemoteConfig
import com.evdarex.attribution.internal.model.TransactionDetails
import com.evdarex.attribution.internal.model.UserData
import com.evdarex.attribution.internal.network.CircuitBreaker
import com.evdarex.attribution.internal.network.NetworkClient
import com.evdarex.attribution.internal.network.NetworkConnectivityChecker
import com.evdarex.attribution.internal.referrer.GaidProvider
import com.evdarex.attribution.internal.referrer.ReferrerProvider
import com.evdarex.attribution.internal.storage.StorageProvider
import com.evdarex.attribution.internal.storage.UserDataRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Processes event tracking with coroutine-based async execution.
 */
internal class EventTracker(
    private val storage: StorageProvider,
    private val network: NetworkClient,
    private val installationIdProvider: InstallationIdProvider,
    private val gaidProvider: GaidProvider,
    private val referrerProvider: ReferrerProvider,
    private val userDataRepository: UserDataRepository,
    private val connectivityChecker: NetworkConnectivityChecker,
    private val getRemoteConfig: () -> RemoteConfig,
    private val wrapperVersion: String? = null,
) {

    /**
     * SupervisorJob keeps one failed event coroutine from cancelling the scope or other in-flight
     * events, and the IO dispatcher fits the blocking referrer, storage and network calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile
    private var breaker = CircuitBreaker(5)

    fun updateConfig() {
        // Config is read lazily on each event via getRemoteConfig lambda
    }

    /**
     * Returns at once, before anything is sent. Each call is a separate coroutine, so events may
     * be posted in a different order than they were tracked.
     */
    fun trackEvent(type: EventType, name: String?, parameters: Map<String, Any?>?) {
        scope.launch {
            sendEvent(type, name, parameters)
        }
    }

    /**
     * The checks run cheapest first: breaker, connectivity, then appId. Each early return drops
     * the event with no queueing or retry.
     */
    private suspend fun sendEvent(type: EventType, name: String?, parameters: Map<String, Any?>?) {
        // Circuit breaker check
        if (breaker.isOpen()) {
            Logger.d("EventTracker", "Skipping event - circuit breaker is open")
            return
        }

        // Network connectivity check
        if (!connectivityChecker.isConnected()) {
            Logger.d("EventTracker", "Skipping event - no network connectivity")
            return
        }

        // AppId availability check
        val appId = getRemoteConfig().appId
        // A whitespace-only appId such as "  " counts as blank and drops the event just like an
        // empty one.
        if (appId.isBlank()) {
            Logger.w("EventTracker", "Skipping event - invalid or empty appId")
            return
        }

        // Retrieve referrer parameters (from install referrer)
        val referrerParams = referrerProvider.getInstallReferrer()

        // Check if manual user data exists
        val manualUserData = userDataRepository.getStoredUserData()
        // deeplinkId comes only from stored user data, while gclid falls back to the install
        // referrer when the stored value sanitizes to null.
        val deeplinkId = manualUserData?.deeplinkId

        // Resolve gclid: user data -> install referrer -> null
        val gclid = resolveUserDataGclid(manualUserData)
            ?: referrerParams?.gclid

        // Retrieve Google Advertising ID
        val gaid = gaidProvider.getGaid()

        // Extract revenue from parameters if present
        val revenue = parameters?.get("revenue") ?: parameters?.get("price")
        // "revenue" wins over "price" unless it is absent or mapped to null. A non-numeric value
        // such as the string "9.99" gives null, so no transactionDetails are sent, and "price" is
        // not consulted. For example, {"price": 5} gives 5.0.
        val revenueDouble = (revenue as? Number)?.toDouble()

        // Generate event ID and metadata
        val eventId = UUID.randomUUID().toString()
        // Only CUSTOM events use the caller's name, which may be null. Other types send the enum
        // constant name and ignore name.
        val eventName = if (type == EventType.CUSTOM) name else type.name

        // The full parameters map goes out as customParameters, including any revenue or price
        // keys already copied into transactionDetails.
        val eventData = EventServerLogRequest(
            eventId = eventId,
            eventName = eventName,
            eventType = if (type == EventType.CUSTOM) "CUSTOM" else "STANDARD",
            triggerType = "MANUAL",
            appstackId = installationIdProvider.getInstallationId(),
            appId = appId,
            customParameters = parameters,
            transactionDetails = revenueDouble?.let { TransactionDetails(value = it) },
            sdkVersion = SdkInfo.VERSION,
            deviceModel = Build.MODEL,
            gaid = gaid,
            customerUserId = storage.getString("appstack_customer_user_id"),
            userData = EventUserData(
                deeplinkId = deeplinkId,
                gclid = gclid,
                utmSource = referrerParams?.utmSource,
                utmMedium = referrerParams?.utmMedium,
                utmCampaign = referrerParams?.utmCampaign,
                utmTerm = referrerParams?.utmTerm,
                utmContent = referrerParams?.utmContent,
                rawReferrer = referrerParams?.rawReferrer,
                referrerClickTimestampSec = referrerParams?.referrerClickTimestampSec,
                appInstallTimestampSec = referrerParams?.appInstallTimestampSec
            ),
            wrapperVersion = wrapperVersion
        )

        // Send event via network
        try {
            network.postEvent(eventData)
            // Reached only when postEvent returns without throwing.
            breaker.onSuccess()
        } catch (e: AuthenticationException) {
            // Authentication failures are not retried. They count against the breaker like any
            // other failure.
            Logger.e("EventTracker", "Authentication failed during event send - dropping event", e)
            breaker.onFailure()
        } catch (e: Throwable) {
            // Every other throwable is logged and swallowed. The coroutine ends normally, and the
            // caller of trackEvent never sees the error.
            Logger.e("EventTracker", "Event send failed", e)
            breaker.onFailure()
        }
    }

    /**
     * Sanitizes the gclid stored in manual user data.
     */
    private fun resolveUserDataGclid(manualUserData: UserData?): String? =
        AppstackAttributionSdk.sanitizeGclid(manualUserData?.gclid)
}
