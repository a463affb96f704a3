/*
 * Tests the quote repository against the rule's server: pricing a quote from the zone's rate,
 * applying a validation code to a quote and to a running session, and the helper extensions that
 * read a quote's payment options. A user is signed up before each test. Each call's result is
 * awaited through a Recorder until it reaches the status the test expects. The prices below follow
 * 0.50 per 15 minutes in zone 1001.
 */
package io.parking.core.data

import app.Recorder
import app.ServerRule
import app.addCard
import app.signUp
import app.di.Injector
import io.parking.core.data.quote.QuoteService.QuoteErrorType
import io.parking.core.data.quote.getAcceptedCards
import io.parking.core.data.quote.getAcceptedPaymentTypes
import io.parking.core.data.quote.getOfferOptions
import io.parking.core.data.quote.isWalletOnly
import io.parking.core.data.quote.validWallets
import io.parking.core.data.quote.walletFlags
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class QuoteRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    /**
     * Lazy, so the repository is fetched only on first use inside a test, after the rule and
     * signIn have run.
     */
    private val repository by lazy { Injector.component.quoteRepository() }
    /**
     * Set to the signed-up user's id before each test.
     */
    private var user = 0L

    @Before
    fun signIn() {
        user = signUp(serverRule.server)
    }

    @Test
    fun aQuoteIsPricedFromTheZonesRateForItsDuration() {
        val start = OffsetDateTime.now()
        val hour = Recorder(repository.requestQuote(start, 60, 1001, null, 1001101)).await { it.status == Status.SUCCESS }.data!!
        assertEquals(2.0f, hour.paymentOptions!!.first().total)
        // The quote ends exactly the asked duration after its start.
        assertEquals(start.plusMinutes(60).toInstant(), hour.endTime.toInstant())

        // 100 minutes are charged as 7 increments of 15 minutes.
        val longer = Recorder(repository.requestQuote(start, 100, 1001, null, 1001101)).await { it.status == Status.SUCCESS }.data!!
        assertEquals(3.5f, longer.paymentOptions!!.first().total)
    }

    @Test
    fun aValidationCodeGivesANewCheaperQuoteKeptLocally() {
        val quote = Recorder(repository.requestQuote(OffsetDateTime.now(), 60, 1001, null, 1001101)).await { it.status == Status.SUCCESS }.data!!
        val validated = Recorder(repository.addValidationCode(quote.id, "HALFOFF")).await { it.status == Status.SUCCESS }.data!!
        // HALFOFF halves the hour's 2.0. Fetching the validated quote by its id returns the same
        // lowered total.
        assertEquals(1.0f, validated.paymentOptions!!.first().total)
        assertEquals(1.0f, Recorder(repository.getQuote(validated.id)).await { it.id == validated.id }.paymentOptions!!.first().total)

        val refused = Recorder(repository.addValidationCode(quote.id, "NOSUCHCODE")).await { it.status == Status.ERROR }
        // An unknown code ends in an error whose message is the INVALID_VALIDATION_CODE error
        // type.
        assertEquals(QuoteErrorType.INVALID_VALIDATION_CODE.errorType, refused.message)
    }

    @Test
    fun aValidationCodeLowersAnActiveSession() {
        val quote = Recorder(repository.requestQuote(OffsetDateTime.now(), 120, 1001, null, 1001101)).await { it.status == Status.SUCCESS }.data!!
        val payment = PaymentData(SessionPaymentType.CARD, cardId = addCard(serverRule.server, user), cardType = "visa")
        val session = Recorder(Injector.component.sessionRepository().startSession(quote.id, payment, null, null))
            .await { it.status == Status.SUCCESS }.data!!

        val validated = Recorder(repository.addValidationCodeToActiveSession(session.id, "HALFOFF")).await { it.status == Status.SUCCESS }.data!!
        // Two hours cost 4.0, and the code halves the running session to 2.0. Applying the same
        // code again is refused as reuse.
        assertEquals(2.0f, validated.total)
        val reused = Recorder(repository.addValidationCodeToActiveSession(session.id, "HALFOFF")).await { it.status == Status.ERROR }
        assertEquals(QuoteErrorType.VALIDATION_CODE_REUSE.errorType, reused.message)
    }

    @Test
    fun theQuoteHelpersReadItsPaymentOptions() {
        val wallet = Recorder(Injector.component.walletRepository().createWallet(501, PaymentData(SessionPaymentType.CARD, cardId = addCard(serverRule.server, user), cardType = "visa"), 10f, 10f))
            .await { it.status == Status.SUCCESS }.data!!
        // Registers a vehicle for the user and takes its numeric id from the server's record.
        val vehicle = serverRule.server.addVehicle(user, "US-NJ", "ABC123", null)["id"].asLong
        // Four hours at the boardwalk cost 10, as much as the wallet holds.
        val quote = Recorder(repository.requestQuote(OffsetDateTime.now(), 240, 1002, vehicle, null)).await { it.status == Status.SUCCESS }.data!!

        assertEquals(listOf("VISA", "MASTERCARD", "AMEX", "DISCOVER"), quote.getAcceptedCards())
        // Payment types can repeat across options, so they are compared after distinct.
        assertEquals(listOf("credit_card", "wallet", "offer", "googlepay", "paypal"), quote.getAcceptedPaymentTypes().distinct())
        // The only offer listed is 501, the one the wallet above was bought from.
        assertEquals(listOf(501L), quote.getOfferOptions().map { it.offer!!.id })
        assertEquals(listOf(wallet.id), quote.validWallets)
        assertEquals(listOf(true, true, false), quote.walletFlags)
        // Cards are accepted too, so the quote is not wallet-only.
        assertFalse(quote.isWalletOnly())
    }
}
