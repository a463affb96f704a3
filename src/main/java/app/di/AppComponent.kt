package app.di

import android.app.Application
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel
import app.remoteconfig.SettingsRepository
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

@Singleton
@Component(modules = [NetworkModule::class, DataModule::class, AuthModule::class, SessionsModule::class, SettingsModule::class, ShellModule::class, CreateSessionModule::class])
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
    fun createSessionViewModel(): CreateSessionViewModel

    fun inject(activity: MainActivity)
    fun inject(target: CreateSessionController)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
