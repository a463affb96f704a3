package io.parking.core.data.api

import android.annotation.SuppressLint
import io.parking.core.data.auth.BlockingTokenRefresher
import io.parking.core.data.auth.TokenClient
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Retries a request once, after refreshing tokens, when it is rejected while an access token is
 * stored.
 */
class CheckAuthorizationInterceptor constructor(
	private val tokenClient: TokenClient,
	private val authEvents: AuthorizationEventProvider,
	private val tokenRefresher: BlockingTokenRefresher
) : Interceptor {
	private val TAG: String = CheckAuthorizationInterceptor::class.java.name

	companion object {
		const val AUTHORIZATION = "Authorization"
	}

	@SuppressLint("CheckResult")
	override fun intercept(chain: Interceptor.Chain): Response {
		// only issue refresh if the app is not currently waiting
		val previousEvent = authEvents.latestEvent()

		// execute the request
		val response = chain.proceed(chain.request())

		// IF previous event was in a currently valid state
		if (previousEvent != AuthorizationEventProvider.Event.AUTHORIZATION_PENDING) {
			// check if we have an access token
			val accessToken = try {
				// A failed load counts as no access token, so no refresh is attempted.
				tokenClient.load("access_token").blockingGet()
			} catch (e: Exception) {
				e.printStackTrace()
				null
			}
			if (accessToken != null) {
				// Codes 401 through 403 count as authorization failures; any other code is
				// returned unchanged.
				if (response.code in 401..403) {
					// A rejection right after a successful refresh clears tokens instead of
					// refreshing again, so refreshes cannot loop.
					if (previousEvent != AuthorizationEventProvider.Event.REFRESH_SUCCESSFUL) {
						// we require authorization and it is not already pending
						// try to refresh our login
						try {
							// Any exception from the refresher lands in the catch below and signs
							// the user out.
							tokenRefresher.refresh(
								response.request.header(AUTHORIZATION),
								response.request.url.toString()
							)
							Timber.d("$TAG Re-attempting request")
							// close the original response before retrying
							response.body?.close()
							// refresh success, retry the request with the new id token
							val idToken =
								tokenClient.load("id_token").blockingGet()
							val bearerToken = "Bearer ${idToken.value}"
							// This is the original request, so the retry keeps its URL and body
							// and only swaps the Authorization header.
							val request = chain.request()
							val retryResponse = chain.proceed(
								request.newBuilder() // builder
									.removeHeader(AUTHORIZATION) // strip away the original authorization header
									.addHeader(AUTHORIZATION, bearerToken) // add the new id token
									.build()
							) // build new request
							// if retry attempt fails with another invalid, push unauthorized
							if (retryResponse.code in 401..403) {
								tokenClient.clear().blockingAwait()
								authEvents.push(AuthorizationEventProvider.Event.UNAUTHORIZED)
							}
							// Returned even when it is still rejected, after tokens are cleared.
							return retryResponse
						} catch (ex: Exception) {
							Timber.e(ex, "$TAG Error refreshing tokens")
							// refreshing failed
							tokenClient.clear().blockingAwait()
							// push unauthorized
							authEvents.push(AuthorizationEventProvider.Event.UNAUTHORIZED)
						}
					} else {
						// a refresh already succeeded, but the request is still unauthorized
						tokenClient.clear().blockingAwait()
						authEvents.push(AuthorizationEventProvider.Event.UNAUTHORIZED)
					}
				}
			}
		}

		// return the response
		return response
	}
}
