package app

import android.content.Intent
import app.di.Injector
import io.parking.core.data.Status
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository.PaymentData
import io.parking.core.data.session.SessionRepository.SessionPaymentType
import io.parking.core.ui.activities.controller.ControllerActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.OffsetDateTime

/** Quotes an hour in zone 1001's space 1001101 and starts a session on it with the signed-in user's card [cardId], through the app's repositories. */
fun startSession(cardId: Long): Session {
    val component = Injector.component
    val quote = Recorder(component.quoteRepository().requestQuote(OffsetDateTime.now(), 60, 1001, null, 1001101))
        .await { it.status == Status.SUCCESS }.data!!
    val card = PaymentData(SessionPaymentType.CARD, cardId = cardId, cardType = "visa")
    return Recorder(component.sessionRepository().startSession(quote.id, card, null, null))
        .await { it.status == Status.SUCCESS }.data!!
}

/** ControllerActivity started, as the app starts it, on the detail of the session [sessionId]. */
fun sessionDetailActivity(sessionId: Long): ControllerActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
        .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.SESSION_DETAIL_CONTROLLER)
        .putExtra("SESSION_ID", sessionId)
    return Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()
}
