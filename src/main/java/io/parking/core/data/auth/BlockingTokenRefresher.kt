/*
 * Serialises token refresh across threads so that one caller refreshes while others block on the
 * same lock and then return. The lock holder refreshes only when no ID token is stored, it has
 * expired, or the failed request still carried it.
 */
package io.parking.core.data.auth

import android.annotation.SuppressLint
import java.util.NoSuchElementException
import java.util.concurrent.locks.ReentrantLock
import timber.log.Timber

class BlockingTokenRefresher(
  private val tokenClient: TokenClient,
) {

  private val tokenLock = ReentrantLock()

  private fun getCurrentIdToken(): Token? {
    return try {
      tokenClient.load(Token.Type.ID).blockingGet()
    } catch (e: NoSuchElementException) {
      null
    }
  }

  /**
   * If the header no longer holds the current ID token, another thread has already refreshed since
   * that request was sent.
   */
  private fun isTokenTheSame(authHeader: String?, currentIdToken: Token): Boolean {
    return authHeader?.contains(currentIdToken.value) ?: false
  }

  @SuppressLint("CheckResult")
  fun refresh(authHeader: String?, request: String?) {
    try {
      if (tokenLock.tryLock()) {
        Timber.i("TryLock acquired for request: $request")
        val currentIdToken = getCurrentIdToken()
        if (currentIdToken == null ||
          currentIdToken.isExpired() ||
          isTokenTheSame(authHeader, currentIdToken)
        ) {
          Timber.i("Refreshing token for request: $request")
          val refreshToken = tokenClient.load(Token.Type.REFRESH).blockingGet()
          tokenClient.refreshTokens(refreshToken)
            .retry(RETRY_COUNT)
            .blockingAwait()
          Timber.i("Done refreshing token for request: $request")
        }
      } else {
        Timber.i("Waiting on token refresh for request: $request")
        // A waiting thread does no refresh of its own; it blocks until the holder finishes, then
        // the finally block releases the lock at once.
        tokenLock.lock()
        Timber.i("Waking up on token refresh for request: $request")
      }
    } finally {
      tokenLock.unlock()
      Timber.i("Lock released for request: $request")
    }
  }

  companion object {
    const val RETRY_COUNT = 3L
  }
}
