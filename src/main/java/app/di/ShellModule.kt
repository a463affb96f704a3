package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.base.ViewModelFactory
import dagger.Module
import dagger.Provides
import dagger.multibindings.Multibinds
import javax.inject.Provider

/**
 * The app shell: the view-model factory over the view models bound into its map.
 */
@Module
abstract class ShellModule {

  @Multibinds
  abstract fun viewModels(): Map<Class<out ViewModel>, @JvmSuppressWildcards ViewModel>

  companion object {

    @Provides
    fun viewModelFactory(
      creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
    ): ViewModelProvider.Factory = ViewModelFactory(creators)
  }
}
