package app.settings

import android.content.SharedPreferences
import javax.inject.Inject

/**
 * The user settings as older versions of the app kept them, read so they can be moved on.
 */
class LegacyUserSettings @Inject constructor(private val preferences: SharedPreferences) {

    fun getString(key: String, defaultValue: String): String =
        preferences.getString(key, null) ?: defaultValue

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
