/*
 * Gives Dagger the checkout dependencies. One view model goes into the shared view-model map under
 * its class key, and the companion's provider methods build the other two objects by hand. Neither
 * provider carries a scope, so every injection point gets a new instance of what it asks for.
 */
package app.di

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import app.payment.confirm.AfterSessionCreatedCoordinator
import app.payment.confirm.SelectedPaymentSharedViewModel
import app.preferences.Preferences
import app.remoteconfig.SettingsRepository
import app.review.AppReviewEligibilityViewModel
import app.review.AppReviewPreferences
import app.ui.cards.CardViewModel
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.user.UserRepository

/**
 * Checkout: the payment selection the checkout screens share, the card screen's view model, and
 * what follows a started session.
 */
@Module
abstract class CheckoutModule {

  /**
   * Dagger builds SelectedPaymentSharedViewModel through its own injectable constructor and stores
   * it in the map under its class, where the ViewModelFactory finds it.
   */
  @Binds
  @IntoMap
  @ViewModelKey(SelectedPaymentSharedViewModel::class)
  abstract fun selectedPaymentSharedViewModel(vm: SelectedPaymentSharedViewModel): ViewModel

  companion object {

    /**
     * This CardViewModel is built directly, outside the view-model map, and because it is unscoped
     * each consumer gets its own copy.
     */
    @Provides
    fun cardViewModel(cardRepository: CardRepository, preferences: Preferences) = CardViewModel(cardRepository, preferences)

    /**
     * The review-eligibility view model is made here around the raw SharedPreferences wrapped in
     * AppReviewPreferences, so each coordinator owns a fresh one.
     */
    @Provides
    fun afterSessionCreatedCoordinator(
      preferences: SharedPreferences,
      sessionRepository: SessionRepository,
      userRepository: UserRepository,
      settingsRepository: SettingsRepository
    ) = AfterSessionCreatedCoordinator(
      AppReviewEligibilityViewModel(AppReviewPreferences(preferences), sessionRepository, userRepository, settingsRepository)
    )
  }
}
