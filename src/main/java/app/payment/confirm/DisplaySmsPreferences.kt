/*
 * Checkout event that carries the session id for an SMS-preferences follow-up.
 */
package app.payment.confirm

data class DisplaySmsPreferences(val sessionId: Long) : CheckoutEvent()
