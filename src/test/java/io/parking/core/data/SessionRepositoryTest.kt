/*
 * Drives SessionRepository against the test server. Each test signs up and stores a card, requests
 * a quote from the quote repository, and starts a session with that quote's id. The helpers keep
 * this order because a session starts only from an existing quote. The card captured in signIn
 * pays for every start. The tests then cover listing, receipts, quote expiry, extensions,
 * isolation between users, and stopping.
 */
package io.parking.core.data

import app.Recorder
import app.ServerRule
import app.addCard
import app.signUp
import app.di.Injector
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class SessionRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    private val repository by lazy { Injector.component.sessionRepository() }
    private val quotes by lazy { Injector.component.quoteRepository() }
    /**
     * Set by signIn before each test; it is lateinit, so reading it any earlier throws.
     */
    private lateinit var card: PaymentData

    @Before
    fun signIn() {
        card = PaymentData(SessionPaymentType.CARD, cardId = addCard(serverRule.server, signUp(serverRule.server)), cardType = "visa")
    }

    /**
     * Quotes zone 1001 and space 1001101 for the given minutes; passing a sessionId makes it the
     * quote later used to extend that session.
     */
    private fun quote(minutes: Long, start: OffsetDateTime = OffsetDateTime.now(), sessionId: Long? = null) =
        Recorder(quotes.requestQuote(start, minutes, 1001, null, 1001101, sessionId)).await { it.status == Status.SUCCESS }.data!!

    /**
     * Starts with coordinates attached, unlike the tests that pass null for both.
     */
    private fun start(minutes: Long, start: OffsetDateTime = OffsetDateTime.now()) =
        Recorder(repository.startSession(quote(minutes, start).id, card, -74.01, 40.22)).await { it.status == Status.SUCCESS }.data!!

    @Test
    fun startFromAQuoteThenListGetAndSendReceipts() {
        val quote = quote(60)
        val session = Recorder(repository.startSession(quote.id, card, null, null)).await { it.status == Status.SUCCESS }.data!!
        // The session must end when its quote does; comparing instants ignores any difference in
        // offset.
        assertEquals(quote.endTime.toInstant(), session.endTime.toInstant())
        assertEquals(2.0f, session.total)
        assertEquals("visa", session.card!!.type)

        // The predicate waits past earlier emissions until exactly one active session is listed.
        val active = Recorder(repository.getActiveSessionsAsLiveData()).await { it.status == Status.SUCCESS && it.data?.size == 1 }
        assertEquals("Cookman Avenue", active.data!!.single().zone.name)
        assertEquals(session.id, Recorder(repository.getSessionExpiringFirst(false)).await { it != null }!!.id)
        assertEquals(listOf(1001L), Recorder(repository.getRecentZones(active)).await { it.status == Status.SUCCESS }.data!!.map { it.id })

        Recorder(repository.sendReceipts(session.id)).await { it.status == Status.SUCCESS }
        assertEquals(listOf(session.id), serverRule.server.sessionStore.receipts)
    }

    @Test
    fun anExpiredQuoteStartsNothing() {
        // With a lifetime of zero minutes, a quote has already expired by the time startSession
        // uses it.
        serverRule.server.sessionStore.quoteLifetimeMinutes = 0
        val refused = Recorder(repository.startSession(quote(60).id, card, null, null)).await { it.status == Status.ERROR }
        assertEquals("Quote Expired", refused.message)
    }

    @Test
    fun anExtensionMovesTheEndTime() {
        val session = start(60)
        val extension = quote(30, sessionId = session.id)
        // Thirty more minutes cost 1.0, which takes the 2.0 hour to the total of 3.0 checked
        // below.
        assertEquals(1.0f, extension.paymentOptions!!.first().adjustments)
        assertEquals(1001101L, extension.spaceId)

        val extended = Recorder(repository.extendSession(session.id, extension.id)).await { it.status == Status.SUCCESS }.data!!
        assertEquals(session.endTime.plusMinutes(30).toInstant(), extended.endTime.toInstant())
        assertEquals(3.0f, extended.total)
    }

    @Test
    fun anotherUserGetsNeitherTheSessionNorTheVehicleOfTheFirst() {
        val session = start(60)
        assertEquals("4242", session.card!!.tail)
        val vehicles = Injector.component.vehicleRepository()
        val vehicle = Recorder(vehicles.addNew("US-NJ", "ABC123", null)).await { it.status == Status.SUCCESS }.data!!
        val theirQuote = quote(60)

        signUp(serverRule.server, phone = "+17325550199")
        // signUp switched the signed-in user, so the first user's session comes back as a 404. For
        // the vehicle, the wait also needs null data, since a stored row may arrive with the error
        // first.
        assertEquals(404, Recorder(repository.get(session.id)).await { it.status == Status.ERROR }.error!!.code)
        assertEquals(404, Recorder(vehicles.get(vehicle.id)).await { it.status == Status.ERROR && it.data == null }.error!!.code)
        // Nor can the second user pay with the first user's card.
        val refused = Recorder(repository.startSession(quote(60).id, card, null, null)).await { it.status == Status.ERROR }
        assertEquals("Card not found", refused.message)
        // Nor park on the first user's quote.
        assertEquals("Quote not found", Recorder(repository.startSession(theirQuote.id, card, null, null)).await { it.status == Status.ERROR }.message)
    }

    @Test
    fun stoppingCancelsANewSessionAndRefundsTheRestOfAnOlderOne() {
        val new = start(60)
        val canceled = Recorder(repository.stopParking(new.id)).await { it.status == Status.SUCCESS }.data!!
        assertTrue(canceled.canceled!!)
        // The canceled session must be gone from the active list fetched with false.
        assertEquals(emptyList<Any>(), Recorder(repository.getActiveSessionsAsLiveData(false)).await { it.status == Status.SUCCESS }.data)

        // Started an hour ago for 125 minutes: 4 whole increments of 15 minutes are left unused.
        val older = start(125, OffsetDateTime.now().minusHours(1))
        val stopped = Recorder(repository.stopParking(older.id)).await { it.status == Status.SUCCESS }.data!!
        assertFalse(stopped.canceled!!)
        // The 125 minutes were charged 4.5. The four unused 15-minute increments are refunded at
        // 2.0, leaving 2.5.
        assertEquals(4.5f - 2.0f, stopped.session!!.total)
        // Stopping ends the session now, which is 65 minutes before its planned end, so the new
        // end falls before the planned end minus 60.
        assertTrue(stopped.session.endTime.isBefore(older.endTime.minusMinutes(60)))
    }
}
