package app.payment.confirm

import app.payment.confirm.PaymentListFragment.AddPaymentAction
import org.junit.Assert.assertEquals
import org.junit.Test

class PaymentMethodResolverTest {

    @Test
    fun addingAPaymentMethodFollowsWhatTheZoneTakes() {
        // Cards and wallet offers: a user with a wallet adds a card, else chooses.
        assertEquals(AddPaymentAction.ADD_CARD, resolveAddPaymentAction(userHasWallet = true, zoneAllowsOffer = true, zoneAllowsPaypal = false, zoneAllowsCreditCards = true))
        assertEquals(AddPaymentAction.SHOW_OPTIONS, resolveAddPaymentAction(userHasWallet = false, zoneAllowsOffer = true, zoneAllowsPaypal = true, zoneAllowsCreditCards = true))
        // Wallet offers only: one wallet at most.
        assertEquals(AddPaymentAction.ADD_WALLET, resolveAddPaymentAction(userHasWallet = false, zoneAllowsOffer = true, zoneAllowsPaypal = false, zoneAllowsCreditCards = false))
        assertEquals(AddPaymentAction.SHOW_ERROR, resolveAddPaymentAction(userHasWallet = true, zoneAllowsOffer = true, zoneAllowsPaypal = false, zoneAllowsCreditCards = false))
        // Cards only, with or without PayPal; neither cards nor offers is an error.
        assertEquals(AddPaymentAction.ADD_CARD, resolveAddPaymentAction(userHasWallet = false, zoneAllowsOffer = false, zoneAllowsPaypal = false, zoneAllowsCreditCards = true))
        assertEquals(AddPaymentAction.ADD_CARD_PAYPAL, resolveAddPaymentAction(userHasWallet = false, zoneAllowsOffer = false, zoneAllowsPaypal = true, zoneAllowsCreditCards = true))
        assertEquals(AddPaymentAction.SHOW_ERROR, resolveAddPaymentAction(userHasWallet = false, zoneAllowsOffer = false, zoneAllowsPaypal = true, zoneAllowsCreditCards = false))
    }
}
