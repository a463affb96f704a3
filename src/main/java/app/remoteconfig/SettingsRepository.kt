package app.remoteconfig

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.parking.core.data.Resource

/**
 * The app's remote settings for the screens: observed as a resource, or fetched in a coroutine.
 */
class SettingsRepository(private val source: AppSettingsSource) {

    /** Loading, then the settings, or an error when the fetch fails. */
    fun observeAppSettings(fromCache: Boolean): LiveData<Resource<AppSettings>> {
        val result = MutableLiveData<Resource<AppSettings>>(Resource.loading(null))
        source.loadSettings(fromCache).subscribe(
            { result.postValue(Resource.success(it)) },
            { result.postValue(Resource.error(it.message, null, null)) }
        )
        return result
    }

    /** The settings, from the last fetched or the default values when the fetch fails. */
    suspend fun fetchAppSettings(fromCache: Boolean): AppSettings = source.fetchAsync(fromCache)
}
