/*
 * Sends events to an HTTP API and fetches remote config from it through a Retrofit service built
 * once in the constructor. Each call runs on the IO dispatcher and sends the API key as an
 * X-Api-Key header. A non-success status becomes AuthenticationException for 401 or 403 and
 * HttpException otherwise. By default, the OkHttp client logs request lines and retries with
 * backoff through RetryInterceptor.
 */
package com.evdarex.attribution.internal.network

import com.evdarex.attribution.AuthenticationException
import com.evdarex.attribution.HttpException
import com.evdarex.attribution.internal.model.EventServerLogRequest
import com.evdarex.attribution.internal.model.RemoteConfig
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit-based implementation of [NetworkClient].
 */
internal class RetrofitClient @JvmOverloads constructor(
    baseUrl: String,
    private val apiKey: String,
    okHttpClient: OkHttpClient = defaultOkHttpClient(),
) : NetworkClient {
    private val service: EndpointService

    init {
        val moshi = Moshi.Builder().build()

        val retrofit =
            Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()

        service = retrofit.create(EndpointService::class.java)
    }

    override suspend fun postEvent(event: EventServerLogRequest) =
        withContext(Dispatchers.IO) {
            val response = service.postEvent(apiKey, event)
            if (!response.isSuccessful) {
                // Auth failures are checked first so callers can tell a rejected key apart from
                // other HTTP errors.
                if (response.code() == 401 || response.code() == 403) {
                    throw AuthenticationException(response.code())
                }
                throw HttpException(response.code())
            }
            Unit
        }

    override suspend fun fetchRemoteConfig(): RemoteConfig =
        withContext(Dispatchers.IO) {
            val response = service.getConfig(apiKey)
            if (!response.isSuccessful) {
                if (response.code() == 401 || response.code() == 403) {
                    throw AuthenticationException(response.code())
                }
                throw HttpException(response.code())
            }
            // A successful response with no body still fails, as an HttpException carrying the
            // success code.
            response.body() ?: throw HttpException(response.code())
        }

    private interface EndpointService {
        @Headers("Accept: application/json")
        @GET("config")
        suspend fun getConfig(
            @Header("X-Api-Key") apiKey: String,
        ): Response<RemoteConfig>

        /**
         * The response type is Unit, so only the status is checked.
         */
        @POST("v2/events")
        suspend fun postEvent(
            @Header("X-Api-Key") apiKey: String,
            @Body payload: EventServerLogRequest,
        ): Response<Unit>
    }

    companion object {
        private fun defaultOkHttpClient(): OkHttpClient {
            val logging =
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BASIC
                }
            // Allows up to 5 retries, with backoff starting at 1000 ms, capped at 30000 ms and
            // jittered by ±25%; for example, the third retry waits 4000 ms ±25%, so between 3000
            // and 5000 ms.
            val retryInterceptor = RetryInterceptor(5, 1000L, 30000L, 0.25)

            // Logging is added before retry, so it wraps the whole retry loop and logs one request
            // and its final response per call.
            return OkHttpClient
                .Builder()
                .addInterceptor(logging)
                .addInterceptor(retryInterceptor)
                .build()
        }
    }
}
