package app.di

import dagger.Module
import dagger.Provides
import parking.duration.DurationSelectionFragment

/**
 * The create-session screen: its v3 duration picker.
 */
@Module
object CreateSessionModule {

  @Provides
  fun durationSelectionFragment() = DurationSelectionFragment()
}
