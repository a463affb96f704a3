/*
 * Tests wallets against the test server: offers, creation, listing, update and transactions, and
 * paying for parking from a wallet. Each test signs up and stores a card first. parkFourHours
 * quotes 240 minutes for zone 1001 and space 1001101 and starts a session. It returns the result
 * unobserved, so the caller can await either SUCCESS or ERROR.
 */
package io.parking.core.data

import app.Recorder
import app.ServerRule
import app.addCard
import app.signUp
import app.di.Injector
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletPurchaseData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class WalletRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    private val repository by lazy { Injector.component.walletRepository() }
    private lateinit var card: PaymentData

    @Before
    fun signIn() {
        card = PaymentData(SessionPaymentType.CARD, cardId = addCard(serverRule.server, signUp(serverRule.server)), cardType = "visa")
    }

    private fun parkFourHours(payment: PaymentData) = Injector.component.sessionRepository().startSession(
        Recorder(Injector.component.quoteRepository().requestQuote(OffsetDateTime.now(), 240, 1001, null, 1001101))
            .await { it.status == Status.SUCCESS }.data!!.id, payment, null, null)

    @Test
    fun offersCreateListGetUpdateAndTransactions() {
        // single() also checks that exactly one offer is returned.
        val offer = Recorder(repository.getOffers()).await { it.status == Status.SUCCESS && !it.data.isNullOrEmpty() }.data!!.single()
        assertEquals("Bayview Wallet", offer.name)

        // Loading 20 buys the option worth 22.
        val wallet = Recorder(repository.createWallet(offer.id, card, 20f, 10f)).await { it.status == Status.SUCCESS }.data!!
        assertEquals(22f, wallet.balance)
        assertEquals(listOf(wallet.id), Recorder(repository.getWallets()).await { it.status == Status.SUCCESS && it.data?.size == 1 }.data!!.map { it.id })

        // Switches payment to PayPal and turns auto recharge off, with a recharge amount of 20.
        val updated = Recorder(repository.updateWallet(wallet.id, PaymentData(SessionPaymentType.PAYPAL), false, 20f)).await { it.status == Status.SUCCESS }.data!!
        assertFalse(updated.autoRecharge)
        assertEquals(20f, Recorder(repository.getWallet(wallet.id)).await { it.status == Status.SUCCESS }.data!!.rechargeAmount)

        val transactions = Recorder(repository.getTransactions(wallet.id)).await { it.status == Status.SUCCESS && !it.data.isNullOrEmpty() }.data!!
        // The only transaction so far is the purchase of the 22 loaded at creation.
        assertEquals(listOf(Wallet.Transaction.Type.PURCHASE to 22f), transactions.map { it.type to it.amount })
    }

    @Test
    fun aWalletPaysAndReloadsOnlyWithAutoRecharge() {
        // Bought at checkout: 10 loaded, 8 paid for four hours.
        val purchase = WalletPurchaseData(card.cardId, "visa", 501, "offer", "USD", 10f, 10f, "Bayview Wallet", null, null)
        // NEW_WALLET buys the wallet along with the session, so the session result carries it: 10
        // − 8 = 2.
        val first = Recorder(parkFourHours(PaymentData(SessionPaymentType.NEW_WALLET, walletItem = purchase))).await { it.status == Status.SUCCESS }.data!!
        assertEquals(2f, first.wallet!!.balance)

        val walletPayment = PaymentData(SessionPaymentType.WALLET, walletId = first.wallet.id)
        val second = Recorder(parkFourHours(walletPayment)).await { it.status == Status.SUCCESS }.data!!
        // A balance of 2 cannot cover 8, so with auto recharge a reload of 10 comes first: 2 + 10
        // − 8 = 4.
        assertEquals(4f, second.wallet!!.balance)

        // Passing false turns auto recharge off, so the next 8 cannot be paid from a balance of 4.
        Recorder(repository.updateWallet(first.wallet.id, card, false, 10f)).await { it.status == Status.SUCCESS }
        val refused = Recorder(parkFourHours(walletPayment)).await { it.status == Status.ERROR }
        assertEquals("Auto recharge disabled", refused.message)
    }
}
