package app.payment.confirm

/**
 * A session started while checkout is showing; [data] is the follow-up to show.
 */
data class SessionStartedEvent(val data: CheckoutEvent) : CheckoutEvent()
