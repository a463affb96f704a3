/*
 * Helpers that return request builders with a locale query parameter or a User-Agent header added.
 */
package io.parking.core.data.api

import app.util.languageTag
import okhttp3.Request

fun attachLocaleParameter(request: Request): Request.Builder {
	return request.newBuilder()
		.url(
			request.url
				.newBuilder()
				.addQueryParameter("locale", languageTag)
				.build()
		)
}

fun attachUserAgent(request: Request): Request.Builder {
	// Falls back to a fixed agent string when the http.agent property is unset.
	return request.newBuilder().addHeader("User-Agent", System.getProperty("http.agent") ?: "PP Android V2")
}
