package app.payment.confirm

/**
 * What checkout does once a session is started: the follow-up to show (DisplayAppReview,
 * DisplaySmsPreferences, DisplayNothing), handed on as a SessionStartedEvent or, when the user has
 * left the checkout flow meanwhile, a SessionPendingEvent.
 */
abstract class CheckoutEvent
