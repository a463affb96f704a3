/*
 * Declares per-user flags, set and read by user id, and single profile values (phone, ISO, email,
 * language, last used card) that the app reads and writes through one provider.
 */
package io.parking.core.data.usersettings

interface UserSettingsProvider {
    var userPhone: String
    var userIso: String
    var userEmail: String
    var selectedLanguage: String
    /**
     * The only nullable property, so "no card" can be represented.
     */
    var lastUsedCard: Long?

    fun setOnboardingFlowCompleted(id: Long, isOnboardingFlowCompleted: Boolean)
    fun getOnboardingFlowCompleted(userId: Long): Boolean

    /**
     * isV3LorlaVo defaults to false when omitted, but callers may still pass null.
     */
    fun setLorlaVoHintShown(id: Long, isV3LorlaVo: Boolean? = false)
    fun getLorlaVoHintShown(id: Long, isV3LorlaVo: Boolean? = false): Boolean

    fun setTermsUpdated(id: Long, shown: Boolean)
    fun getTermsUpdated(userId: Long): Boolean
}
