package app.di

import android.app.Application
import app.remoteconfig.SettingsRepository
import dagger.BindsInstance
import dagger.Component
import io.parking.core.data.auth.AuthService
import io.parking.core.data.jurisdiction.JurisdictionRepository
import io.parking.core.data.space.SpaceRepository
import io.parking.core.data.termsconditions.TermsAndConditionsDao
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.vehicle.VehicleRepository
import io.parking.core.data.zone.ZoneRepository
import javax.inject.Singleton

@Singleton
@Component(modules = [NetworkModule::class, DataModule::class, SettingsModule::class])
interface AppComponent {

    fun zoneRepository(): ZoneRepository
    fun jurisdictionRepository(): JurisdictionRepository
    fun spaceRepository(): SpaceRepository
    fun vehicleRepository(): VehicleRepository
    fun authService(): AuthService
    fun termsAndConditionsDao(): TermsAndConditionsDao
    fun userSettingsProvider(): UserSettingsProvider
    fun settingsRepository(): SettingsRepository

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
