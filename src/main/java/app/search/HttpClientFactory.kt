/*
 * Creates OkHttp clients whose logging interceptor writes full request and response bodies when
 * debug logs are enabled, and logs nothing otherwise. Each createClient call builds a new client.
 */
package app.search

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class HttpClientFactory(debugLogsEnabled: Boolean) {

    private val loggingLevel = if (debugLogsEnabled) {
        HttpLoggingInterceptor.Level.BODY
    } else {
        HttpLoggingInterceptor.Level.NONE
    }

    private fun createBuilder() = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor().setLevel(loggingLevel))

    fun createClient(): OkHttpClient {
        return createBuilder().build()
    }
}
