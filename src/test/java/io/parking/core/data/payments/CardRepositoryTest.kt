/*
 * Tests the card repository for a signed-up user. It covers adding a card through the vault,
 * listing, renaming and deleting it, and dropping a card the server no longer has. The @Before
 * step fetches a PCI token from the user repository and saves it before any card is added.
 */
package io.parking.core.data.payments

import app.Recorder
import app.ServerRule
import app.di.Injector
import app.signUp
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class CardRepositoryTest {

    @get:Rule
    val serverRule = ServerRule()

    private val c get() = Injector.component
    private val repository get() = c.cardRepository()
    /**
     * A two-digit year two years ahead, so the test card's expiry stays in the future.
     */
    private val year = LocalDate.now().year % 100 + 2

    @Before
    fun signUpWithAPciToken() {
        signUp(serverRule.server)
        // getPCITokenAsync is a suspend call, so runBlocking waits for it on the test thread; the
        // result is then saved the same way.
        val pci = runBlocking { c.userRepository().getPCITokenAsync() }
        runBlocking { c.pciTokenRepository().save(pci.data!!) }
    }

    private fun addCard(): Card =
        Recorder(repository.addNew("4242424242424242", 123, 12, year, "07712", "Work", "us")).await { it.status == Status.SUCCESS }.data!!

    @Test
    fun cardsAddedThroughTheVaultAreListedUpdatedAndDeleted() {
        val added = addCard()
        assertEquals(Card.VISA, added.type)
        // The type and last four digits are derived from the card number.
        assertEquals("4242", added.tail)

        val listed = Recorder(repository.getAll()).await { it.status == Status.SUCCESS && it.data?.size == 1 }
        assertEquals(added.id, listed.data!!.single().id)

        // The nulls leave the other fields as they were; only the name becomes Home.
        val updated = Recorder(repository.update(added.id, null, null, null, null, "Home")).await { it.status == Status.SUCCESS }
        assertEquals("Home", updated.data!!.name)

        Recorder(repository.delete(added.id)).await { it.status == Status.SUCCESS }
        assertTrue(serverRule.server.auth.cards.isEmpty())

        // A wallet token string is exchanged for a payment token through the PCI payment
        // repository; the test only checks that it is not empty.
        val payment = runBlocking { c.pciPaymentRepository().getPCITokenAsync("google-pay-token") }
        assertTrue(payment.data!!.token.isNotEmpty())
    }

    @Test
    fun aCardTheServerNoLongerHasIsDeletedLocally() {
        val added = addCard()
        serverRule.server.auth.cards.clear()

        val recorder = Recorder(repository.getCardById(added.id))
        // As with vehicles, the error first carries the stored card, then null data once the local
        // row is deleted.
        assertEquals(404, recorder.await { it.status == Status.ERROR && it.data == null }.error!!.code)
        assertEquals(added.id, recorder.values.first { it.status == Status.ERROR }.data!!.id)
    }
}
