/*
 * Persists app settings in SharedPreferences: terms approval, flow completion, lorlaVo shown
 * flags, preferred payment method, last used card and contact details. Per-user keys append the
 * user id to a fixed prefix, so readers and writers must build the same string. Every write uses
 * apply, which writes to disk asynchronously while reads right after the write see the new value.
 */
package wallet

import android.content.SharedPreferences

class PreferencesStore(
    private val preferences: SharedPreferences,
) {
    companion object {
        private const val IS_TERMS_AND_CONDITIONS_APPROVED = "isTermsAndConditionsApproved"
        private const val UPDATED_TERMS = "updatedTerms"
        private const val COMPLETED_FLOW = "completedFlow"
        private const val LAST_USED_CARD = "lastUsedCard"
        private const val GOOGLE_IS_PREFERRED_PAYMENT_METHOD = "googleIsPreferredPaymentMethod"
        private const val RATE_PICKER_SHOWN_FOR_USER = "lorlaVoShownForUser:"
        private const val RATE_PICKER_COUNTERS = "lorlaVoCounters"
        private const val RATE_PICKER_SLIDER = "lorlaVoSlider"
        private const val SELECTED_LANGUAGE = "selectedLanguage"
        private const val EMAIL = "email"
        private const val PHONE = "phone"
        private const val ISO = "iso"
        /**
         * Stored in place of a null card id, because SharedPreferences cannot hold a null Long; a
         * real id of -1 therefore reads back as null.
         */
        private const val INVALID_VALUE = -1L

    }

    var isTermsApproved: Boolean
        get() = preferences.getBoolean(IS_TERMS_AND_CONDITIONS_APPROVED, false)
        set(value) {
            preferences
                .edit()
                .putBoolean(IS_TERMS_AND_CONDITIONS_APPROVED, value)
                .apply()
        }

    /**
     * Defaults to true, so a user with no stored flag counts as having updated terms. The reader
     * takes a Long id and the writer takes a String. They reach the same key only when the String
     * is the id's decimal form, e.g. 42 and "42" both give "updatedTerms42".
     */
    fun isTermsUpdated(userId: Long): Boolean =
        preferences.getBoolean("$UPDATED_TERMS$userId", true)

    fun setTermsUpdated(userId: String, value: Boolean) {
        preferences
            .edit()
            .putBoolean("$UPDATED_TERMS$userId", value)
            .apply()
    }

    /**
     * Uses the same key scheme and true default as the terms flag, e.g. "completedFlow42".
     */
    fun isFlowCompleted(userId: Long): Boolean =
        preferences.getBoolean("$COMPLETED_FLOW$userId", true)

    fun setFlowCompleted(userId: String, value: Boolean) {
        preferences
            .edit()
            .putBoolean("$COMPLETED_FLOW$userId", value)
            .apply()
    }

    /**
     * Key must match isLorlaVoShown, e.g. id 42 with counters gives "lorlaVoShownForUser:
     * lorlaVoCounters 42"; null picks the slider key.
     */
    fun setLorlaVoShown(id: Long, isV3LorlaVo: Boolean?) {
        preferences.edit()
            .putBoolean(
                "$RATE_PICKER_SHOWN_FOR_USER ${if(isV3LorlaVo == true) RATE_PICKER_COUNTERS else RATE_PICKER_SLIDER } $id",
                true
            )
            .apply()
    }

    /**
     * Any value other than true, including false, reads the slider key.
     */
    fun isLorlaVoShown(id: Long, isV3LorlaVo: Boolean?): Boolean {
        return preferences.getBoolean(
            "$RATE_PICKER_SHOWN_FOR_USER ${if(isV3LorlaVo == true) RATE_PICKER_COUNTERS else RATE_PICKER_SLIDER } $id",
            false
        )
    }

    var isGooglePreferred: Boolean
        get() = preferences.getBoolean(GOOGLE_IS_PREFERRED_PAYMENT_METHOD, false)
        set(value) {
            preferences
                .edit()
                .putBoolean(GOOGLE_IS_PREFERRED_PAYMENT_METHOD, value)
                .apply()
        }

    var lastUsedCardId: Long?
        get() = preferences.getLong(LAST_USED_CARD, INVALID_VALUE).takeIf { it != INVALID_VALUE }
        set(value) {
            preferences
                .edit()
                .putLong(LAST_USED_CARD, value ?: INVALID_VALUE)
                .apply()
        }

    /**
     * A missing value reads as an empty string, so callers cannot tell unset from set-to-empty;
     * email, iso and phone behave the same way.
     */
    var selectedLanguage: String
        get()= preferences.getString(SELECTED_LANGUAGE, null) ?: ""
        set(value) = preferences.edit().putString(SELECTED_LANGUAGE, value).apply()

    var email: String
        get()= preferences.getString(EMAIL, null) ?: ""
        set(value) = preferences.edit().putString(EMAIL, value).apply()

    var iso: String
        get()= preferences.getString(ISO, null) ?: ""
        set(value) = preferences.edit().putString(ISO, value).apply()

    var phone: String
        get()= preferences.getString(PHONE, null) ?: ""
        set(value) = preferences.edit().putString(PHONE, value).apply()

}
