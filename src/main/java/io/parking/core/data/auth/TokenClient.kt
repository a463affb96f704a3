/*
 * Obtains tokens from the token endpoint and stores them through the wrapped tokenRepository, to
 * which it also forwards the TokenRepository calls. Each request method builds a form map, sends
 * it through TokenService and passes the reply to handleTokenResponse. That method turns the
 * reply's non-null token fields into Token records and saves them in one batch. Saving happens
 * inside the returned Rx chain, so nothing is requested or stored until a caller subscribes.
 */
package io.parking.core.data.auth

import android.content.Context
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Resource
import io.parking.core.data.auth.TokenService.GrantType
import io.parking.core.data.auth.TokenService.Scope
import io.parking.core.data.auth.TokenService.TokenRequestKeys.CLIENT_ID
import io.parking.core.data.auth.TokenService.TokenRequestKeys.CLIENT_SECRET
import io.parking.core.data.auth.TokenService.TokenRequestKeys.GRANT_TYPE
import io.parking.core.data.auth.TokenService.TokenRequestKeys.PASSWORD
import io.parking.core.data.auth.TokenService.TokenRequestKeys.REFRESH_TOKEN
import io.parking.core.data.auth.TokenService.TokenRequestKeys.SCOPE
import io.parking.core.data.auth.TokenService.TokenRequestKeys.USERNAME
import io.parking.core.data.auth.TokenService.TokenResponseBody
import io.reactivex.Completable
import io.reactivex.Flowable
import java.util.Locale

/**
 * Acts as a TokenRepository by forwarding to tokenRepository, so callers can load and clear tokens
 * through the same object that fetches them.
 */
class TokenClient(
    private val context: Context,
    private val tokenRepository: TokenRepository,
    private val tokenService: TokenService
) : TokenRepository {

    /**
     * Builds the form fields for a refresh grant. The grant type is the lowercased enum name, so
     * REFRESH_TOKEN is sent as refresh_token, and the scope is the two scope values joined by a
     * space.
     */
    private fun buildRefreshMap(refreshToken: Token) = mapOf(
        REFRESH_TOKEN to refreshToken.value,
        CLIENT_ID to context.getString(R.string.clientId),
        CLIENT_SECRET to context.getString(R.string.clientSecret),
        GRANT_TYPE to GrantType.REFRESH_TOKEN.name.lowercase(Locale.getDefault()),
        SCOPE to Scope.stringFromList(Scope.MOBILE_PARKING, Scope.OFFLINE_ACCESS)
    )

    /**
     * Username and password are added only when both are non-null. If either is missing, as in the
     * client credentials call, the map holds just the four client and grant fields.
     */
    private fun buildRequestMap(username: String? = null, password: String? = null, grantType: GrantType): Map<String, String> {
        val map = mutableMapOf(
            CLIENT_ID to context.getString(R.string.clientId),
            CLIENT_SECRET to context.getString(R.string.clientSecret),
            GRANT_TYPE to grantType.name.lowercase(Locale.getDefault()),
            SCOPE to Scope.stringFromList(Scope.MOBILE_PARKING, Scope.OFFLINE_ACCESS)
        )

        if (username != null && password != null) {
            map[USERNAME] = username
            map[PASSWORD] = password
        }

        return map
    }

    /**
     * Maps each non-null token field to a Token keyed by its type string. The returned Completable
     * does the save, so nothing is stored until it is subscribed. A reply with no tokens leads to
     * save with an empty array.
     */
    private fun handleTokenResponse(response: TokenResponseBody): Completable {
        val tokens = mutableListOf<Token>().apply {
            // createdAt is in epoch seconds, matching expiresIn. For example, 1700000000123 ms
            // becomes 1700000000.
            response.accessToken
                ?.let { token ->
                    add(Token(
                        type = "access_token",
                        value = token,
                        createdAt = System.currentTimeMillis() / 1000,
                        lifetime = response.expiresIn
                    ))
                }
            // Uses the same createdAt computation and expiresIn lifetime as the access token.
            response.idToken
                ?.let { token ->
                    add(Token(
                        type = "id_token",
                        value = token,
                        createdAt = System.currentTimeMillis() / 1000,
                        lifetime = response.expiresIn
                    ))
                }
            // The refresh token is stored with no createdAt or lifetime.
            response.refreshToken
                ?.let { token ->
                    add(Token(
                        type = "refresh_token",
                        value = token
                    ))
                }
        }
        return tokenRepository.save(*tokens.toTypedArray())
    }

    fun refreshTokens(refreshToken: Token? = null): Completable {
        // Falls back to the stored refresh token when none is given; without one the Completable fails.
        val refresh = refreshToken ?: try { load("refresh_token").blockingGet() } catch (e: NoSuchElementException) { return Completable.error(e) }
        // singleOrError requires exactly one reply from the service. No reply, or more than one,
        // makes the Completable fail instead of saving.
        return tokenService.request(buildRefreshMap(refresh))
            .toObservable()
            .singleOrError()
            .flatMapCompletable {
                handleTokenResponse(it)
            }
    }

    /**
     * Fetches an app-level token with the client credentials grant and reports the outcome as a
     * Resource rather than as an error signal.
     */
    fun requestInitial(): Flowable<Resource<TokenResponseBody>> {
        return tokenService.request(buildRequestMap(grantType = GrantType.CLIENT_CREDENTIALS))
            .flatMap {
                // Saving finishes before the success Resource is emitted, so observers see it only
                // after the tokens are stored.
                handleTokenResponse(it).andThen(Flowable.just(Resource.success(it)))
            }
            .onErrorReturn {
                // Any failure, whether from the request or from saving, becomes one error Resource
                // carrying the network error string, and the Flowable then completes.
                Resource.error(context.getString(R.string.error_network), null, null)
            }
    }

    /**
     * Signs in with the password grant, sending the numeric username as its decimal string; for
     * example, 5551234 becomes "5551234". As in refreshTokens, exactly one reply is required.
     */
    fun requestTokens(username: Long, password: String): Completable = tokenService
        .request(buildRequestMap(username.toString(), password, GrantType.PASSWORD))
        .toObservable()
        .singleOrError()
        .flatMapCompletable { handleTokenResponse(it) }

    override fun clear() = tokenRepository.clear()

    override fun load(type: String) = tokenRepository.load(type)

    override fun save(vararg tokens: Token) = tokenRepository.save(*tokens)
}
