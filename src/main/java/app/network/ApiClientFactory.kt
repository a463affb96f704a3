package app.network

import io.parking.core.data.api.AddAuthCodesHeaderInterceptor
import io.parking.core.data.api.AddAuthorizationHeaderInterceptor
import io.parking.core.data.api.AddErrorLoggingInterceptor
import io.parking.core.data.api.AddPCITokenAuthHeaderInterceptor
import io.parking.core.data.api.CheckAuthorizationInterceptor
import io.parking.core.data.api.GlobalHeaderInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * Factory for creating configured OkHttpClient instances.
 *
 * Each client gets the global header interceptor, its own set of extra interceptors,
 * an error logging interceptor, the given cache and the same connect and read timeouts.
 */
class ApiClientFactory {

    /**
     * Creates an OkHttpClient for authenticated API requests.
     *
     * Includes:
     * - Global headers interceptor
     * - Authorization header interceptor
     * - Authorization check interceptor
     * - Error logging interceptor
     */
    fun createAuthenticatedClient(
        cache: Cache,
        globalHeaderInterceptor: GlobalHeaderInterceptor,
        addAuthorizationHeaderInterceptor: AddAuthorizationHeaderInterceptor,
        authorizationInterceptor: CheckAuthorizationInterceptor,
    ): OkHttpClient {
        // Application interceptors run in the order added for requests and in reverse for
        // responses. Global headers therefore go on first, and error logging sits innermost,
        // closest to the network. The cache is consulted after these interceptors, so it sees the
        // headers they add. Each call builds a new client with its own connection pool.
        return OkHttpClient.Builder()
            .addInterceptor(globalHeaderInterceptor)
            .addInterceptor(addAuthorizationHeaderInterceptor)
            .addInterceptor(authorizationInterceptor)
            .addInterceptor(AddErrorLoggingInterceptor())
            .cache(cache)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Creates an OkHttpClient for authentication code requests.
     *
     * Includes:
     * - Global headers interceptor
     * - Auth codes header interceptor
     * - Error logging interceptor
     */
    fun createAuthCodesClient(
        cache: Cache,
        globalHeaderInterceptor: GlobalHeaderInterceptor,
        addAuthCodesHeaderInterceptor: AddAuthCodesHeaderInterceptor,
    ): OkHttpClient {
        // Same chain and timeouts as the authenticated client, but with the auth-codes header in
        // place of the authorization header and check.
        return OkHttpClient.Builder()
            .addInterceptor(globalHeaderInterceptor)
            .addInterceptor(addAuthCodesHeaderInterceptor)
            .addInterceptor(AddErrorLoggingInterceptor())
            .cache(cache)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Creates an OkHttpClient for PCI token requests.
     *
     * Includes:
     * - Global headers interceptor
     * - PCI token auth header interceptor
     * - Error logging interceptor
     */
    fun createPciTokenClient(
        cache: Cache,
        globalHeaderInterceptor: GlobalHeaderInterceptor,
        addPCITokenAuthHeaderInterceptor: AddPCITokenAuthHeaderInterceptor,
    ): OkHttpClient {
        // Same chain and timeouts as the authenticated client, but with the PCI token header in
        // place of the authorization header and check.
        return OkHttpClient.Builder()
            .addInterceptor(globalHeaderInterceptor)
            .addInterceptor(addPCITokenAuthHeaderInterceptor)
            .addInterceptor(AddErrorLoggingInterceptor())
            .cache(cache)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Creates an OkHttpClient without any authentication headers.
     *
     * Includes:
     * - Global headers interceptor
     * - Error logging interceptor
     */
    fun createGlobalHeaderClient(
        cache: Cache,
        globalHeaderInterceptor: GlobalHeaderInterceptor,
    ): OkHttpClient {
        // Carries only global headers. Connect times out after 10 seconds and read after 30, the
        // same as the other clients.
        return OkHttpClient.Builder()
            .addInterceptor(globalHeaderInterceptor)
            .addInterceptor(AddErrorLoggingInterceptor())
            .cache(cache)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
    }
}
