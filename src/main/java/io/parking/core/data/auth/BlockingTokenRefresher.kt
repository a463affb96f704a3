package io.parking.core.data.auth

import android.annotation.SuppressLint
import java.util.NoSuchElementException
import java.util.concurrent.locks.ReentrantLock
import xk.a_2

class BlockingTokenRefresher(
  private val tokenClient: TokenClient,
) {

  private val tokenLock = ReentrantLock()

  /**
   * A missing ID token surfaces as NoSuchElementException; returning null forces a refresh.
   */
  private fun getCurrentIdToken(): Token? {
    val currentIdToken: Token?
    try {
      currentIdToken = tokenClient.load(Token.Type.ID).b()
    } catch (e: NoSuchElementException) {
      return null
    }
    return currentIdToken
  }

  private fun isTokenTheSame(authHeader: String?, currentIdToken: Token): Boolean {
    // A null header never matches.
    return authHeader?.contains(currentIdToken.value) ?: false
  }

  @SuppressLint("CheckResult")
  fun refresh(authHeader: String?, request: String?) {
    try {
      if (tokenLock.tryLock()) {
        a_2.h("TryLock acquired for request: $request")
        val currentIdToken = getCurrentIdToken()
        // Refresh when the failing request carried the current ID token; an older token means
        // another caller already refreshed.
        if (currentIdToken == null ||
          currentIdToken.isExpired() ||
          isTokenTheSame(authHeader, currentIdToken)
        ) {
          a_2.h("Refreshing token for request: $request")
          val refreshToken = tokenClient.load(Token.Type.REFRESH).b()
          tokenClient.refreshTokens(refreshToken)
            .o(RETRY_COUNT)
            .e()
          a_2.h("Done refreshing token for request: $request")
        }
      } else {
        // Losing tryLock means a refresh is running; block until it finishes, then return without
        // refreshing again.
        a_2.h("Waiting on token refresh for request: $request")
        tokenLock.lock()
        a_2.h("Waking up on token refresh for request: $request")
      }
    } finally {
      // Both branches hold the lock here, so unlocking is always balanced.
      tokenLock.unlock()
      a_2.h("Lock released for request: $request")
    }
  }

  companion object {
    const val RETRY_COUNT = 3L
  }
}
