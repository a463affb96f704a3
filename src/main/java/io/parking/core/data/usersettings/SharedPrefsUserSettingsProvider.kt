/*
 * Implements UserSettingsProvider by handing every flag and property straight to a
 * PreferencesStore, so it keeps no state of its own. Per-user flags are keyed by id. The
 * onboarding and terms setters turn the id into a String. Their getters, and both LorlaVo methods,
 * pass the Long as it is.
 */
package io.parking.core.data.usersettings

import wallet.PreferencesStore

class SharedPrefsUserSettingsProvider(private val sharedPrefs: PreferencesStore) :
    UserSettingsProvider {

    override fun setOnboardingFlowCompleted(id: Long, isOnboardingFlowCompleted: Boolean) {
        // The write converts id with toString, but getOnboardingFlowCompleted reads with the raw
        // Long, so the key shape depends on the store methods.
        sharedPrefs.setFlowCompleted(id.toString(), isOnboardingFlowCompleted)
    }

    override fun getOnboardingFlowCompleted(userId: Long): Boolean = sharedPrefs.isFlowCompleted(userId)

    /**
     * isV3LorlaVo is forwarded unchanged, null included.
     */
    override fun setLorlaVoHintShown(id: Long, isV3LorlaVo: Boolean?) =
        sharedPrefs.setLorlaVoShown(id, isV3LorlaVo)

    /**
     * The id stays a Long here, unlike the onboarding and terms setters, which pass it as a
     * String.
     */
    override fun getLorlaVoHintShown(id: Long, isV3LorlaVo: Boolean?): Boolean =
        sharedPrefs.isLorlaVoShown(id, isV3LorlaVo)

    override fun setTermsUpdated(id: Long, shown: Boolean) =
        sharedPrefs.setTermsUpdated(id.toString(), shown)

    override fun getTermsUpdated(userId: Long): Boolean = sharedPrefs.isTermsUpdated(userId)

    override var userPhone: String
        get() = sharedPrefs.phone
        set(phone) {
            sharedPrefs.phone = phone
        }

    override var userIso: String
        get() = sharedPrefs.iso
        set(iso) {
            sharedPrefs.iso = iso
        }

    override var selectedLanguage: String
        get() = sharedPrefs.selectedLanguage
        set(value) {
            sharedPrefs.selectedLanguage = value
        }

    /**
     * Nullable, so assigning null hands null to the store unchanged.
     */
    override var lastUsedCard: Long?
        get() = sharedPrefs.lastUsedCardId
        set(id) {
            sharedPrefs.lastUsedCardId = id
        }

    override var userEmail: String
        get() = sharedPrefs.email
        set(email) {
            sharedPrefs.email = email
        }
}
