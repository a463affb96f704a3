package app.di

import android.app.Application
import app.parking.ui.SmsLabelProvider
import app.parking.ui.SmsStatusFormatter
import dagger.Module
import dagger.Provides

/**
 * The session screens: active sessions, session detail, add time.
 */
@Module
object SessionScreensModule {

  @Provides
  fun smsStatusFormatter(application: Application) = SmsStatusFormatter(SmsLabelProvider(application))
}
