/*
 * Tests token handling and sign-in against the auth part of the test server. It covers client
 * tokens, sign-up by code, PIN reset, and refreshing an ID token that has expired, either locally
 * or on the server, before or after a request. The stored helper reads tokens back from the token
 * repository. expireIdTokenLocally rewrites the stored ID token so the app treats it as lapsed,
 * while settings on server.auth make the server reject credentials or tokens.
 */
package io.parking.core.data.auth

import app.Recorder
import app.ServerRule
import app.di.Injector
import app.signUp
import io.parking.core.data.Status
import io.parking.core.data.api.AuthorizationEventProvider
import io.parking.core.data.user.UserType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AuthTest {

    @get:Rule
    val serverRule = ServerRule()
    /**
     * These are getters, so each use reads the current rule and component.
     */
    private val server get() = serverRule.server

    private val c get() = Injector.component
    /**
     * onErrorComplete turns a failed load into an empty result, so blockingGet gives null when no
     * token of that type is stored.
     */
    private fun stored(type: String): Token? = c.tokenRepository().load(type).onErrorComplete().blockingGet()

    /** Makes the stored ID token look expired to the app. */
    private fun expireIdTokenLocally(): Token {
        val old = stored(Token.Type.ID)!!
        // A creation time of 0 with a lifetime of 1 puts the expiry long in the past. The old
        // token is returned so tests can compare it with the refreshed one.
        c.tokenRepository().save(old.copy(createdAt = 0, lifetime = 1)).blockingAwait()
        return old
    }

    @Test
    fun clientTokenIsStoredAndBadClientCredentialsFail() {
        val resource = c.tokenClient().requestInitial().blockingFirst()
        assertEquals(Status.SUCCESS, resource.status)
        assertEquals(resource.data!!.accessToken, stored(Token.Type.ACCESS)!!.value)
        // Only a client token exists before any user signs in, so no ID token is stored.
        assertNull(stored(Token.Type.ID))

        server.auth.clientSecret = "another"
        // The server's secret no longer matches the app's, so the request fails.
        assertEquals(Status.ERROR, c.tokenClient().requestInitial().blockingFirst().status)
    }

    @Test
    fun aRefreshWithNoStoredRefreshTokenFailsAsACompletable() {
        c.tokenClient().clear().blockingAwait()
        // blockingGet on a Completable returns its error; with no refresh token stored, that error
        // is a NoSuchElementException.
        assertTrue(c.tokenClient().refreshTokens().blockingGet() is NoSuchElementException)
    }

    @Test
    fun aNewUserSignsUpByCode() {
        val id = signUp(server)

        val user = Recorder(c.userRepository().load()).await { it.status == Status.SUCCESS }.data!!
        assertEquals(id, user.id)
        assertEquals(UserType.PHONE, user.userType)
    }

    @Test
    fun aUserResetsThePinAndSignsInWithIt() {
        val id = signUp(server, "+17325550111")
        // Clearing the tokens leaves the app signed out, so the user has to sign in again by code
        // and PIN.
        c.tokenRepository().clear().blockingAwait()

        Recorder(c.authClient().requestInitialToken(AuthService.Method.VOICE, "+17325550111")).await { it.status == Status.SUCCESS }
        // The code sent by voice is read straight from the server's map.
        val code = server.auth.codes.getValue("+17325550111")
        val confirmed = Recorder(c.authService().confirm(AuthService.ConfirmationBody(phone = "+17325550111", code = code))).await { true }.body!!
        assertTrue(confirmed.userExists)
        c.authService().resetPin(AuthService.ResetPinBody("5678", confirmed.token!!)).blockingAwait()
        // Verifying with the confirmation token and the new PIN yields the user id and a password,
        // which are then used to request the user's tokens.
        val verified = c.authService().verify(AuthService.VerifyPinBody("+17325550111", tempPassword = confirmed.token, pin = "5678")).blockingGet()
        assertEquals(id, verified.userId)

        c.tokenClient().requestTokens(verified.userId, verified.password).blockingAwait()
        assertEquals(id, Recorder(c.userRepository().load()).await { it.status == Status.SUCCESS }.data!!.id)
    }

    @Test
    fun requestsCarryAFreshIdTokenLocaleAndUserAgentAndErrorsAreLogged() {
        signUp(server)
        val old = expireIdTokenLocally()

        // The ID token looks expired, so a fresh one is fetched before the request goes out.
        Recorder(c.userRepository().load(true)).await { it.status == Status.SUCCESS }
        val fresh = stored(Token.Type.ID)!!
        assertNotEquals(old.value, fresh.value)
        val request = server.auth.lastRequest!!
        assertEquals("Bearer ${fresh.value}", request.headers.getFirst("Authorization"))
        assertEquals("en_US", request.query["locale"])
        // The user agent is the system http.agent property when it is set, otherwise the fixed
        // fallback.
        assertEquals(System.getProperty("http.agent") ?: "PP Android V2", request.headers.getFirst("User-Agent"))

        val logged = mutableListOf<String?>()
        // Collects the message of each logged throwable; uprootAll afterwards keeps the tree from
        // outliving this test.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += t?.message }
        })
        Recorder(c.cardRepository().getCardById(99)).await { it.status == Status.ERROR }
        Timber.uprootAll()
        // The failed request for card 99 is logged with its path.
        assertTrue(logged.contains("/v/parking/cards/"))
    }

    @Test
    fun aRejectedIdTokenIsRefreshedAndTheRequestRetried() {
        signUp(server)
        val old = stored(Token.Type.ID)!!
        // The server now rejects the stored ID token, though the app still treats it as valid.
        server.auth.expire("id")

        Recorder(c.userRepository().load(true)).await { it.status == Status.SUCCESS }
        assertNotEquals(old.value, stored(Token.Type.ID)!!.value)
        // The refreshed and retried request raises no authorization event.
        assertNull(c.authorizationEventProvider().latestEvent())
    }

    @Test
    fun aFailedRefreshSignsOut() {
        signUp(server)
        expireIdTokenLocally()
        // The server forgets every token, so the refresh fails too.
        server.auth.tokens.clear()

        val error = Recorder(c.userRepository().load(true)).await { it.status == Status.ERROR }
        assertEquals(401, error.error!!.code)
        assertEquals(AuthorizationEventProvider.Event.UNAUTHORIZED, c.authorizationEventProvider().latestEvent())
        // After the failed refresh, no access, ID or refresh token remains stored.
        assertFalse(listOf(Token.Type.ACCESS, Token.Type.ID, Token.Type.REFRESH).any { stored(it) != null })
    }
}
