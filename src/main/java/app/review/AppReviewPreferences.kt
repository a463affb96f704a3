/*
 * Stores review state in SharedPreferences: per-user reviewed flags and sets of reviewed versions,
 * plus one device-wide prompt counter and last prompt time. Every write goes through apply, which
 * updates the in-memory values at once and saves to disk in the background.
 */
package app.review

import android.content.SharedPreferences

class AppReviewPreferences(private val preferences: SharedPreferences) {

  private fun loadVersions(
    userId: Long
  ): Set<String> =
    preferences.getStringSet("${VERSIONS}$userId", emptySet()) ?: emptySet()

  fun addVersion(
    userId: Long,
    version: String
  ) {
    // Copied into a mutable set, because a set returned by getStringSet must not be changed in
    // place.
    val versions = loadVersions(userId).toMutableSet()
    versions.add(version)
    preferences.edit().putStringSet("${VERSIONS}$userId", versions).apply()
  }

  /**
   * A default of 0 means never asked, which the eligibility check treats as long ago.
   */
  fun getLastInstantAsked(): Long =
    preferences.getLong(REVIEW_LAST_INSTANT_ASKED, 0)

  fun getSessionCount(): Int =
    preferences.getInt(REVIEW_SESSION_COUNT, 0)

  fun setLastInstantAsked(instant: Long) {
   preferences.edit().putLong(REVIEW_LAST_INSTANT_ASKED, instant).apply()
  }

  fun setSessionCount(count: Int) {
    preferences.edit().putInt(REVIEW_SESSION_COUNT, count).apply()
  }

  fun setUserReviewed(
    userId: Long,
    isReviewed: Boolean
  ) {
    preferences.edit().putBoolean("${REVIEWED}$userId", isReviewed).apply()
  }

  companion object {
    private const val REVIEWED = "appreview_user_reviewed"
    private const val VERSIONS = "appreview_versions"
    private const val REVIEW_LAST_INSTANT_ASKED = "last_instant_asked"
    private const val REVIEW_SESSION_COUNT = "appreview_session_count"
  }
}
