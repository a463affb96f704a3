/*
 * OkHttp interceptor that adds a locale query parameter and a User-Agent header to every request
 * before proceeding.
 */
package io.parking.core.data.api

import okhttp3.Interceptor
import okhttp3.Response

class GlobalHeaderInterceptor : Interceptor {
	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()
		val localizedRequest = attachLocaleParameter(request).build()

		return chain.proceed(attachUserAgent(localizedRequest).build())
	}
}
