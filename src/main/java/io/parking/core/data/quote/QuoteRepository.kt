package io.parking.core.data.quote

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import io.parking.core.data.AppExecutors
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.NetworkUnboundResource
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository

import org.threeten.bp.OffsetDateTime

/**
 * Facilitates communication between [QuoteService] and a [QuoteDao].
 */
class QuoteRepository(
    val dao: QuoteDao,
    val service: QuoteService,
    val appExecutors: AppExecutors,
    val sessionRepository: SessionRepository,
) {

    /**
     * Sends an active session validation to [QuoteService] and returns a [LiveData] [Resource]
     * of the resulting [Quote].
     * @param sessionId Long Id of the session to be validated
     * @param code Validation code value.
     */
    private fun addActiveSessionValidation(
        sessionId: Long,
        code: String,
        calculationOption: CalculationOption = CalculationOption.DefaultOption,
    ): LiveData<Resource<Quote>> {
        // Only createCall is supplied, so this validation result is not written to dao here.
        return object : NetworkUnboundResource<Quote>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Quote>> {
                return service.activeSessionValidation(QuoteService.ValidationBody(validation = code, sessionId = sessionId, calculationOption = calculationOption))
            }
        }.asLiveData()
    }

    /**
     * Fetches quote validation from [QuoteService], parses the quote data from the
     * validation response and returns a [LiveData] [Resource] of the updated quote.
     * Upon successfully validating the quote, a new [Quote] is inserted into [QuoteDao].
     * @param quoteId Long Id of the quote to be validated
     * @param code Validation code value.
     */
    fun addValidationCode(
        quoteId: Long,
        code: String,
        calculationOption: CalculationOption = CalculationOption.DefaultOption,
    ): LiveData<Resource<Quote>> {
        return object : NetworkBoundResource<Quote, Quote>(appExecutors) {
            /**
             * Starts at quoteId so a read before any save shows the existing quote, then follows
             * the id the server returns, which may differ.
             */
            var newId = quoteId
            override fun saveCallResult(item: Quote) {
                newId = item.id
                dao.insert(item)
            }

            /**
             * Always calls the server, because a validation code has to be applied remotely even
             * when a cached quote exists.
             */
            override fun shouldFetch(data: Quote?): Boolean {
                return true
            }

            override fun loadFromDb(): LiveData<Quote> {
                return dao.getQuote(newId)
            }

            override fun createCall(): LiveData<ApiResponse<Quote>> {
                return service.addValidation(quoteId, QuoteService.ValidationQuote(validation = code, calculationOption = calculationOption))
            }

        }.asLiveData()
    }

    /**
     * Attempts to add a quote validation code to an active [Session] and updates the related
     * local session data.
     *
     * 1. An active session validation is sent to [QuoteService] to add the validation to the desired
     * session.
     * 2. The resulting [Quote] is used to update the local [Session] through [SessionRepository].
     *
     * @param sessionId Long Id of the session to be validated
     * @param validationCode String validation code for the session.
     */
    fun addValidationCodeToActiveSession(sessionId: Long, validationCode: String): MediatorLiveData<Resource<Session>> {
        // The session update is added as a second source only after the validation succeeds, so
        // the session is never changed for a failed code.
        val result = MediatorLiveData<Resource<Session>>()
        result.addSource(addActiveSessionValidation(sessionId, validationCode)) { resource ->
            when (resource?.status) {
                // If the success carries no quote or id, nothing further is posted and observers
                // stay on the last loading state.
                Status.SUCCESS -> resource.data?.id?.let { quoteId ->
                    result.addSource(sessionRepository.updateSession(sessionId, quoteId)) { session ->
                        result.postValue(session)
                    }
                }
                Status.LOADING -> result.postValue(Resource(Status.LOADING))
                // Any data from the failed validation is dropped; only the message and error reach
                // the caller.
                Status.ERROR -> result.postValue(
                    Resource.error(
                        msg = resource.message,
                        data = null,
                        error = resource.error
                    )
                )
                else -> {
                    // do nothing
                }
            }
        }
        return result
    }

    /**
     * Fetches a specific quote from [QuoteDao] and returns results as a [LiveData] [Quote].
     * @param quoteId Long Id of the desired quote.
     */
    fun getQuote(quoteId: Long): LiveData<Quote> {
        // Reads the local copy only; no network call is made.
        return dao.getQuote(quoteId)
    }

    /**
     * Creates a request for quote and returns results as a [LiveData] [Resource] of the [Quote].
     * @param startTime Offset Date Time representing the scheduled starting time
     *    of the parking session.
     * @param duration Long duration of the session.
     * @param zoneId Long Id of the parking zone.
     * @param sessionId session identifier.
     * @param vehicleId Long Id of the vehicle for parking.
     * @param spaceId Long Id of the parking space.
     */
    fun requestQuote(
        startTime: OffsetDateTime,
        duration: Long,
        zoneId: Long?,
        vehicleId: Long?,
        spaceId: Long?,
        sessionId: Long? = null,
        calculationOption: CalculationOption = CalculationOption.DefaultOption,
    ): LiveData<Resource<Quote>> {
        return object : NetworkBoundResource<Quote, Quote>(appExecutors) {
            /**
             * Until a response is saved, loadFromDb queries id 0; after saving it reads the quote
             * under the server-assigned id.
             */
            var newId: Long = 0L

            override fun createCall(): LiveData<ApiResponse<Quote>> {
                return service.requestQuote(
                    QuoteService.QuoteRequestBody(
                        zoneId = zoneId,
                        vehicleId = vehicleId,
                        sessionId = sessionId,
                        spaceId = spaceId,
                        startTime = startTime,
                        duration = duration,
                        calculationOption = calculationOption
                    )
                )
            }

            override fun saveCallResult(item: Quote) {
                newId = item.id
                dao.insert(item)
            }

            /**
             * Each request asks the server for a fresh quote, since price depends on start time,
             * duration and the other inputs.
             */
            override fun shouldFetch(data: Quote?): Boolean {
                return true
            }

            override fun loadFromDb(): LiveData<Quote> {
                return dao.getQuote(newId)
            }

        }.asLiveData()
    }
}
