/*
 * Maps the user's wallet status and the zone's allowed payment kinds to the add-payment action to
 * present.
 */
package app.payment.confirm

import app.payment.confirm.PaymentListFragment.AddPaymentAction
import logging.Log

/**
 * Worked cases: cards and offers allowed with a wallet gives ADD_CARD; offers only with a wallet
 * gives SHOW_ERROR; cards only with PayPal gives ADD_CARD_PAYPAL. When neither cards nor offers
 * are allowed, the result is a logged SHOW_ERROR whatever PayPal allows.
 */
fun resolveAddPaymentAction(
        userHasWallet: Boolean,
        zoneAllowsOffer: Boolean,
        zoneAllowsPaypal: Boolean,
        zoneAllowsCreditCards: Boolean): AddPaymentAction = when {
    zoneAllowsCreditCards && zoneAllowsOffer -> {
        if (userHasWallet) {
            AddPaymentAction.ADD_CARD
        } else {
            AddPaymentAction.SHOW_OPTIONS
        }
    }
    !zoneAllowsCreditCards && zoneAllowsOffer -> {
        if (userHasWallet) {
            AddPaymentAction.SHOW_ERROR
        } else {
            AddPaymentAction.ADD_WALLET
        }
    }
    zoneAllowsCreditCards && !zoneAllowsOffer && !zoneAllowsPaypal -> AddPaymentAction.ADD_CARD
    zoneAllowsCreditCards && !zoneAllowsOffer && zoneAllowsPaypal -> AddPaymentAction.ADD_CARD_PAYPAL
    else -> {
        Log.error("Showing error for undefined state")
        AddPaymentAction.SHOW_ERROR
    }
}
