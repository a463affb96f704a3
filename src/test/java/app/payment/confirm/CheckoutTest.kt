/*
 * Tests the payment checkout, both through its view model and through the confirm-payment screen
 * opened the way quick park opens it. Each test signs a user up on the rule's server and requests
 * an hour's quote. It then pays by card, by Google Pay, by a card added on the spot or by a wallet
 * bought from the checkout's offer, and checks the session the server recorded. The screen helpers
 * poll with idleUntil for texts or views before acting, because data arrives asynchronously.
 * Server state is read under a lock on the server object.
 */
package app.payment.confirm

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import app.Recorder
import app.ServerRule
import app.addCard
import app.di.Injector
import app.idleUntil
import app.signUp
import app.visibleTexts
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.widgets.LoadingButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.OffsetDateTime
import payment.CardPaymentOption

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    @get:Rule
    val serverRule = ServerRule()

    /**
     * Asks the quote repository for a 60-minute quote starting now in zone 1001, blocks until a
     * successful result arrives, and returns its data.
     */
    private fun requestQuote() = Recorder(Injector.component.quoteRepository().requestQuote(OffsetDateTime.now(), 60, 1001, null, 1001101))
        .await { it.status == Status.SUCCESS }.data!!

    @Test
    fun payingWithACardStartsTheSessionAndOffersTheSmsReceipt() {
        val user = signUp(serverRule.server)
        // The follow-up waits for the signed-in user, as the app has it stored by then.
        Recorder(Injector.component.userRepository().load()).await { it.status == Status.SUCCESS }
        val quote = requestQuote()
        val checkout = Injector.component.paymentSessionViewModel()
        // The recorders attach before any action, so events emitted during the flow are captured
        // rather than missed.
        val events = Recorder(checkout.sessionCreatedState)
        val quotes = Recorder(checkout.quoteLiveData)
        checkout.setSmsEnabled(true)
        checkout.setSelectedQuoteId(quote.id)
        // Waits until the view model has loaded the selected quote, so the payment below runs on
        // it.
        quotes.await { it?.id == quote.id }

        // The payment option wraps the card id the server issued, with an expiry of 12/30 and the
        // last four digits 4242.
        val card = CardPaymentOption(Card(addCard(serverRule.server, user), 12, 30, null, "4242", "visa", null))
        val session = Recorder(checkout.startSessionWithPaymentMethod(card)).await { it.status == Status.SUCCESS }.data!!
        // Reporting the created session is what drives sessionCreatedState. Because SMS was turned
        // on above, the started event is expected to carry DisplaySmsPreferences for this session.
        checkout.onSessionCreated(session.id)

        val started = events.await { it is SessionStartedEvent } as SessionStartedEvent
        assertEquals(DisplaySmsPreferences(session.id), started.data)
    }

    /** Checkout on an hour's quote in zone 1001, as the quick-park start opens it. */
    private fun checkout(): ControllerActivity {
        val quote = requestQuote()
        val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.CONFIRM_PAYMENT_CONTROLLER)
            .putExtra("QUICK_PARK_BUNDLE_KEY", bundleOf(
                "QUOTE_ID" to quote.id, "ZONE_NAME" to "Cookman Avenue", "ZONE_NUMBER" to "5101",
                "SPACE_OR_LPN" to "101", "LOCATION_TYPE" to "Zone"
            ))
        // setup() takes the activity through create, start and resume, so the controller is
        // showing when the helpers start polling.
        return Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()
    }

    /**
     * Polls the window until every given text is visible at once, and returns the texts seen at
     * that moment.
     */
    private fun ControllerActivity.shows(vararg texts: String) =
        idleUntil { visibleTexts(window.decorView).takeIf { it.containsAll(texts.toList()) } }

    /**
     * Waits for the view to exist and be shown. A LoadingButton is unwrapped to its inner button,
     * since that is the view that takes the click.
     */
    private fun ControllerActivity.tap(id: Int) = idleUntil { findViewById<View>(id)?.takeIf { it.isShown } }
        .let { (it as? LoadingButton)?.button ?: it }.performClick()

    /** Taps "Set up payment" and picks [choice] in the sheet of the zone's ways to pay. */
    private fun ControllerActivity.setUp(choice: String) {
        shows("Set up payment")
        tap(R.id.payButton)
        val sheet = idleUntil { ShadowDialog.getLatestDialog() as AlertDialog? }
        // Finds the position whose item equals the choice text and clicks it. A choice that is not
        // in the list makes first throw.
        sheet.listView.performItemClick(null, (0 until sheet.listView.count).first { sheet.listView.getItemAtPosition(it) == choice }, 0)
        Thread.sleep(1000) // the pay button takes one tap a second
    }

    /**
     * Snapshots the server's sessions under the server's lock, as a copied list that later server
     * changes don't alter.
     */
    private fun sessions() = synchronized(serverRule.server) { serverRule.server.sessionStore.sessions.values.toList() }

    @Test
    fun theCheckoutWithNoPaymentSetUpAsksToSetOneUp() {
        signUp(serverRule.server)
        checkout().shows("Set up payment", "Total")
    }

    @Test
    fun googlePayFailsWhileUnpaidAndStartsTheSessionOncePaid() {
        signUp(serverRule.server)
        val activity = checkout()
        activity.setUp("Google Pay")
        activity.shows("Confirm payment")
        activity.tap(R.id.payButton)
        // With Google Pay picked but no payment data yet, tapping pay shows the failure text and
        // starts no session.
        activity.shows("The payment failed. Try again.")

        // The test's own call: Google Pay answers paid.
        val paid = Intent().putExtra("paymentData", """{"paymentMethodData":{"tokenizationData":{"token":"gpay-token"}}}""")
        // onActivityResult is protected, so reflection opens it and calls it directly with
        // RESULT_OK and the paid data. The session that follows must be marked googlepay.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, 111, Activity.RESULT_OK, paid)
        assertEquals("googlepay", idleUntil { sessions().singleOrNull() }.third_party)
    }

    @Test
    fun aCardAddedInCheckoutPaysForTheSession() {
        signUp(serverRule.server)
        val activity = checkout()
        activity.setUp("Credit card")
        activity.shows("Card details", "Add card")
        activity.findViewById<EditText>(R.id.cardNumberEditText).setText("4242424242424242")
        // The expiry year is the current two-digit year plus two, so the card is not expired.
        activity.findViewById<EditText>(R.id.expiryEditText).setText("12/${LocalDate.now().year % 100 + 2}")
        activity.findViewById<EditText>(R.id.cvvEditText).setText("123")
        activity.findViewById<EditText>(R.id.postalCodeEditText).setText("07712")
        // Saving the card leads back to the checkout, where the confirm step below can pay with
        // it.
        activity.tap(R.id.saveButton)

        activity.shows("Confirm payment")
        activity.tap(R.id.payButton)
        val card = synchronized(serverRule.server) { serverRule.server.auth.cards.values.single() }
        // The only card on the server is the one just added, and the session's card id must match
        // it.
        assertEquals(card["id"], idleUntil { sessions().singleOrNull() }.card!!["id"])
    }

    @Test
    fun aWalletBoughtFromTheCheckoutLinkPaysForTheSession() {
        addCard(serverRule.server, signUp(serverRule.server))
        val activity = checkout()
        activity.shows("Save on parking in this zone with a prefunded wallet")
        activity.tap(R.id.walletOffer)
        activity.shows("Wallets", "Bayview Wallet", "Continue")
        // The wallet bought here is the offer's initial charge: no reload amount is offered.
        assertFalse("Reload amount" in visibleTexts(activity.window.decorView))
        activity.tap(R.id.continueButton)

        activity.shows("Bayview Wallet", "Confirm payment")
        activity.tap(R.id.payButton)
        val session = idleUntil { sessions().singleOrNull() }
        // The session's wallet must equal the only wallet the server holds, which is the one just
        // bought.
        assertEquals(session.wallet, synchronized(serverRule.server) { serverRule.server.sessionStore.wallets.values.single() })
    }

    @Test
    fun thePaymentListRetriesAFailedLoadAndAnExpiredCardUpdatedKeepsItsPostalCode() {
        val server = serverRule.server
        val user = signUp(server)
        // The first card is fetched as the server's own object, so changing its properties below
        // changes what the server returns for it.
        val card = synchronized(server) { server.auth.cards.getValue(addCard(server, user)) }
        // A second card, expired, with month 1, year 20 and postal code 07712.
        val expired = synchronized(server) { server.auth.addCard(user, "4000056655665556", "visa", 1, 20, "07712", null) }
        val activity = checkout()
        // The expired card is the one shown as selected at checkout.
        activity.shows("Visa •••• 5556", "Confirm payment")
        // The user reads the checkout a second, while its quote and cards finish loading.
        val read = System.currentTimeMillis() + 1000
        // Polls until a second of wall-clock time has passed; idleUntil keeps the main looper
        // running meanwhile.
        idleUntil { (System.currentTimeMillis() > read).takeIf { it } }

        // The cards fail to load in the list, in a zone that takes Google Pay.
        synchronized(server) { card.addProperty("month", "unknown") }
        activity.tap(R.id.paymentSelector)
        activity.shows("Google Pay", "Payments could not be loaded.", "Retry")
        // Restores a valid month so that the retry loads the cards.
        synchronized(server) { card.addProperty("month", 12) }
        activity.tap(R.id.statusRetryButton)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Picks the list row that mentions 5556 and taps it, which opens the update form for the
        // expired card.
        idleUntil { (0 until list.childCount).map { list.getChildAt(it) as TextView }.firstOrNull { "5556" in it.text } }.performClick()

        // Updated with the postal code field left empty.
        activity.shows("Update card")
        val year = LocalDate.now().year % 100 + 2
        activity.findViewById<EditText>(R.id.expiryEditText).setText("12/$year")
        activity.tap(R.id.saveButton)
        // Waits until the server holds the new expiry year. The postal code the card was created
        // with must still be there after the update.
        idleUntil { synchronized(server) { expired["year"].asInt.takeIf { it == year } } }
        assertEquals("07712", synchronized(server) { expired["postal_code"].asString })
    }
}
