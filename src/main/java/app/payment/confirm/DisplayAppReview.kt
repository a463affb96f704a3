/*
 * Checkout event that carries the user id for an app-review follow-up.
 */
package app.payment.confirm

data class DisplayAppReview(val userId: Long) : CheckoutEvent()
