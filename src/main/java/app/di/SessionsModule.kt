/*
 * Creates the session, quote, rate and wallet services on the API Retrofit selected by
 * NetworkModule.API. Their repositories are singletons built from the shared executors, DAOs from
 * ParkingDb and those services. QuoteRepository takes SessionRepository, so both hold the same
 * session instance.
 */
package app.di

import android.app.Application
import dagger.Module
import dagger.Provides
import io.parking.core.data.AppExecutors
import io.parking.core.data.db.ParkingDb
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.rate.RateRepository
import io.parking.core.data.rate.RateService
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.session.SessionService
import io.parking.core.data.wallet.WalletRepository
import io.parking.core.data.wallet.WalletService
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Rates, quotes, sessions and wallets.
 */
@Module
object SessionsModule {

  /**
   * The services are unscoped, so each injection creates a new proxy from the singleton API
   * Retrofit.
   */
  @Provides
  fun sessionService(@Named(NetworkModule.API) retrofit: Retrofit): SessionService = retrofit.create(SessionService::class.java)

  @Provides
  fun quoteService(@Named(NetworkModule.API) retrofit: Retrofit): QuoteService = retrofit.create(QuoteService::class.java)

  @Provides
  fun rateService(@Named(NetworkModule.API) retrofit: Retrofit): RateService = retrofit.create(RateService::class.java)

  @Provides
  fun walletService(@Named(NetworkModule.API) retrofit: Retrofit): WalletService = retrofit.create(WalletService::class.java)

  @Provides
  @Singleton
  fun sessionRepository(executors: AppExecutors, db: ParkingDb, service: SessionService, application: Application) =
      SessionRepository(executors, db.sessionDao(), service, application)

  /**
   * QuoteRepository takes its arguments in a different order from the other repositories: DAO,
   * service, executors, then the session repository.
   */
  @Provides
  @Singleton
  fun quoteRepository(executors: AppExecutors, db: ParkingDb, service: QuoteService, sessionRepository: SessionRepository) =
      QuoteRepository(db.quoteDao(), service, executors, sessionRepository)

  /**
   * Rates are given no DAO, only the executors and the service.
   */
  @Provides
  @Singleton
  fun rateRepository(executors: AppExecutors, service: RateService) = RateRepository(executors, service)

  /**
   * The wallet repository reads three DAOs: wallets, offers and wallet transactions.
   */
  @Provides
  @Singleton
  fun walletRepository(executors: AppExecutors, db: ParkingDb, service: WalletService) =
      WalletRepository(executors, db.walletDao(), db.offerDao(), db.walletTransactionDao(), service)
}
