/*
 * Dagger bindings for account screens. LoginPhoneViewModel goes into the ViewModel map under its
 * class key. The companion builds an onboarding navigation handler and an AppReviewViewModel.
 */
package app.di

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import app.auth.LoginPhoneViewModel
import app.factory.ServiceProvider
import app.onboarding.OnBoardingNavigationEventHandler
import app.review.AppReviewPreferences
import app.review.AppReviewViewModel
import app.util.AppInfo
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

/**
 * Sign-in, terms, the review prompt and the SMS preferences.
 */
@Module
abstract class AccountModule {

  @Binds
  @IntoMap
  @ViewModelKey(LoginPhoneViewModel::class)
  abstract fun loginPhoneViewModel(vm: LoginPhoneViewModel): ViewModel

  companion object {

    @Provides
    fun onBoardingNavigationEventHandler(): OnBoardingNavigationEventHandler = ServiceProvider().provideOnBoardingNavigationEventHandler()

    @Provides
    fun appReviewViewModel(preferences: SharedPreferences, application: Application) =
        AppReviewViewModel(AppReviewPreferences(preferences), AppInfo(application))
  }
}
