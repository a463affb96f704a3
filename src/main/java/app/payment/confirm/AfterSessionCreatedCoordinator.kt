package app.payment.confirm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.review.AppReviewEligibilityViewModel
import app.review.ReviewResult
import app.review.YesReview

/**
 * Decides the follow-up of a started session: the app review prompt when the user is due for one,
 * else the SMS receipt preferences when the zone sends SMS, else nothing.
 */
class AfterSessionCreatedCoordinator(private val appReviewEligibility: AppReviewEligibilityViewModel) {

    private val events = MediatorLiveData<CheckoutEvent>()

    private var sessionId: Long? = null

    private var smsEnabled = false

    private var flowChanged = false

    init {
        events.addSource(appReviewEligibility.result) { result -> onReviewResult(result) }
    }

    fun checkoutEvents(): LiveData<CheckoutEvent> = events

    fun setSmsEnabled(enabled: Boolean) {
        smsEnabled = enabled
    }

    fun notifyFlowChanged(changed: Boolean) {
        flowChanged = changed
    }

    fun onSessionCreated(sessionId: Long) {
        this.sessionId = sessionId
        appReviewEligibility.requestReview()
    }

    // Only the answer to a session's request counts; the session is then done.
    private fun onReviewResult(result: ReviewResult?) {
        val id = sessionId ?: return
        sessionId = null
        val followUp = when {
            result is YesReview -> DisplayAppReview(result.userId)
            smsEnabled -> DisplaySmsPreferences(id)
            else -> DisplayNothing
        }
        events.value = if (flowChanged) SessionPendingEvent(followUp) else SessionStartedEvent(followUp)
    }
}
