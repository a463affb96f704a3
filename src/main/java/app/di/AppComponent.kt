/*
 * The app-wide Dagger graph. Its factory binds the Application and the listed modules supply every
 * other binding. Provision methods hand repositories and view models to code built outside
 * injection, and the inject methods fill the @Inject fields of the activity and of each fragment
 * and controller.
 */
package app.di

import addtime.AddTimeController
import android.app.Application
import app.auth.LoginCodeFragment
import app.auth.LoginPhoneFragment
import app.auth.ReceiveCodeFragment
import app.documents.TermsAcceptFragment
import app.find.parking.FindParkingFragment
import app.find.parking.NearbyZonesFragment
import app.find.parking.NearbyZonesSheetFragment
import app.find.parking.ZoneDetailBottomSheetFragment
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel
import app.remoteconfig.SettingsRepository
import app.review.AppReviewDialogFragment
import app.review.AppReviewFragment
import app.user.viewmodel.ReceiptController
import app.user.viewmodel.SmsPreferencesFragment
import app.welcome.WelcomeController
import app.payment.confirm.ConfirmPaymentFragment
import app.payment.confirm.PaymentListFragment
import app.payment.confirm.PaymentSessionViewModel
import app.wallet.onboarding.PaymentDetailsOnboardingFragment
import app.wallet.onboarding.WalletOnboardingFragment
import app.ui.cards.CardDetailsController
import app.wallet.carousel.WalletCarouselController
import app.activesessions.ActiveSessionsFragment
import app.activesessions.ActiveSessionsViewModel
import app.parking.ui.SessionDetailController
import app.parking.ui.SessionDetailViewModel
import app.zoneinfo.ZoneInfoController
import app.parkingzone.ParkingZoneController
import dagger.BindsInstance
import dagger.Component
import io.parking.core.data.api.AuthorizationEventProvider
import io.parking.core.data.auth.AuthClient
import io.parking.core.data.auth.AuthService
import io.parking.core.data.auth.PCITokenRepository
import io.parking.core.data.auth.TokenClient
import io.parking.core.data.auth.TokenRepository
import io.parking.core.data.jurisdiction.JurisdictionRepository
import io.parking.core.data.payments.PCIPaymentRepository
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.rate.RateRepository
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.space.SpaceRepository
import io.parking.core.data.termsconditions.TermsAndConditionsDao
import io.parking.core.data.user.UserRepository
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.vehicle.VehicleRepository
import io.parking.core.data.wallet.WalletRepository
import io.parking.core.data.zone.ZoneRepository
import io.parking.core.ui.activities.main.MainActivity
import javax.inject.Singleton
import paypal.edit.PayPalEditFragment

@Singleton
@Component(
    modules = [
        NetworkModule::class,
        DataModule::class,
        AuthModule::class,
        SessionsModule::class,
        SettingsModule::class,
        ShellModule::class,
        AccountModule::class,
        FindParkingModule::class,
        CheckoutModule::class,
        CreateSessionModule::class,
        SessionScreensModule::class
    ]
)
/**
 * Each getter returns whatever binding the modules give for its type. A scoped binding returns the
 * same instance on every call.
 */
interface AppComponent {

    fun zoneRepository(): ZoneRepository
    fun jurisdictionRepository(): JurisdictionRepository
    fun spaceRepository(): SpaceRepository
    fun vehicleRepository(): VehicleRepository
    fun authService(): AuthService
    fun termsAndConditionsDao(): TermsAndConditionsDao
    fun userSettingsProvider(): UserSettingsProvider
    fun tokenClient(): TokenClient
    fun tokenRepository(): TokenRepository
    fun authorizationEventProvider(): AuthorizationEventProvider
    fun authClient(): AuthClient
    fun userRepository(): UserRepository
    fun cardRepository(): CardRepository
    fun pciTokenRepository(): PCITokenRepository
    fun pciPaymentRepository(): PCIPaymentRepository
    fun rateRepository(): RateRepository
    fun quoteRepository(): QuoteRepository
    fun sessionRepository(): SessionRepository
    fun walletRepository(): WalletRepository
    fun settingsRepository(): SettingsRepository
    /**
     * These view models are taken directly from the graph by callers that do not go through the
     * ViewModel map.
     */
    fun createSessionViewModel(): CreateSessionViewModel
    fun activeSessionsViewModel(): ActiveSessionsViewModel
    fun sessionDetailViewModel(): SessionDetailViewModel
    fun paymentSessionViewModel(): PaymentSessionViewModel

    fun inject(activity: MainActivity)
    fun inject(target: ReceiveCodeFragment)
    fun inject(target: LoginPhoneFragment)
    fun inject(target: LoginCodeFragment)
    fun inject(target: TermsAcceptFragment)
    fun inject(target: AppReviewFragment)
    fun inject(target: AppReviewDialogFragment)
    fun inject(target: SmsPreferencesFragment)
    fun inject(target: ReceiptController)
    fun inject(target: WelcomeController)
    fun inject(target: FindParkingFragment)
    fun inject(target: NearbyZonesSheetFragment)
    fun inject(target: NearbyZonesFragment)
    fun inject(target: ZoneDetailBottomSheetFragment)
    fun inject(screen: ConfirmPaymentFragment)
    fun inject(screen: PaymentListFragment)
    fun inject(screen: PayPalEditFragment)
    fun inject(screen: PaymentDetailsOnboardingFragment)
    fun inject(screen: WalletOnboardingFragment)
    fun inject(screen: CardDetailsController)
    fun inject(screen: WalletCarouselController)
    fun inject(target: CreateSessionController)
    fun inject(target: SessionDetailController)
    fun inject(target: AddTimeController)
    fun inject(target: ActiveSessionsFragment)
    fun inject(target: ZoneInfoController)
    fun inject(target: ParkingZoneController)

    /**
     * The only way to build the component. The Application must be supplied at creation.
     */
    @Component.Factory
    interface Factory {
        // @BindsInstance makes the Application injectable, for example into AccountModule's
        // appReviewViewModel.
        fun create(@BindsInstance application: Application): AppComponent
    }
}
