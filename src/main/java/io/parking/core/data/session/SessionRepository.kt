/*
 * Serves parking sessions by pairing a local `dao` with the remote `service`, and returns every
 * result as `LiveData` of `Resource`. Read methods build `NetworkBoundResource` objects, whose
 * hooks give a database query, a decision on whether to fetch, the network call, and a save step
 * that writes fetched sessions into `dao`. Start, extend, update, stop and receipt calls build
 * `NetworkUnboundResource` objects instead, which only call the service and, where
 * `saveCallResult` is overridden, store the returned session. `PaymentData` turns the user's
 * payment choice into the payment part of a start request.
 */
package io.parking.core.data.session

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import io.parking.core.data.AppExecutors
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.NetworkUnboundResource
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.wallet.WalletPurchaseData
import io.parking.core.data.zone.Zone
import java.util.Locale
import wallet.Clock

class SessionRepository(
    val appExecutors: AppExecutors,
    val dao: SessionDao,
    val service: SessionService,
    val context: Context
) {
    /**
     * Starts a session with no payment. A location is sent only when both coordinates are present,
     * so a longitude with a null latitude sends no location.
     */
    fun startSession(quoteId: Long, longitude: Double?, latitude: Double?): LiveData<Resource<Session>> {
        val location = if (longitude != null && latitude != null) SessionService.SessionLocation(longitude, latitude) else null
        return startSession(SessionService.StartRequestBody(quoteId, null, location))
    }

    /**
     * For `FREE`, `toSessionPayment` returns null, so the body matches the no-payment overload.
     */
    fun startSession(quoteId: Long, paymentData: PaymentData, longitude: Double?, latitude: Double?): LiveData<Resource<Session>> {
        val payment = paymentData.toSessionPayment()
        val location = if (longitude != null && latitude != null) SessionService.SessionLocation(longitude, latitude) else null
        return startSession(SessionService.StartRequestBody(quoteId, payment, location))
    }

    /**
     * Builds a `ValidationStartRequestBody` rather than a `StartRequestBody`, so overload
     * resolution sends it to the second private `startSession`.
     */
    fun startSession(quoteId: Long, validationCode: String, longitude: Double?, latitude: Double?): LiveData<Resource<Session>> {
        val location = if (longitude != null && latitude != null) SessionService.SessionLocation(longitude, latitude) else null
        return startSession(
            SessionService.ValidationStartRequestBody(
                quoteId,
                SessionService.ValidationSessionPayment(validationCode),
                location
            )
        )
    }
    /**
     * `payment` defaults to null. The session returned by the server is inserted into `dao`.
     */
    fun extendSession(sessionId: Long, quoteId: Long, payment: SessionService.ExtensionPayment?=null): LiveData<Resource<Session>> {
        return object : NetworkUnboundResource<Session>(appExecutors) {
            override fun saveCallResult(item: Session) {
                dao.insert(item)
            }

            override fun createCall(): LiveData<ApiResponse<Session>> {
                return service.extend(sessionId, SessionService.ExtensionRequestBody(quoteId = quoteId, payment = payment))
            }
        }.asLiveData()
    }

    /**
     * `shouldFetch` alone decides whether the service is called, whatever the cached data holds.
     * The fetch returns every session, which is all saved; the active set then comes only from the
     * dao query.
     */
    fun getActiveSessionsAsLiveData(shouldFetch: Boolean = true) : LiveData<Resource<List<Session>>> {
        return object : NetworkBoundResource<List<Session>, List<Session>>(appExecutors) {
            override fun saveCallResult(item: List<Session>) {
                dao.insert(*item.toTypedArray())
            }
            /**
             * Passes a time thirty minutes before now, so with now at 10:00 the query receives
             * 9:30.
             */
            override fun loadFromDb(): LiveData<List<Session>> = dao.getActiveSessions(Clock.now().minusMinutes(30))

            override fun shouldFetch(data: List<Session>?): Boolean = shouldFetch

            override fun createCall(): LiveData<ApiResponse<List<Session>>> {
                return service.getAll()
            }
        }.asLiveData()
    }

    fun getExpired(): LiveData<Resource<List<Session>>> {
        return object : NetworkBoundResource<List<Session>, List<Session>>(appExecutors) {
            override fun saveCallResult(item: List<Session>) {
                dao.insert(*item.toTypedArray())
            }
            override fun loadFromDb(): LiveData<List<Session>> = dao.getExpiredSessions()
            /**
             * Always fetches, so the expired list is refreshed from the full server list on every
             * call.
             */
            override fun shouldFetch(data: List<Session>?): Boolean = true
            override fun createCall(): LiveData<ApiResponse<List<Session>>> {
                return service.getAll()
            }
        }.asLiveData()
    }

    fun getAll(): LiveData<Resource<List<Session>>> {
        // This is the only resource here that receives `context`.
        return object : NetworkBoundResource<List<Session>, List<Session>>(appExecutors, context = context) {
            /**
             * Passes 1 to the base mechanism, ignoring the `continuation` it was given.
             */
            override fun setupRetryMechanism(continuation: Int) = super.setupRetryMechanism(1)
            override fun saveCallResult(item: List<Session>) {
                dao.insert(*item.toTypedArray())
            }
            override fun loadFromDb(): LiveData<List<Session>> = dao.getSessions()
            override fun shouldFetch(data: List<Session>?): Boolean = true
            override fun createCall(): LiveData<ApiResponse<List<Session>>> {
                return service.getAll()
            }
        }.asLiveData()
    }

    fun get(sessionId: Long): LiveData<Resource<Session>> {
        return object : NetworkBoundResource<Session, Session>(appExecutors) {
            override fun saveCallResult(item: Session) {
                dao.insert(item)
            }
            override fun loadFromDb(): LiveData<Session> = dao.getSession(sessionId)
            override fun shouldFetch(data: Session?): Boolean = true
            override fun createCall(): LiveData<ApiResponse<Session>> {
                return service.getById(sessionId)
            }
        }.asLiveData()
    }

    /**
     * Picks the soonest-ending session that has not ended yet. At 10:00, with end times 9:50,
     * 10:15 and 10:05, the 9:50 session is dropped and 10:05 is returned. The result is null when
     * there is no data or nothing is left after filtering.
     */
    fun getSessionExpiringFirst(shouldFetch: Boolean): LiveData<Session?> {
        return Transformations.map(getActiveSessionsAsLiveData(shouldFetch)) {
            it?.data?.filter { it.endTime.isAfter(Clock.now()) }?.sortedBy { it.endTime }?.firstOrNull()
        }
    }

    /**
     * Returns up to two distinct zones of the given sessions
     */
    fun getRecentZones(sessions: Resource<List<Session>>?): LiveData<Resource<List<Zone>>> {
        val liveZones = MutableLiveData<Resource<List<Zone>>>()

        // A null resource sets nothing, so the returned LiveData never receives a value.
        when (sessions?.status) {
            // Emits loading first, computes on the disk executor, then sets success on the main
            // thread, because `value` may only be set from the main thread.
            Status.SUCCESS -> {

                liveZones.value = Resource.loading(null)
                appExecutors.diskIO().execute {
                    val zones = getRecentZones(sessions.data)

                    appExecutors.mainThread().execute {
                        liveZones.value = Resource.success(zones)
                    }
                }
            }
            // Keeps the error message and gives an empty zone list, not null.
            Status.ERROR -> liveZones.value = Resource.error(sessions.message, emptyList(), null)
            Status.LOADING -> liveZones.value =  Resource.loading(null)
            null -> Unit
        }

        return liveZones
    }

    /**
     * `distinctBy` keeps the first occurrence in input order, so zones A, A, B, C give A, B. A
     * null list gives an empty list.
     */
    private fun getRecentZones(sessions: List<Session>?): List<Zone> {
        return sessions?.map { it.zone }?.distinctBy { it.id }?.take(RECENT_ZONE_QUANTITY) ?: emptyList()
    }

    /**
     * Sends the new quote to the active-session validation endpoint and stores the session that
     * comes back.
     */
    fun updateSession(sessionId: Long, quoteId: Long): LiveData<Resource<Session>> {
        return object: NetworkUnboundResource<Session>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Session>> = service.activeSessionValidation(sessionId, SessionService.UpdateSessionBody(quoteId))

            override fun saveCallResult(item: Session) {
                dao.insert(item)
            }
        }.asLiveData()
    }

    fun stopParking(id: Long): LiveData<Resource<SessionService.StopResponse>> {
        return object: NetworkUnboundResource<SessionService.StopResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<SessionService.StopResponse>> {
                return service.stop(id)
            }

            /**
             * When `canceled` is true, the local row is deleted. When it is false or null, the
             * returned session is stored if there is one; otherwise nothing changes locally.
             */
            override fun saveCallResult(item: SessionService.StopResponse) {
                if (item.canceled == true) {
                    dao.deleteById(id)
                } else {
                    item.session?.let { dao.insert(it) }
                }
            }
        }.asLiveData()
    }

    fun sendReceipts(sessionId: Long): LiveData<Resource<Any>> {
        return object: NetworkUnboundResource<Any>(appExecutors) {
            /**
             * `saveCallResult` is not overridden, so nothing is written to `dao`.
             */
            override fun createCall() = service.sendReceipts(sessionId)
        }.asLiveData()
    }

    /**
     * The two private overloads differ only in body type, which selects the matching
     * `service.start` overload.
     */
    private fun startSession(startBody: SessionService.StartRequestBody): LiveData<Resource<Session>> {
        return object : NetworkUnboundResource<Session>(appExecutors) {
            override fun saveCallResult(item: Session) {
                dao.insert(item)
            }

            override fun createCall(): LiveData<ApiResponse<Session>> {
                return service.start(startBody)
            }
        }.asLiveData()
    }

    private fun startSession(startBody: SessionService.ValidationStartRequestBody): LiveData<Resource<Session>> {
        return object : NetworkUnboundResource<Session>(appExecutors) {
            override fun saveCallResult(item: Session) {
                dao.insert(item)
            }

            override fun createCall(): LiveData<ApiResponse<Session>> {
                return service.start(startBody)
            }
        }.asLiveData()
    }

    companion object {
        /**
         * Caps how many distinct zones `getRecentZones` returns.
         */
        const val RECENT_ZONE_QUANTITY = 2
    }

    /**
     * Which fields matter depends on `paymentType`: `cardId`/`cardType` for `CARD`, `walletId` for
     * `WALLET`, `walletItem` for `NEW_WALLET`, and `paymentToken` for the Google Pay and wallet
     * paths.
     */
    data class PaymentData(val paymentType: SessionPaymentType, val cardId: Long? = null, val cardType: String? = null, val walletId: Long? = null, val walletItem: WalletPurchaseData? = null, val paymentToken: String? = null) {

        fun toSessionPayment(): SessionService.SessionPayment? = when(paymentType) {
            // The token is wrapped only when it is non-null; otherwise no third-party source is
            // sent.
            SessionPaymentType.WALLET -> SessionService.SessionPayment(
                offerId = walletId,
                offerType = "wallet",
                thirdPartyFundingSource = paymentToken?.let { SessionService.ThirdPartyFundingSource(token = it) }
            )
            SessionPaymentType.NEW_WALLET -> {
                // The card type picks exactly one funding source: PayPal, third-party token, or a
                // card source for any other type.
                val isPaypal = walletItem?.cardType == "paypal"
                val isGooglePay = walletItem?.cardType == "googlepay"
                SessionService.SessionPayment(
                    offerId = walletItem?.offerId,
                    offerType = walletItem?.type?.lowercase(Locale.ROOT).orEmpty(),
                    fundingSource = if (!isPaypal && !isGooglePay) SessionService.WalletFundingSource(walletItem?.cardId ?: 0, walletItem?.cardType.orEmpty()) else null,
                    paypalFundingSource = if (isPaypal) SessionService.PayPalFundingSource() else null,
                    thirdPartyFundingSource = if (isGooglePay) SessionService.ThirdPartyFundingSource(token = paymentToken) else null
                )
            }
            // The card type is lowercased with `Locale.ROOT` so the result does not change with
            // the device locale, and a null type becomes an empty string.
            SessionPaymentType.CARD -> SessionService.SessionPayment(
                offerId = cardId,
                offerType= cardType?.lowercase(Locale.ROOT).orEmpty()
            )
            SessionPaymentType.PAYPAL -> SessionService.SessionPayment(
                offerId = null,
                offerType = "paypal"
            )
            // Here the token goes in `nonce`, not in a third-party funding source as on the wallet
            // paths.
            SessionPaymentType.GOOGLEPAY -> SessionService.SessionPayment(
                offerId = null,
                offerType = "googlepay",
                nonce = paymentToken
            )
            // A free start sends a null payment.
            SessionPaymentType.FREE -> null
        }
    }
    enum class SessionPaymentType { WALLET, CARD, NEW_WALLET, PAYPAL, GOOGLEPAY, FREE }
}
