/*
 * Holds the state of a time-extension screen for one parking session and turns it into LiveData
 * streams from the rate, quote, session and settings repositories. Callers post the session id,
 * rate resource and duration, either through the setters or through selectShortcut. The session
 * stream follows the latest id through a switchMap. getQuoteForRate reads the current rate and
 * duration values when it is called, so both must already be set, or it returns an absent stream.
 * The title shown comes from stored preferences unless an override has been set.
 */
package addtime

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import app.preferences.Preferences
import app.remoteconfig.AppSettings
import app.remoteconfig.SettingsRepository

import io.parking.core.data.AbsentLiveData
import io.parking.core.data.Resource
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.rate.Rate
import io.parking.core.data.rate.RateRepository
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import javax.inject.Inject

class SessionRateViewModel @Inject constructor(
        private val rateRepository: RateRepository,
        private val quoteRepository: QuoteRepository,
        private val sessionRepository: SessionRepository,
        private val settingsRepository: SettingsRepository,
        private val preferences: Preferences) : ViewModel() {

    /**
     * Each read calls the repository again and yields a fresh LiveData, so observers should keep
     * the instance they got.
     */
    val settings: LiveData<Resource<AppSettings>>
        get() = settingsRepository.observeAppSettings(true)
    val rateResource = MutableLiveData<Resource<Rate>>()
    val duration = MutableLiveData<Long>()
    val parkingFee = MutableLiveData<Float>()
    private var overrideTitle: String? = null
    private var selectedQuote: Quote? = null
    var isV3LorlaVo = false
    private val selectedShortcut = MutableLiveData<Rate.Shortcut>()

    private val sessionId = MutableLiveData<Long>()
    /**
     * Each new id swaps the source to that session's repository stream, and observers see null
     * when the resource holds no data.
     */
    val session: LiveData<Session> = Transformations.switchMap(sessionId) {
        Transformations.map(sessionRepository.get(it)) { resource -> resource.toSession() }
    }
    fun getSessionIdLiveData() = sessionId

    /**
     * postValue hands the value to the main thread later, so sessionId.value may still hold the
     * old id right after this call.
     */
    fun setSessionId(id: Long) = sessionId.postValue(id)

    fun setRateResource(newRate: Resource<Rate>) {
        rateResource.postValue(newRate)
    }
    fun setDuration(minutes: Long) = duration.postValue(minutes)
    fun setParkingFee(fee: Float) = parkingFee.postValue(fee)
    fun setOverrideTitle(title: String?) {
        overrideTitle = title
    }

    fun setSelectedQuote(quote: Quote? = null) {
        selectedQuote = quote
    }

    fun getLegacyRateForSession(sessionId: Long): LiveData<Resource<Rate>> =
            Transformations.map(rateRepository.getLegacyRateForSession(sessionId), this::passThroughRate)

    // The override title, when set, takes priority over the stored title
    fun getDisplayTitle(context: Context): String {
        var title = preferences.locationPhrase()
        // An empty override counts as unset, so the stored location phrase is used.
        if (!overrideTitle.isNullOrEmpty()) title = overrideTitle as String
        return title
    }

    fun getRateForSession(sessionId: Long): LiveData<Resource<Rate>> {
        return Transformations.map(rateRepository.getRateForSession(sessionId), this::passThroughRate)
    }

    fun getQuoteForRate(): LiveData<Resource<Quote>> {
        val rate = rateResource.value?.data
        val currentSessionId = sessionId.value
        // A missing duration or a missing rate ends in an absent stream, while a null session id
        // is passed on to the quote request as is.
        val duration = duration.value
                ?: return AbsentLiveData.create()
        return rate?.let {
            Transformations.map(quoteRepository.requestQuote(it.createdAt, duration, null, null, null, currentSessionId),
                    this::passThroughQuote)
        } ?: AbsentLiveData.create()
    }

    /**
     * Posts the shortcut's duration and fee together, so a later quote request uses the shortcut's
     * values.
     */
    fun selectShortcut(shortcut: Rate.Shortcut) {
        selectedShortcut.postValue(shortcut)
        duration.postValue(shortcut.duration)
        parkingFee.postValue(shortcut.parkingFee)
    }

    private fun passThroughRate(it: Resource<Rate>) = it
    private fun passThroughQuote(it: Resource<Quote>) = it
    private fun Resource<*>.toSession() = data as Session?
}
