/*
 * Supplies the storage layer as app-wide singletons: one AppExecutors, one private preferences
 * file and one Room database. Settings flow from SharedPreferences through PreferencesStore into
 * the UserSettingsProvider. Each repository is built from the shared executors, the DAO it needs
 * from the single ParkingDb, and its service from the API Retrofit.
 */
package app.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import dagger.Module
import dagger.Provides
import io.parking.core.data.AppExecutors
import io.parking.core.data.db.ParkingDb
import io.parking.core.data.jurisdiction.JurisdictionRepository
import io.parking.core.data.jurisdiction.JurisdictionService
import io.parking.core.data.space.SpaceRepository
import io.parking.core.data.space.SpaceService
import io.parking.core.data.termsconditions.TermsAndConditionsDao
import io.parking.core.data.usersettings.SharedPrefsUserSettingsProvider
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.vehicle.VehicleRepository
import io.parking.core.data.vehicle.VehicleService
import io.parking.core.data.zone.ZoneRepository
import io.parking.core.data.zone.ZoneService
import javax.inject.Singleton
import wallet.PreferencesStore

/**
 * The database, the stores and the repositories over them.
 */
@Module
object DataModule {

  /**
   * There is a single instance, so every repository below runs its work on the same executors.
   */
  @Provides
  @Singleton
  fun appExecutors() = AppExecutors()

  /**
   * Every SharedPreferences consumer shares the file "parking", among them the tokens, the terms
   * approval and the review preferences. Their keys must therefore not collide.
   */
  @Provides
  @Singleton
  fun sharedPreferences(application: Application): SharedPreferences =
      application.getSharedPreferences("parking", Context.MODE_PRIVATE)

  @Provides
  @Singleton
  fun preferencesStore(preferences: SharedPreferences) = PreferencesStore(preferences)

  @Provides
  @Singleton
  fun userSettingsProvider(store: PreferencesStore): UserSettingsProvider = SharedPrefsUserSettingsProvider(store)

  /**
   * When the schema version changes without a migration, Room drops and rebuilds the tables, so
   * any cached rows are lost instead of the app failing to open the database.
   */
  @Provides
  @Singleton
  fun parkingDb(application: Application): ParkingDb =
      Room.databaseBuilder(application, ParkingDb::class.java, "parking.db")
          .fallbackToDestructiveMigration()
          .build()

  /**
   * The provider is unscoped, but each call asks the same singleton database for the DAO.
   */
  @Provides
  fun termsAndConditionsDao(db: ParkingDb): TermsAndConditionsDao = db.termsAndConditionsDao()

  @Provides
  @Singleton
  fun zoneRepository(executors: AppExecutors, db: ParkingDb, service: ZoneService) =
      ZoneRepository(executors, db.zoneDao(), service)

  @Provides
  @Singleton
  fun jurisdictionRepository(executors: AppExecutors, db: ParkingDb, service: JurisdictionService) =
      JurisdictionRepository(executors, db.jurisdictionDao(), service)

  /**
   * Spaces, like vehicles below, also receive the query DAO and the database itself, not just
   * their own DAO.
   */
  @Provides
  @Singleton
  fun spaceRepository(executors: AppExecutors, db: ParkingDb, service: SpaceService) =
      SpaceRepository(executors, db.spaceDao(), service, db.queryDao(), db)

  @Provides
  @Singleton
  fun vehicleRepository(executors: AppExecutors, db: ParkingDb, service: VehicleService) =
      VehicleRepository(executors, db.vehicleDao(), service, db.queryDao(), db)
}
