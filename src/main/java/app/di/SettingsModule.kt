/*
 * Wraps Firebase Remote Config's shared instance once and gives it to a singleton
 * SettingsRepository. Preferences and the dispatcher provider are unscoped, so each injection
 * builds a new one.
 */
package app.di

import android.app.Application
import app.preferences.Preferences
import app.remoteconfig.AppSettingsSource
import app.remoteconfig.FirebaseAppSettingsProvider
import app.remoteconfig.SettingsRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import wallet.DefaultDispatcherProvider
import wallet.DispatcherProvider

/**
 * The remote settings, the operator's preferences and the coroutine dispatchers.
 */
@Module
object SettingsModule {

  /**
   * The provider returns the AppSettingsSource interface, so consumers depend only on that type
   * and not on the Firebase provider.
   */
  @Provides
  @Singleton
  fun appSettingsSource(): AppSettingsSource = FirebaseAppSettingsProvider(FirebaseRemoteConfig.getInstance())

  @Provides
  @Singleton
  fun settingsRepository(source: AppSettingsSource) = SettingsRepository(source)

  @Provides
  fun preferences(application: Application) = Preferences(application)

  @Provides
  fun dispatcherProvider(): DispatcherProvider = DefaultDispatcherProvider()
}
