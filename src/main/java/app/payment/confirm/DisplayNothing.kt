package app.payment.confirm

/**
 * Checkout event that shows no follow-up.
 */
data object DisplayNothing : CheckoutEvent()
