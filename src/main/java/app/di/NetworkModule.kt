/*
 * Builds four named HTTP stacks, API, AUTH, AUTH_CODES and PCI, each made of an OkHttpClient and a
 * Retrofit over it. All four share one disk cache and one Gson. A qualifier pairs each Retrofit
 * with the client of the same name, and each service then picks its Retrofit by name. The token
 * pieces are singletons (repository, token client, refresher), so the API client's interceptors
 * all see the same token state. Only the API client gets the authorization and check interceptors.
 * The other three carry the global headers, plus their own header interceptor for auth codes and
 * PCI.
 */
package app.di

import android.app.Application
import android.content.SharedPreferences
import app.network.ApiClientFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import dagger.Module
import dagger.Provides
import io.parking.core.data.api.AddAuthCodesHeaderInterceptor
import io.parking.core.data.api.AddAuthorizationHeaderInterceptor
import io.parking.core.data.api.AddPCITokenAuthHeaderInterceptor
import io.parking.core.data.api.AuthorizationEventProvider
import io.parking.core.data.api.CheckAuthorizationInterceptor
import io.parking.core.data.api.GlobalHeaderInterceptor
import io.parking.core.data.api.LiveDataCallAdapter
import io.parking.core.data.api.RxAuthorizationEventProvider
import io.parking.core.data.auth.AuthService
import io.parking.core.data.auth.BlockingTokenRefresher
import io.parking.core.data.auth.PCITokenRepository
import io.parking.core.data.auth.TokenClient
import io.parking.core.data.auth.TokenRepository
import io.parking.core.data.auth.TokenRepositoryImpl
import io.parking.core.data.auth.TokenService
import io.parking.core.data.db.DateTypeConverter
import io.parking.core.data.jurisdiction.JurisdictionService
import io.parking.core.data.space.SpaceService
import io.parking.core.data.vehicle.VehicleService
import io.parking.core.data.zone.ZoneService
import java.io.File
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.threeten.bp.OffsetDateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The clients of the parking API, of its token endpoint and of the PCI card vault. Their base URLs
 * are settings: the system properties parking.api.url, parking.auth.url and parking.pci.url (the
 * last two the API's URL when unset).
 */
@Module
object NetworkModule {

  const val API = "api"
  const val AUTH = "auth"
  const val AUTH_CODES = "authCodes"
  const val PCI = "pci"

  /**
   * The given property is used when it is set; otherwise the URL falls back to parking.api.url. If
   * both are missing, checkNotNull throws IllegalStateException when the Retrofit is first built.
   * For example, with parking.pci.url unset and parking.api.url set to U, the PCI Retrofit calls
   * U.
   */
  private fun baseUrl(property: String): String =
      System.getProperty(property) ?: checkNotNull(System.getProperty("parking.api.url")) {
        "The system property parking.api.url must name the parking API"
      }

  /**
   * Both directions of the OffsetDateTime adapter delegate to DateTypeConverter, so JSON dates use
   * the same format as the database package.
   */
  @Provides
  @Singleton
  fun gson(): Gson = GsonBuilder()
      .registerTypeAdapter(OffsetDateTime::class.java, object : TypeAdapter<OffsetDateTime>() {
        override fun write(out: JsonWriter, value: OffsetDateTime?) {
          out.value(DateTypeConverter.fromOffsetDateTime(value))
        }

        // A JSON null must be consumed with nextNull so the reader moves past it; otherwise the
        // next read would still be sitting on the null token.
        override fun read(reader: JsonReader): OffsetDateTime? =
            if (reader.peek() == JsonToken.NULL) reader.nextNull().let { null }
            else DateTypeConverter.toOffsetDateTime(reader.nextString())
      })
      .create()

  /**
   * The cache is 10 × 1024 × 1024 = 10,485,760 bytes under cacheDir/http, and it is one instance
   * shared by all four clients.
   */
  @Provides
  @Singleton
  fun cache(application: Application): Cache = Cache(File(application.cacheDir, "http"), 10L * 1024 * 1024)

  @Provides
  @Singleton
  fun authorizationEventProvider(): AuthorizationEventProvider = RxAuthorizationEventProvider()

  /**
   * Tokens are stored in the shared "parking" preferences file from DataModule.
   */
  @Provides
  @Singleton
  fun tokenRepository(preferences: SharedPreferences): TokenRepository = TokenRepositoryImpl(preferences)

  @Provides
  @Singleton
  fun tokenClient(application: Application, tokenRepository: TokenRepository, tokenService: TokenService) =
      TokenClient(application, tokenRepository, tokenService)

  /**
   * A single refresher is shared by both the authorization-header and the check interceptors of
   * the API client.
   */
  @Provides
  @Singleton
  fun tokenRefresher(tokenClient: TokenClient) = BlockingTokenRefresher(tokenClient)

  /**
   * Four interceptors are passed in this order: global headers, then the authorization header,
   * then the authorization check. Both the header and the check interceptors use the same token
   * refresher.
   */
  @Provides
  @Singleton
  @Named(API)
  fun apiClient(
    cache: Cache,
    tokenRepository: TokenRepository,
    tokenClient: TokenClient,
    authEvents: AuthorizationEventProvider,
    tokenRefresher: BlockingTokenRefresher
  ): OkHttpClient = ApiClientFactory().createAuthenticatedClient(
      cache,
      GlobalHeaderInterceptor(),
      AddAuthorizationHeaderInterceptor(tokenRepository, tokenRefresher),
      CheckAuthorizationInterceptor(tokenClient, authEvents, tokenRefresher)
  )

  /**
   * The token endpoint's client has only the global headers and no token interceptors.
   */
  @Provides
  @Singleton
  @Named(AUTH)
  fun authClient(cache: Cache): OkHttpClient =
      ApiClientFactory().createGlobalHeaderClient(cache, GlobalHeaderInterceptor())

  @Provides
  @Singleton
  @Named(AUTH_CODES)
  fun authCodesClient(cache: Cache, tokenRepository: TokenRepository): OkHttpClient =
      ApiClientFactory().createAuthCodesClient(cache, GlobalHeaderInterceptor(), AddAuthCodesHeaderInterceptor(tokenRepository))

  @Provides
  @Singleton
  @Named(PCI)
  fun pciClient(cache: Cache, pciTokenRepository: PCITokenRepository): OkHttpClient =
      ApiClientFactory().createPciTokenClient(cache, GlobalHeaderInterceptor(), AddPCITokenAuthHeaderInterceptor(pciTokenRepository))

  /**
   * Retrofit tries call-adapter factories in the order they were added. A service method returning
   * LiveData is matched by LiveDataCallAdapter first, and Rx return types fall through to RxJava2.
   */
  private fun retrofit(url: String, client: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
      .baseUrl(url)
      .client(client)
      .addConverterFactory(GsonConverterFactory.create(gson))
      .addCallAdapterFactory(LiveDataCallAdapter.Factory())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build()

  @Provides
  @Singleton
  @Named(API)
  fun apiRetrofit(@Named(API) client: OkHttpClient, gson: Gson) = retrofit(baseUrl("parking.api.url"), client, gson)

  /**
   * This uses parking.auth.url, or the API's URL when that property is unset.
   */
  @Provides
  @Singleton
  @Named(AUTH)
  fun authRetrofit(@Named(AUTH) client: OkHttpClient, gson: Gson) = retrofit(baseUrl("parking.auth.url"), client, gson)

  /**
   * This Retrofit shares the API's base URL but uses the auth-codes client, so AuthService calls
   * carry the auth-codes header instead of the token interceptors.
   */
  @Provides
  @Singleton
  @Named(AUTH_CODES)
  fun authCodesRetrofit(@Named(AUTH_CODES) client: OkHttpClient, gson: Gson) = retrofit(baseUrl("parking.api.url"), client, gson)

  @Provides
  @Singleton
  @Named(PCI)
  fun pciRetrofit(@Named(PCI) client: OkHttpClient, gson: Gson) = retrofit(baseUrl("parking.pci.url"), client, gson)

  /**
   * The service providers are unscoped: each injection creates a new proxy from the singleton
   * Retrofit.
   */
  @Provides
  fun tokenService(@Named(AUTH) retrofit: Retrofit): TokenService = retrofit.create(TokenService::class.java)

  @Provides
  fun authService(@Named(AUTH_CODES) retrofit: Retrofit): AuthService = retrofit.create(AuthService::class.java)

  @Provides
  fun zoneService(@Named(API) retrofit: Retrofit): ZoneService = retrofit.create(ZoneService::class.java)

  @Provides
  fun jurisdictionService(@Named(API) retrofit: Retrofit): JurisdictionService =
      retrofit.create(JurisdictionService::class.java)

  @Provides
  fun spaceService(@Named(API) retrofit: Retrofit): SpaceService = retrofit.create(SpaceService::class.java)

  @Provides
  fun vehicleService(@Named(API) retrofit: Retrofit): VehicleService = retrofit.create(VehicleService::class.java)
}
