package app.payment.confirm

/**
 * A session started after the user left the checkout flow; [data] is the follow-up to show later.
 */
data class SessionPendingEvent(val data: CheckoutEvent) : CheckoutEvent()
