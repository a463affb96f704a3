/*
 * Holds the user id and turns prompt answers into preference writes, doing nothing while the id is
 * null. Dismissing and sending feedback both record the current version code for the user; a
 * positive answer sets the user's reviewed flag.
 */
package app.review

import app.util.AppInfo

class AppReviewViewModel(
    private val preferences: AppReviewPreferences,
    private val appInfo: AppInfo
) {

    private var userId: Long? = null

    private fun saveReviewedVersion(userId: Long) {
        val versionCode = appInfo.versionCode
        preferences.addVersion(userId, versionCode.toString())
    }

    private fun markUserReviewed(userId: Long?) {
        preferences.setUserReviewed(userId!!, true)
    }

    fun dismiss() {

        if (userId == null) return

        saveReviewedVersion(userId!!)
    }

    fun getMarketUrl(): String =
        String.format(MARKET_URL, appInfo.packageName)

    fun markReviewed() {
        if (userId == null) return

        markUserReviewed(userId)
    }

    fun sendFeedback() {
        if (userId == null) return

        saveReviewedVersion(userId!!)
    }

    fun setUserId(userId: Long?) {
        this.userId = userId
    }

    companion object {
        private const val MARKET_URL = "market://details?id=%s"
    }
}
