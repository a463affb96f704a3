/*
 * The Room database behind the app's cache: fourteen entity tables, the converters for their
 * non-primitive fields, and one DAO accessor per data area. Room generates the subclass that
 * implements every abstract accessor, so an instance comes from Room.databaseBuilder, not a
 * constructor. The schema is version 1 and is not exported. Any change to an entity's columns
 * alters the schema, so it needs a version bump and a migration or destructive fallback; otherwise
 * Room refuses to open a database created with the old schema.
 */
package io.parking.core.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import io.parking.core.data.jurisdiction.Jurisdiction
import io.parking.core.data.jurisdiction.JurisdictionDao
import io.parking.core.data.jurisdiction.SubdivisionListTypeConverter
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.CardDao
import io.parking.core.data.query.QueryDao
import io.parking.core.data.query.QueryResult
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteDao
import io.parking.core.data.quote.QuoteTypeConverter
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionDao
import io.parking.core.data.space.Space
import io.parking.core.data.space.SpaceDao
import io.parking.core.data.termsconditions.TermsAndConditions
import io.parking.core.data.termsconditions.TermsAndConditionsDao
import io.parking.core.data.user.User
import io.parking.core.data.user.UserDao
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.vehicle.VehicleDao
import io.parking.core.data.wallet.Offer
import io.parking.core.data.wallet.OfferDao
import io.parking.core.data.wallet.OfferTypeConverter
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletDao
import io.parking.core.data.wallet.WalletTransactionDao
import io.parking.core.data.wallet.WalletTransactionTypeConverter
import io.parking.core.data.zone.NotificationTypeConverter
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneAvailability
import io.parking.core.data.zone.ZoneDao

/**
 * The app's cache of what the parking API returned.
 */
@Database(
    entities = [
      TermsAndConditions::class,
      Jurisdiction::class,
      Space::class,
      Vehicle::class,
      Zone::class,
      ZoneAvailability::class,
      QueryResult::class,
      Card::class,
      User::class,
      Session::class,
      Quote::class,
      Wallet::class,
      Wallet.Transaction::class,
      Offer::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Room resolves each column type through these, for example QueryResult's ids through
 * ListTypeConverter and List<PaymentOption> through QuoteTypeConverter. A field type with no
 * matching converter fails the build.
 */
@TypeConverters(
    DateTypeConverter::class,
    NotificationTypeConverter::class,
    SubdivisionListTypeConverter::class,
    ListTypeConverter::class,
    SmsPreferencesTypeConverter::class,
    SessionTypeConverter::class,
    QuoteTypeConverter::class,
    WalletTransactionTypeConverter::class,
    OfferTypeConverter::class
)
abstract class ParkingDb : RoomDatabase() {
  abstract fun zoneDao(): ZoneDao
  abstract fun jurisdictionDao(): JurisdictionDao
  abstract fun termsAndConditionsDao(): TermsAndConditionsDao
  abstract fun spaceDao(): SpaceDao
  abstract fun vehicleDao(): VehicleDao
  /**
   * FetchNextPageTask reads and extends paged results through this DAO.
   */
  abstract fun queryDao(): QueryDao
  abstract fun cardDao(): CardDao
  /**
   * UserRepository keeps at most one row here, since each save deletes all rows first.
   */
  abstract fun userDao(): UserDao
  abstract fun sessionDao(): SessionDao
  abstract fun quoteDao(): QuoteDao
  abstract fun walletDao(): WalletDao
  abstract fun offerDao(): OfferDao
  abstract fun walletTransactionDao(): WalletTransactionDao
}
