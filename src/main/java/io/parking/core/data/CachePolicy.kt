package io.parking.core.data

/**
 * How long a stored row stays fresh; rows whose `updated` time is older read as missing.
 */
enum class CachePolicy(private val durationMillis: Long) {
  SECOND(1_000L),
  MINUTE(60_000L),
  DAY(86_400_000L),
  WEEK(604_800_000L);

  fun minValidTime(): Long = System.currentTimeMillis() - durationMillis

  companion object {
    val DEFAULT = DAY
  }
}
