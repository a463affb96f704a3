/*
 * Creates Retrofit service interfaces from two named Retrofit instances: API for the user and card
 * endpoints, and PCI for the card vault and payments. Repositories are built on those services and
 * on ParkingDb DAOs. Repositories and the auth client are singletons, while the service interfaces
 * are created anew on each injection.
 */
package app.di

import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import io.parking.core.data.AppExecutors
import io.parking.core.data.auth.AuthClient
import io.parking.core.data.auth.AuthService
import io.parking.core.data.auth.PCITokenRepository
import io.parking.core.data.auth.PCITokenRepositoryImpl
import io.parking.core.data.auth.TokenClient
import io.parking.core.data.db.ParkingDb
import io.parking.core.data.payments.PCIPaymentRepository
import io.parking.core.data.payments.PCIPaymentService
import io.parking.core.data.payments.cards.CardPCIService
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.payments.cards.CardService
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.UserService
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Sign-in by code, the user, the cards and the PCI vault.
 */
@Module
object AuthModule {

  /**
   * A singleton, so every caller shares one token repository backed by shared preferences.
   */
  @Provides
  @Singleton
  fun pciTokenRepository(preferences: SharedPreferences): PCITokenRepository = PCITokenRepositoryImpl(preferences)

  @Provides
  @Singleton
  fun authClient(executors: AppExecutors, tokenClient: TokenClient, authService: AuthService) =
      AuthClient(executors, tokenClient, authService)

  @Provides
  fun userService(@Named(NetworkModule.API) retrofit: Retrofit): UserService = retrofit.create(UserService::class.java)

  @Provides
  fun cardService(@Named(NetworkModule.API) retrofit: Retrofit): CardService = retrofit.create(CardService::class.java)

  @Provides
  fun cardPCIService(@Named(NetworkModule.PCI) retrofit: Retrofit): CardPCIService =
      retrofit.create(CardPCIService::class.java)

  @Provides
  fun pciPaymentService(@Named(NetworkModule.PCI) retrofit: Retrofit): PCIPaymentService =
      retrofit.create(PCIPaymentService::class.java)

  @Provides
  @Singleton
  fun userRepository(executors: AppExecutors, db: ParkingDb, service: UserService) =
      UserRepository(executors, db.userDao(), service)

  @Provides
  @Singleton
  fun cardRepository(executors: AppExecutors, db: ParkingDb, service: CardService, pciService: CardPCIService) =
      CardRepository(executors, db.cardDao(), service, pciService, db.queryDao(), db)

  @Provides
  @Singleton
  fun pciPaymentRepository(service: PCIPaymentService) = PCIPaymentRepository(service)
}
