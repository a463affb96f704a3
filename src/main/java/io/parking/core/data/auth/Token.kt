/*
 * Auth token value with optional creation time and lifetime in epoch seconds.
 */
package io.parking.core.data.auth

import org.threeten.bp.Instant

data class Token(
  val type: String,
  val value: String,
  val createdAt: Long? = null,
  val lifetime: Long? = null
) {

  fun isExpired(): Boolean {
    // Without both values the token never expires; createdAt 1000 with lifetime 3600 expires after
    // epoch second 4600.
    return if (createdAt == null || lifetime == null) {
      false
    } else {
      val expirationTime = Instant.ofEpochSecond(createdAt).plusSeconds(lifetime)
      return expirationTime.isBefore(Instant.now())
    }
  }

  object Type {

    const val ACCESS = "access_token"

    const val REFRESH = "refresh_token"

    const val ID = "id_token"
  }
}
