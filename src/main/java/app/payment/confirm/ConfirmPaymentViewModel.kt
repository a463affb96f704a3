package app.payment.confirm

import androidx.lifecycle.MutableLiveData
import io.parking.core.data.quote.Quote
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Checkout's result, shared with the screen that opened it ([screen]): a session started (with the
 * follow-up to show: app review for [appReviewId], SMS receipt for [smsReceiptId]) or extended,
 * or the quote expired ([quote] is then the expired one, to quote again).
 */
@Singleton
class ConfirmPaymentViewModel @Inject constructor() {

    enum class Result { SUCCESS, SUCCESS_SHOW_APP_REVIEW, SUCCESS_SHOW_SMS, QUOTE_EXPIRED }

    enum class Screen { CREATE_SESSION_SCREEN, ADD_TIME_SCREEN, ACTIVE_SESSION_SCREEN }

    /** The screen the result is for; create session unless another screen says so. */
    var screen: Screen = Screen.CREATE_SESSION_SCREEN

    val resultLiveData = MutableLiveData<Result?>()

    var quote: Quote? = null
        private set

    var appReviewId: Long? = null
        private set

    var smsReceiptId: Long? = null
        private set

    private var startedData: CheckoutEvent? = null

    private var pendingData: CheckoutEvent? = null

    fun setStartedData(data: CheckoutEvent) {
        startedData = data
    }

    fun setPendingData(data: CheckoutEvent) {
        pendingData = data
    }

    /**
     * A started (or pending) session posts its follow-up from the data set for it; anything else
     * is a plain SUCCESS.
     */
    fun setResult(success: Boolean = false, sessionPending: Boolean = false) {
        val followUp = when {
            success -> startedData
            sessionPending -> pendingData
            else -> null
        }
        resultLiveData.value = when (followUp) {
            is DisplayAppReview -> Result.SUCCESS_SHOW_APP_REVIEW.also { appReviewId = followUp.userId }
            is DisplaySmsPreferences -> Result.SUCCESS_SHOW_SMS.also { smsReceiptId = followUp.sessionId }
            else -> Result.SUCCESS
        }
    }

    fun clearQuote() {
        quote = null
    }

    /** The quote expired: the opener quotes again from [quote]. */
    fun setQuote(quote: Quote?) {
        this.quote = quote
        resultLiveData.value = Result.QUOTE_EXPIRED
    }

    /** The result was handled, so a re-attached observer does not act on it again. */
    fun clearResult() {
        resultLiveData.value = null
    }
}
