package app.payment.confirm

import android.content.Intent
import androidx.core.os.bundleOf
import app.Recorder
import app.ServerRule
import app.addCard
import app.di.Injector
import app.idleUntil
import app.signUp
import app.visibleTexts
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.ui.activities.controller.ControllerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.OffsetDateTime
import payment.CardPaymentOption

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun requestQuote() = Recorder(Injector.component.quoteRepository().requestQuote(OffsetDateTime.now(), 60, 1001, null, 1001101))
        .await { it.status == Status.SUCCESS }.data!!

    @Test
    fun payingWithACardStartsTheSessionAndOffersTheSmsReceipt() {
        val user = signUp(serverRule.server)
        val quote = requestQuote()
        val checkout = Injector.component.paymentSessionViewModel()
        val events = Recorder(checkout.sessionCreatedState)
        val quotes = Recorder(checkout.quoteLiveData)
        checkout.setSmsEnabled(true)
        checkout.setSelectedQuoteId(quote.id)
        quotes.await { it?.id == quote.id }

        val card = CardPaymentOption(Card(addCard(serverRule.server, user), 12, 30, null, "4242", "visa", null))
        val session = Recorder(checkout.startSessionWithPaymentMethod(card)).await { it.status == Status.SUCCESS }.data!!
        checkout.onSessionCreated(session.id)

        val started = events.await { it is SessionStartedEvent } as SessionStartedEvent
        assertEquals(DisplaySmsPreferences(session.id), started.data)
    }

    @Test
    fun theCheckoutWithNoPaymentSetUpAsksToSetOneUp() {
        signUp(serverRule.server)
        val quote = requestQuote()
        val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.CONFIRM_PAYMENT_CONTROLLER)
            .putExtra("QUICK_PARK_BUNDLE_KEY", bundleOf(
                "QUOTE_ID" to quote.id, "ZONE_NAME" to "Cookman Avenue", "ZONE_NUMBER" to "5101",
                "SPACE_OR_LPN" to "101", "LOCATION_TYPE" to "Zone"
            ))
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()

        idleUntil { visibleTexts(activity.window.decorView).takeIf { "Set up payment" in it && "Total" in it } }
    }
}
