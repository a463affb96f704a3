package app.remoteconfig

import io.reactivex.Single

/**
 * Where [AppSettings] come from. fromCache skips the fetch and answers with the values at hand.
 */
interface AppSettingsSource {
    fun loadSettings(fromCache: Boolean): Single<AppSettings>

    suspend fun fetchAsync(fromCache: Boolean): AppSettings
}
