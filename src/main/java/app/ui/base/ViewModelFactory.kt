package app.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * Factory for providing Android view models from registered creators.
 * Falls back to a registered class that is a subtype of the requested model class.
 */
class ViewModelFactory(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    /**
     * An exact key match wins. Otherwise the first registered class that is a subtype of
     * modelClass is used, so with several matches the map's iteration order decides.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        @Suppress("UNCHECKED_CAST")
        val creator: Provider<ViewModel> =
            creators[modelClass] ?: creators.entries.firstOrNull {
                modelClass.isAssignableFrom(it.key)
            }?.value ?: throw IllegalArgumentException("unknown model class $modelClass")

        // This cast is unchecked.
        return creator.get() as T

    }

}
