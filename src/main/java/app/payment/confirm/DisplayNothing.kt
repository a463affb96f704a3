package app.payment.confirm

/**
 * Data classes need a constructor property, hence the Unit default.
 */
data class DisplayNothing(val unit: Unit = Unit) : CheckoutEvent()
